/*
 * Binds comment entities to list rows for a ListView. getView picks a layout from the entity's
 * type, the global More_GetParam.nopic flag and the row position, fills the text views, and asks
 * the shared AsyncImageLoader for the row image, which fades in over 300 ms once the callback
 * fires. The list changes only through the constructor, setCe, AddItem and ClearItem, and none of
 * them call notifyDataSetChanged, so the caller must call it after each change.
 */
package dbw.jixi.newsclient.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.comment.entity.Comment_Entity;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.news.AsyncImageLoader;
import dbw.jixi.newsclient.news.AsyncImageLoader.ImageCallback;

import io.vov.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the comment list. It keeps its own copy of the entities passed in, so later changes
 * to the caller's list only show up through AddItem or ClearItem; setCe puts one comment on top.
 */
public class Comment_adapter extends BaseAdapter {
	
	/**
	 * The index here is the row position, so an insert at index 0 moves every other entry down by
	 * one.
	 */
	private List<Comment_Entity> list = new ArrayList<Comment_Entity>();
	/**
	 * Read on each getView call. When false, ordinary rows with an image path send no request to
	 * the loader, but the focus row at position 0 loads regardless.
	 */
	public Boolean loadImages = true;
	private Context context;
	/**
	 * Row width, divided by a TextView's getTextSize (pixels) to get how many title characters fit
	 * on one line.
	 */
	private int width;
	/**
	 * One loader is shared by every row and callback; ClearItem clears it together with the list.
	 */
	public AsyncImageLoader asyncImageLoader ;
	public Comment_adapter( Context context, List<Comment_Entity> _list,  int _width) {
		// addAll copies the references into this adapter's own list; a null _list throws
		// NullPointerException here.
		this.list.addAll(_list);
		this.context = context;
		this.width = _width;
		asyncImageLoader = new AsyncImageLoader(context);
	}
	
	public void setCe(Comment_Entity ce){
		// Inserts at the head, so this comment shows first, and every later position and item id
		// moves up by one.
		list.add(0, ce);
		Log.d("EE", "*-*-"+list.size());
	}
	
	public void AddItem( List<Comment_Entity> _list) {
		// Appends after the existing rows without checking for duplicates.
		this.list.addAll(_list);
	}
	
	public void ClearItem() {
		this.list.clear();
		asyncImageLoader.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Same position as getView; a list with a header passes the position without it.
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an entity's id changes when setCe renumbers the rows.
		return position;
	}
    
	/**
	 * listview控件缓存实体类 控件有两种 ,正好两组view对应两种类型实体
	 */
	 class ViewHolder {
		 
		ImageView iv;
		TextView tv_b;
		TextView tv_s;
		TextView tv_c;
		TextView tv_id;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout chosen below depends on nopic and ni.type. A row with type -1 or lower
		// gets the focus layout only at position 0 while pictures are on; elsewhere it is bound
		// as an ordinary comment row.
		Comment_Entity ni = list.get(position);
		// A new holder is made on each call and never stored as the view's tag, so every bind
		// looks up the child views again.
		ViewHolder holder = new ViewHolder();
		if(ni.type>-1 || More_GetParam.nopic==1 || position!=0){
			if(More_GetParam.nopic==1){
				if (convertView == null) {
					// convertView is reused when the ListView supplies one; inflating with a null
					// parent means the layout root's layout parameters are not applied.
					convertView = LayoutInflater.from(context).inflate(R.layout.comment_xx_item,null);	
				}
				

				holder.iv = (ImageView) convertView.findViewById(R.id.news_body_list_item_icon);
				holder.tv_b = (TextView) convertView.findViewById(R.id.textViewUserName);
				holder.tv_s = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.tv_c = (TextView) convertView.findViewById(R.id.text);
				holder.tv_id = (TextView) convertView.findViewById(R.id.textView1);
				// With nopic at 1 the icon is hidden and no image request is made for this row.
				holder.iv.setVisibility(View.GONE);
				
				// Gives the number of characters that fit on one title line. For example, width
				// 480 and text size 24 give 20, so a 30-character title keeps its first 20. A text
				// size below 1 px casts to 0, and the division then throws ArithmeticException.
				int mwidth = width / (int)holder.tv_b.getTextSize();
				holder.tv_b.setText(ni.title.length() > mwidth ? ni.title.substring(0, mwidth) : ni.title);

				int i = (width-holder.iv.getWidth()- 10)*2/ (int)holder.tv_s.getTextSize();
				
				holder.tv_s.setText(ni.abstracts);
				holder.tv_c.setText(ni.getNeirong());
				holder.tv_id.setText(ni.getId()+"");
				
			}else{
				
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.comment_xx_item,null);	
				}
				
				
				holder.iv = (ImageView) convertView.findViewById(R.id.news_body_list_item_icon);
				holder.tv_b = (TextView) convertView.findViewById(R.id.textViewUserName);
				holder.tv_s = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.tv_c = (TextView) convertView.findViewById(R.id.text);
				holder.tv_id = (TextView) convertView.findViewById(R.id.textView1);
				
