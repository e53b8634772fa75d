/*
 * Holds a pic_item row's root view and finds its title, image and count children on the first
 * request, caching each one. The ids are the ones PicMainAdapter's ViewHolder looks up.
 */
package dbw.jixi.newsclient.picture;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dbw.jixi.newsclient.R;

public class PicViewCache {

    private View baseView; 
    private TextView textTitle;
    private ImageView imageView;  
    private LinearLayout layout;
    private TextView textCount; 

    /**
     * Lookups are deferred until a getter is first called.
     */
    public PicViewCache(View baseView){ 
        this.baseView = baseView; 
    } 

    public TextView getTextTitle(){ 
        if(textTitle == null){ 
        	textTitle = (TextView) baseView.findViewById(R.id.pic_texttitle); 
        } 
        return textTitle; 
    } 

    public ImageView getImageView(){ 
        if(imageView == null){ 
            imageView = (ImageView) baseView.findViewById(R.id.pic_imageItem); 
        } 
        return imageView; 
    } 

    public TextView getTextCount(){ 
    	if(textCount == null){ 
    		textCount = (TextView) baseView.findViewById(R.id.pic_num);  
        } 
        return textCount; 
    } 
}
