/*
 * Backs a news list. The constructor copies the given items and creates the image loader, AddItem
 * appends more, and ClearItem empties both the items and the loader. getView builds a
 * text-and-thumbnail row for each item whose type is above -1, or for every item while
 * More_GetParam.nopic == 1. With pictures on, a type -1 item at position 0 gets a headline layout
 * with a wide image and an overlaid title. Thumbnails are requested from AsyncImageLoader by
 * guidImg and fade in when its callback delivers them, and titles and descriptions are cut to a
 * character count estimated from the given width and the text size.
 */
package dbw.jixi.newsclient.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.info.NewInfo;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.news.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表头条xADAPTER
 *
 */

public class NewsListAdapter extends BaseAdapter{
	/**
	 * Holds its own list, filled by addAll, so later changes to the list passed in are not seen
	 * here.
	 */
	private List<NewInfo> list = new ArrayList<NewInfo>();
	public Boolean loadImages = true;
	private Context context;
	/**
	 * Available width in pixels; used to estimate how many characters fit on a line and to size
	 * the headline image.
	 */
	private int width;
	
	public NewsListAdapter(Context context,List<NewInfo> _list,int _width){
		list.addAll(_list);
		this.context = context ;
		this.width=_width;
		asyncImageLoader = new AsyncImageLoader(this.context);
	}
	
	/**
	 * Appends after the current items, so existing rows keep their positions.
	 */
	public void AddItem(List<NewInfo>  _list){
		list.addAll(_list);
	}
	