				holder.iv.setVisibility(View.VISIBLE);
				// An empty guidImg or "0" means there is no image: the default one replaces whatever
				// drawable a reused row view last held.
				if (ni.guidImg.equals("") || ni.guidImg.equals("0")) {	
					holder.iv.setImageResource(R.drawable.niming1);
				}else{
					// Both sides of this test send the same request when loadImages is true.
					if (position < More_GetParam.pageSize ) {
						if(loadImages){
						
						// The cache file path is PATH + news_pic_Dic + "/" + channelID + the last
						// '/'-segment of guidImg. For example, guidImg "a/b/c.jpg" with channelID
						// 7 gives PATH/pic/news/7/c.jpg. If guidImg has no '/', lastIndexOf
						// returns -1 and substring throws.
						asyncImageLoader.put(ni.guidImg,   
			                    BaseConfig.PATH+BaseConfig.news_pic_Dic+"/"+ni.channelID+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")),holder.iv, R.drawable.niming1,
			                    new ImageCallback() {
			                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			                        	// Cross-fades from transparent to the loaded image; the
			                        	// callback writes to the image view captured by the call
			                        	// that made the request.
			                        	TransitionDrawable td = new TransitionDrawable(new Drawable[] {
			                    			    new ColorDrawable(Color.TRANSPARENT),
			                    			    imageDrawable
			                    			});

			                    			holder.iv.setImageDrawable(td);
			                    			td.startTransition(300);
			                        }
			                    });
					}}else{
						if(loadImages){
						asyncImageLoader.put(ni.guidImg,   
			                    BaseConfig.PATH+BaseConfig.news_pic_Dic+"/"+ni.channelID+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")),holder.iv, R.drawable.niming1 , 
			                    new ImageCallback() {
			                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			                        	TransitionDrawable td = new TransitionDrawable(new Drawable[] {
			                    			    new ColorDrawable(Color.TRANSPARENT),
			                    			    imageDrawable
			                    			});

			                    			holder.iv.setImageDrawable(td);
			                    			td.startTransition(300);
			                        }
			                    });
						}
					}
				}
				
				int mwidth = width / (int)holder.tv_b.getTextSize();
				holder.tv_b.setText(ni.title.length() > mwidth ? ni.title.substring(0, mwidth) : ni.title);

				int i = (width-holder.iv.getWidth()- 10)*2/ (int)holder.tv_s.getTextSize();
				
				holder.tv_s.setText(ni.abstracts);
				holder.tv_c.setText(ni.getNeirong());
				holder.tv_id.setText(ni.getId()+"");
			}
			
		
		}else{
			// Only position 0 is bound here, using the focus layout.
			if(position==0){
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.news_list_body_item_first,null);
						
				}
				
			
				
				holder.iv = (ImageView) convertView.findViewById(R.id.news_focusImage);
				holder.tv_b = (TextView) convertView.findViewById(R.id.news_foucusTitle);
				holder.tv_s = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.tv_c = (TextView) convertView.findViewById(R.id.text);
				holder.tv_id = (TextView) convertView.findViewById(R.id.textView1);
				
				// Unlike comment rows, only an empty guidImg counts as no image here, and nothing
				// is set on the image view in that case. This branch also ignores loadImages.
				if (ni.guidImg.equals("")) {
				}else{
					if (position < More_GetParam.pageSize ) {
						
						// The placeholder here is loadingpic600300, not niming1.
						asyncImageLoader.put(ni.guidImg,   
			                    BaseConfig.PATH+BaseConfig.news_pic_Dic+"/"+ni.channelID+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")),holder.iv, R.drawable.loadingpic600300,
			                    new ImageCallback() {
			                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			                        	TransitionDrawable td = new TransitionDrawable(new Drawable[] {
			                    			    new ColorDrawable(Color.TRANSPARENT),
			                    			    imageDrawable
			                    			});

			                    			holder.iv.setImageDrawable(td);
			                    			td.startTransition(300);
			                        }
			                    });
					}else{
						asyncImageLoader.put(ni.guidImg,   
			                    BaseConfig.PATH+BaseConfig.news_pic_Dic+"/"+ni.channelID+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")),holder.iv, R.drawable.loadingpic600300,
			                    new ImageCallback() {
			                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			                        	TransitionDrawable td = new TransitionDrawable(new Drawable[] {
			                    			    new ColorDrawable(Color.TRANSPARENT),
			                    			    imageDrawable
			                    			});

			                    			holder.iv.setImageDrawable(td);
			                    			td.startTransition(300);
			                        }
			                    });
					}
				}
				int mwidth = width / (int)holder.tv_b.getTextSize();
				// Alpha 220 of 255 leaves the title background about 86% opaque.
				holder.tv_b.getBackground().setAlpha(220);
				holder.tv_b.setText(ni.title.length() > mwidth ? ni.title.substring(0, mwidth) : ni.title);

				// Text colors are set to black on this layout only; comment rows set no colors.
				holder.tv_b.setTextColor(Color.BLACK);
				
				holder.tv_s.setTextColor(Color.BLACK);
				holder.tv_c.setTextColor(Color.BLACK);
				holder.tv_id.setTextColor(Color.BLACK);

			}
		}		

		return convertView;
	}

}
