/*
 * An ArrayAdapter over PicMoreUtil for the "more" grid. It reuses pic_more_item cells through
 * PicMoreViewCache and sizes each image to half the given width. Images load through
 * PicAsyncImageLoader. Each image view is tagged with its URL, and the callback finds the view in
 * the grid by that tag, so a late download lands only on a cell that still shows that URL.
 */
package dbw.jixi.newsclient.picture;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import dbw.jixi.newsclient.R;

import java.util.List;

//图集查看更多页面 适配器类
public class PicMoreAdapter extends ArrayAdapter<PicMoreUtil>{
	private GridView gridView;
	private PicAsyncImageLoader asyncImageLoader;
	private int width;
	public PicMoreAdapter(List<PicMoreUtil> imageAndTexts ,Activity activity, GridView gridView, int _width){
		// Resource id 0 is unused because getView inflates its own layout.
		super(activity, 0, imageAndTexts);
		this.gridView = gridView;
		width = _width;
		asyncImageLoader = new PicAsyncImageLoader();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because the constructor only accepts an Activity as context.
		Activity activity = (Activity)getContext();
		View rowView = convertView;
		PicMoreViewCache viewCache;
		if(rowView == null){
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.pic_more_item, null);
			viewCache = new PicMoreViewCache(rowView);
			rowView.setTag(viewCache); 
		}else{
			viewCache = (PicMoreViewCache)rowView.getTag();
		} 
		PicMoreUtil imageAndText = getItem(position);
		String imageUrl = imageAndText.getPicUrl();
		ImageView imageView = viewCache.getImageView();
		// Same two-column 27:16 sizing as the main grid: (width - 10) / 2 wide, then times 16 / 27
		// high.
		final int w=(width-10)/2;
		final int h=(w*16)/27;
		imageView.setLayoutParams(new FrameLayout.LayoutParams(w,h));
		imageView.setTag(imageUrl);		
		// A recycled cell shows the placeholder until this item's image arrives.
		imageView.setImageResource(R.drawable.loadingpic600300);
		 //加载图片
	       Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new PicAsyncImageLoader.ImageCallback() {
	    	   public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	    		ImageView imageViewByTag = (ImageView)gridView.findViewWithTag(imageUrl);
	    		if (imageViewByTag != null) {
	                imageViewByTag.setImageDrawable(imageDrawable);
	               }
	    	   }
	    	  });
	       // A non-null return means the image was already cached and is shown at once; otherwise
	       // the placeholder stays until the callback runs.
	       if (cachedImage != null) {
    		   imageView.setImageDrawable(cachedImage);
    	     }
	       	TextView textView = viewCache.getTextView();
	       	textView.setText(imageAndText.getTitle());
	       	TextView textViewNum = viewCache.getTextViewNum();
	       	// picSum is a String, so setText shows it as text rather than treating it as a
	       	// resource id.
	       	textViewNum.setText(imageAndText.getPicSum());
	       	return rowView;
	}

	private Object getLayoutInflater() {
		return null;
	}
}
