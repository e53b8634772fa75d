/*
 * Backs the picture-set grid. It keeps its own copy of PicMainUtil items and inflates pic_item
 * rows, reusing them through a ViewHolder stored as the view tag. Each item's image goes to
 * AsyncImageLoader, along with a local file path built from config folders, the column id and the
 * image's file name. AddItem appends a further page of items. ClearItem empties both the list and
 * the loader.
 */
package dbw.jixi.newsclient.picture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.news.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

//图集列表主界面 适配器类
public class PicMainAdapter extends BaseAdapter{
	/**
	 * A private copy: the constructor and AddItem add to it, so later changes to the caller's list
	 * do not show here.
	 */
	private List<PicMainUtil> list = new ArrayList<PicMainUtil>();
	private Context context; 
	private int width;
	private AsyncImageLoader asyncImageLoader; 
	/**
	 * The cid passed to the constructor; it becomes a folder segment of each image's local path.
	 */
	private int lmid;
	public PicMainAdapter(Context context,List<PicMainUtil> _list,
			int _width,int cid) {
		this.list.addAll(_list);
		this.context = context;
		this.width=_width;
		this.lmid = cid;
		asyncImageLoader = new AsyncImageLoader(context);
	}

	/**
	 * Only appends; the caller must call notifyDataSetChanged for the grid to show the new items.
	 */
	public void AddItem(List<PicMainUtil> _list) {
		this.list.addAll(_list);
	}

	/**
	 * Also clears the image loader, so state for removed items is not kept alongside a new list.
	 */
	public void ClearItem() {
		this.list.clear();
		asyncImageLoader.clear();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable across AddItem or ClearItem.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {  
		final PicMainUtil ni = list.get(position);  
		ViewHolder holder;  
		if (convertView == null) {   
			holder = new ViewHolder();   
			convertView = LayoutInflater.from(this.context).inflate(R.layout.pic_item, null);  
			holder.iv = (ImageView)convertView.findViewById(R.id.pic_imageItem);  
			// Two columns with 10 px between them, at a 27:16 aspect; e.g. width 720 gives w = 355
			// and h = 5680 / 27 = 210 after integer truncation.
			final int w=(width-10)/2;
			final int h=(w*16)/27;
			holder.iv.setLayoutParams(new FrameLayout.LayoutParams(w,h));
			holder.tv_count = (TextView)convertView.findViewById(R.id.pic_num);  
			holder.tv_title = (TextView)convertView.findViewById(R.id.pic_texttitle);  
			holder.tv_id = (TextView)convertView.findViewById(R.id.textViewID);
			convertView.setTag(holder);  
		} else {  
			holder = (ViewHolder)convertView.getTag();  
		}  
		// An empty image key starts no load for this row.
		if(!ni.guidImg.equals("")){
			if(position<More_GetParam.pageSize){
				final ViewHolder holder1 = holder;
				// The local path ends with lmid followed by the last segment of guidImg, slash
				// included; e.g. "a/b/c.jpg" adds "/c.jpg". The placeholder drawable is shown
				// meanwhile.
				asyncImageLoader.put(ni.guidImg, BaseConfig.PATH+BaseConfig.picDic+ BaseConfig.pictures_pic_Dic+BaseConfig.pictures_pic_Dic_lm+"/"+this.lmid+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")),holder.iv,R.drawable.loadingpic600300, new AsyncImageLoader.ImageCallback() {  
	                 
					 public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
						// Fades the loaded image in from transparent over 300 ms instead of
						// swapping it abruptly.
						TransitionDrawable td = new TransitionDrawable(new Drawable[] { 
								new ColorDrawable(Color.TRANSPARENT),imageDrawable }); 
						holder1.iv.setImageDrawable(td); 
						td.startTransition(300); 
	                 }  
	             }); 	
			}else{
				final ViewHolder holder1 = holder;
				asyncImageLoader.put(ni.guidImg, BaseConfig.PATH+BaseConfig.picDic+ BaseConfig.pictures_pic_Dic+BaseConfig.pictures_pic_Dic_lm+"/"+this.lmid+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")),holder.iv,R.drawable.loadingpic600300, new AsyncImageLoader.ImageCallback() {  
	                 
					 public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
						TransitionDrawable td = new TransitionDrawable(new Drawable[] { 
								new ColorDrawable(Color.TRANSPARENT),imageDrawable }); 
						holder1.iv.setImageDrawable(td); 
						td.startTransition(300); 
	                 }  
	             });
			}
        }  
		holder.tv_title.setText(ni.title);  
		holder.tv_count.setText(String.valueOf(ni.count));
		holder.tv_id.setText(String.valueOf(ni.id));
		return convertView;   
	}  
		/**
		 * Holds the child views found once when a row is inflated, so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder{  
	       public ImageView iv;
	       public TextView tv_count;
	       public TextView tv_title;
	       public TextView tv_id;
	       public int type = 0;
	       public int finish = -1;  
	       public LinearLayout mLayout;
	   }  
}
