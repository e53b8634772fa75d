/*
 * Feeds video rows to an Android list view: each row shows one VideoHomeEntity's title, id,
 * publish time, comment and view counts, duration, a five-star rating and, when pictures are on, a
 * cover. getView inflates video_home_item once per row view and keeps its children in a ViewHolder
 * stored as the view's tag, so recycled rows skip the lookups. Covers load through AsyncImageTask,
 * which calls VideoService.getImage off the UI thread with a cache directory chosen by the column
 * id, then sets the image on the UI thread. AddItem and ClearItem change the rows but do not call
 * notifyDataSetChanged, so the caller must.
 */
package dbw.jixi.newsclient.video.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.video.entity.VideoHomeEntity;
import dbw.jixi.newsclient.video.service.VideoService;
import dbw.jixi.newsclient.video.service.impl.VideoServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoHomeAdapter extends BaseAdapter {
	/**
	 * Rows in display order, kept apart from the caller's list: the constructor and AddItem copy
	 * elements in, so later changes to the caller's list do not change the rows.
	 */
	private List<VideoHomeEntity> list = new ArrayList<VideoHomeEntity>();
	private VideoService videoService = new VideoServiceImpl();
	private Context context;
	public Boolean loadImages = true;
	/**
	 * Cover cache directory for this column: the BaseConfig path parts followed by lmid, so column
	 * 7 gives a name ending in 7. The adapter does not create it.
	 */
	private File cache;
	private int containerWidth;
	private int lmid;// 栏目ID
	private int width;

	public VideoHomeAdapter(Context context, List<VideoHomeEntity> _list,
			int _width, int containerWidth, int _lmid) {
		this.list.addAll(_list);
		this.context = context;
		this.containerWidth = containerWidth;
		this.lmid = _lmid;
		this.width = _width;
		this.cache = new File(BaseConfig.PATH + BaseConfig.picDic
				+ BaseConfig.videos_pic_Dic + BaseConfig.videos_pic_Dic_lm
				+ lmid);
	}

	// 在已有数据的下方追加新数据
	public void AddItem(List<VideoHomeEntity> _list) {
		// No duplicate check, so an entity added twice shows as two rows; a null list throws.
		this.list.addAll(_list);
	}

	public void ClearItem() {
		this.list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the row position, not the entity's id, which is shown in videoIdView instead.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read on every bind, so a change to the no-picture setting shows on each row as it is
		// next bound.
		int nopic = More_GetParam.nopic;
		ViewHolder holder = null;
		VideoHomeEntity ni = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.video_home_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.textViewVideoTitle);
			holder.publishTimeView = (TextView) convertView
					.findViewById(R.id.textView111);
			holder.tv_DiscussCount = (TextView) convertView
					.findViewById(R.id.textViewDiscussCount);
			holder.tv_Count = (TextView) convertView
					.findViewById(R.id.textViewCount);
			holder.imageViewXX1 = (ImageView) convertView
					.findViewById(R.id.imageViewXX1);
			holder.imageViewXX2 = (ImageView) convertView
					.findViewById(R.id.imageViewXX2);
			holder.imageViewXX3 = (ImageView) convertView
					.findViewById(R.id.imageViewXX3);
			holder.imageViewXX4 = (ImageView) convertView
					.findViewById(R.id.imageViewXX4);
			holder.imageViewXX5 = (ImageView) convertView
					.findViewById(R.id.imageViewXX5);
			holder.videoIdView = (TextView) convertView
					.findViewById(R.id.textViewVideoID);
			holder.imageViewlltp = (RelativeLayout) convertView
					.findViewById(R.id.imageViewlltp);
			holder.textViewTimeSize = (TextView) convertView
					.findViewById(R.id.textViewTimeSize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (nopic == 1) {
			holder.imageViewlltp.setVisibility(View.GONE);
		} else {
			holder.imageViewlltp.setVisibility(View.VISIBLE);
			// The image view's tag names the cover this row shows now, so a task started for an
			// earlier item of a recycled row does not set its image.
			holder.imageView.setTag(ni.guidImg);
			// guidImg must not be null here; the seven-argument VideoHomeEntity constructor stores
			// whatever it is given. An empty value clears the image so a recycled row drops the
			// previous item's cover.
			if (!ni.guidImg.equals("")) {
				// Each bind starts a new task. When a row is recycled quickly, an earlier task can
				// finish later; its image is dropped since the tag no longer names it.
				asyncImageLoad(holder.imageView, list.get(position)
						.getGuidImg());
			} else {
				holder.imageView.setImageDrawable(null);
			}
		}
		holder.titleView.setText(list.get(position).getTitle());
		holder.videoIdView.setText(String.valueOf(list.get(position).getId()));
		holder.publishTimeView.setText("发布时间：" + list.get(position).getTime());
		// The int counts are turned into text first, since setText with an int is read as a string
		// resource id.
		holder.tv_DiscussCount.setText(String.valueOf(list.get(position)
				.getDiscussCount()));
		holder.tv_Count
				.setText(String.valueOf(list.get(position).getViewCount()));

		// 评分星星
		xingXin(list.get(position).getPingFenCount(), holder);

		// Width in pixels by integer division: a containerWidth of 721 gives 240.
		holder.textViewTimeSize.setWidth(containerWidth / 3);
		holder.textViewTimeSize.setText(list.get(position).getMovieTime());

		return convertView;
	}

	private void asyncImageLoad(ImageView imageView, String path) {
		AsyncImageTask asyncImageTask = new AsyncImageTask(imageView);
		asyncImageTask.execute(path);
	}

	/**
	 * Lights the first N star images for a rating string from "1" to "5". Any other value,
	 * including "0", lights none. A null value throws.
	 */
	public void xingXin(String rating, ViewHolder holder) {
		// All five stars are reset first because a recycled row keeps its old images: a row rated
		// "4" rebound to "2" would otherwise keep stars three and four lit.
		holder.imageViewXX1.setImageResource(R.drawable.btn_star1);
		holder.imageViewXX2.setImageResource(R.drawable.btn_star1);
		holder.imageViewXX3.setImageResource(R.drawable.btn_star1);
		holder.imageViewXX4.setImageResource(R.drawable.btn_star1);
		holder.imageViewXX5.setImageResource(R.drawable.btn_star1);
		if (rating.equals("1")) {
			holder.imageViewXX1.setImageResource(R.drawable.btn_star);
		} else if (rating.equals("2")) {
			holder.imageViewXX1.setImageResource(R.drawable.btn_star);
			holder.imageViewXX2.setImageResource(R.drawable.btn_star);
		} else if (rating.equals("3")) {
			holder.imageViewXX1.setImageResource(R.drawable.btn_star);
			holder.imageViewXX2.setImageResource(R.drawable.btn_star);
			holder.imageViewXX3.setImageResource(R.drawable.btn_star);
		} else if (rating.equals("4")) {
			holder.imageViewXX1.setImageResource(R.drawable.btn_star);
			holder.imageViewXX2.setImageResource(R.drawable.btn_star);
			holder.imageViewXX3.setImageResource(R.drawable.btn_star);
			holder.imageViewXX4.setImageResource(R.drawable.btn_star);
		} else if (rating.equals("5")) {
			holder.imageViewXX1.setImageResource(R.drawable.btn_star);
			holder.imageViewXX2.setImageResource(R.drawable.btn_star);
			holder.imageViewXX3.setImageResource(R.drawable.btn_star);
			holder.imageViewXX4.setImageResource(R.drawable.btn_star);
			holder.imageViewXX5.setImageResource(R.drawable.btn_star);
		}

	}

	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;
		private String path;

		public AsyncImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		// 后台运行的子线程
		@Override
		protected Uri doInBackground(String... params) {
			path = params[0];
			try {
				// getImage returns null for a non-200 reply, and any exception is printed and also
				// ends as null, so onPostExecute then leaves the view as it was.
				return videoService.getImage(params[0], cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		// 这个放在在ui线程中执行
		@Override
		protected void onPostExecute(Uri result) {
			// 完成图片的设置
			if (result != null && imageView != null && path.equals(imageView.getTag())) {
				// Reached only when a file was found or downloaded and the view's tag still names
				// this task's path: a row rebound from cover A to cover B holds tag B, so A's task
				// stops at the check.
				imageView.setImageURI(result);
			}
		}
	}

	class ViewHolder {
		ImageView imageView;// 视频截图
		TextView titleView;// 视频标题
		TextView publishTimeView;// 发布时间
		TextView tv_DiscussCount;// 评论数
		TextView tv_Count;// 观看次数
		TextView videoIdView;// 视频ID
		ImageView imageViewXX1;// 星星1
		ImageView imageViewXX2;// 星星2
		ImageView imageViewXX3;// 星星3
		ImageView imageViewXX4;// 星星4
		ImageView imageViewXX5;// 星星5
		RelativeLayout imageViewlltp;// 视频图片
		TextView textViewTimeSize;// 视频时长
	}
}