	public void ClearItem(){
		list.clear();
		asyncImageLoader.clear();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Same position as getView; a list with a header passes the position without it.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; since items are only appended or cleared, a row keeps
		// its id until ClearItem.
		return position;
	}
	/**
	 * Public so callers can reach the loader created in the constructor.
	 */
	public AsyncImageLoader asyncImageLoader;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewInfo ni = list.get(position);
		ViewHolder holder;
		//根据类型获取不同布局

		
		if (ni.type > -1 || More_GetParam.nopic==1) {
			//如果convertView为空或者type与上一次的不一样就重新加载
			if (convertView == null || ni.type == -1 || convertView.getTag() == null || ((ViewHolder)convertView.getTag()).type == -1) {
				// A new body layout is inflated when there is nothing to recycle, when the item is
				// type -1 (reachable here only in no-picture mode), when the recycled view has no
				// holder tag (as with a headline view, whose holder is never set as its tag), or
				// when its holder came from a type -1 item.
				convertView = LayoutInflater.from(context).inflate(R.layout.news_list_body_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView)convertView.findViewById(R.id.news_body_list_item_icon);
				holder.iv_type = (ImageView)convertView.findViewById(R.id.news_type_tag);
				holder.tv_b = (TextView)convertView.findViewById(R.id.news_body_list_item_txt);
				holder.tv_s = (TextView)convertView.findViewById(R.id.news_body_list_item_desc);
				holder.tv_c = (TextView)convertView.findViewById(R.id.comment_num);
				holder.rl_1 = (RelativeLayout)convertView.findViewById(R.id.news_body_list_item_comment_row);
				holder.fl = (FrameLayout)convertView.findViewById(R.id.news_body_list_item_icon_framelayout);
				// Records which item kind the view was built for; the recycle test above reads it
				// back.
				holder.type = ni.type;
				holder.finish = 0;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			if (More_GetParam.nopic==1){
				// No-picture mode hides the whole thumbnail frame.
				holder.fl.setVisibility(View.GONE);				
			}else{

				// An empty guidImg means the item has no picture, so the frame is hidden instead.
				if (!ni.guidImg.equals("")){
					holder.fl.setVisibility(View.VISIBLE);
					// Local path is PATH + news_pic_Dic + "/" + channelID + the part of guidImg
					// from its last slash: channelID "7" and guidImg "img/2/a.jpg" give
					// PATH+news_pic_Dic+"/7/a.jpg"; loadingpic600300 shows until the picture
					// arrives.
					if (position<More_GetParam.pageSize){
						// loadImages gates image requests for body rows. When it is false the thumbnail
						// keeps whatever the recycled view last showed.
						if (loadImages)			
							asyncImageLoader.put(ni.guidImg,BaseConfig.PATH+BaseConfig.news_pic_Dic +"/"+ni.channelID+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")), holder.iv, R.drawable.loadingpic600300,new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {				
									// Fades from transparent to the loaded picture over 300 ms
									// rather than swapping it in at once.
									TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),imageDrawable});
								    holder.iv.setImageDrawable(td);
								    td.startTransition(300);						
								}
							});		
					}else{
						if (loadImages)			
							asyncImageLoader.put(ni.guidImg,BaseConfig.PATH+BaseConfig.news_pic_Dic +"/"+ni.channelID+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")), holder.iv, R.drawable.loadingpic600300,new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {				
									TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),imageDrawable});
								    holder.iv.setImageDrawable(td);
								    td.startTransition(300);						
								}
							});		
					}
				}else{
					holder.fl.setVisibility(View.GONE);
				}
				
			}
			
			
			
			//设置标题
			int mwidth=width/(int)holder.tv_b.getTextSize();
			// Width divided by the text size in pixels gives the character count: width 720 with
			// 36 px text allows 20, so a longer title shows only its first 20 characters.
			if(ni.title.length()> mwidth)
				holder.tv_b.setText(ni.title.substring(0, mwidth));
			else
				holder.tv_b.setText(ni.title);
			
			//如果是组图则显示
			holder.iv_type.setVisibility((ni.type)==1 ? View.VISIBLE : View.GONE);
			
			//设置描述
			mwidth=(width-holder.iv.getWidth()-10)*2/(int)holder.tv_s.getTextSize();
			// The description gets two lines of width minus the thumbnail and a 10 px gap: width
			// 720, a 200 px thumbnail and 30 px text give (720-200-10)*2/30 = 34, so a longer
			// abstract shows 29 characters plus an ellipsis. getWidth() is 0 on a view not yet
			// laid out, so a newly inflated row uses the full width.
			if(ni.abstracts.length()> mwidth)
				holder.tv_s.setText(ni.abstracts.substring(0, mwidth-5)+"……");
			else
				holder.tv_s.setText(ni.abstracts);
			
			//设置评论数
			holder.tv_c.setText(ni.viewCount+"");
			
			holder.rl_1.setVisibility(View.VISIBLE);
		} else {
			//第一行新闻处理
			if (position == 0) {
				// Built anew on each call and never stored as the view's tag.
				holder = new ViewHolder();
				//目前已是第一条时,判断是否加载完成
				if (convertView == null || holder.finish == -1) {
					// A new holder starts with finish -1, so this layout is inflated on every
					// headline call and convertView is never reused.
					convertView = LayoutInflater.from(context).inflate(R.layout.news_list_body_item_first, null);
				}
				
				holder.iv = (ImageView)convertView.findViewById(R.id.news_focusImage);
				// Image is width+6 wide and half that high: width 720 gives 726 by 363.
				holder.iv.setLayoutParams(new RelativeLayout.LayoutParams(width+6, (width+6)/2));
				holder.tv_b = (TextView)convertView.findViewById(R.id.news_foucusTitle);
				holder.type = ni.type;
				holder.finish = 0;
				// The headline image is requested even when loadImages is false.
				if (!ni.guidImg.equals("")){
					if (position<More_GetParam.pageSize){
	
					asyncImageLoader.put(ni.guidImg,BaseConfig.PATH+BaseConfig.news_pic_Dic +"/"+ni.channelID+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")), holder.iv, R.drawable.loadingpic600300,new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {				
								TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),imageDrawable});
							    holder.iv.setImageDrawable(td);
							    td.startTransition(300);
							}
						});	
	
					}else{					
						asyncImageLoader.put(ni.guidImg,BaseConfig.PATH+BaseConfig.news_pic_Dic +"/"+ni.channelID+ni.guidImg.substring(ni.guidImg.lastIndexOf("/")), holder.iv, R.drawable.loadingpic600300,new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {				
								TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),imageDrawable});
							    holder.iv.setImageDrawable(td);
							    td.startTransition(300);
							}
						});		
					}
				}
				
				int mwidth=width/(int)holder.tv_b.getTextSize();
				// An alpha of 220 out of 255 keeps the title background slightly see-through over
				// the image.
				holder.tv_b.getBackground().setAlpha(220);//设置完成后透明处理
				if(ni.title.length()> mwidth)
					holder.tv_b.setText(ni.title.substring(0, mwidth));
				else
					holder.tv_b.setText(ni.title);
			}
		}

		return convertView;
	}
	
	/**
	 * Keeps a body row's views so that a recycled row skips findViewById.
	 */
	class ViewHolder{
		ImageView iv;
		ImageView iv_type;
		TextView tv_b;
		TextView tv_s;
		TextView tv_c;
		
		RelativeLayout rl_1;
		FrameLayout fl;
		
		int type = 0;
		//-1为未加载完成
		int finish = -1;
	}

}
