/*
 * Holds a grid cell's root view and finds its title, count and image children on the first
 * request, caching each one. Later calls for a recycled cell then skip findViewById.
 */
package dbw.jixi.newsclient.picture;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dbw.jixi.newsclient.R;

//图集查看更多页面 缓存类
public class PicMoreViewCache {
	private View baseView;
	private TextView textView;
	private TextView textViewNum;
	private ImageView imageView;
	public PicMoreViewCache(View baseView){
		this.baseView = baseView;
	}
	
	public TextView getTextView(){
		if(textView == null){
			textView = (TextView)baseView.findViewById(R.id.pic_imageMoretitle); 
		}
		return textView;
	}
	public TextView getTextViewNum(){
		if(textViewNum == null){
			textViewNum = (TextView)baseView.findViewById(R.id.pic_Morenum);
		}
		return textViewNum;
	}
	
	public ImageView getImageView(){
		if(imageView==null){
			imageView = (ImageView)baseView.findViewById(R.id.pic_imageMoreItem);
		}
		return imageView;
	}
}
