package dbw.jixi.newsclient.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.connectionserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;

/**
 * 设置图集的参数
 * 
 * 
 */
public class PicImageGalleryAdapter extends BaseAdapter {

	private Context context;

	private int ownposition;

	private List<PicImageUtil> photoList;

	private PicMyImageView view;

	private int mGalleryItemBackground;

	private String path;

	private AsyncBitmapLoader asyncBitmapLoader;

	private Handler handler = new Handler();

	// URLs whose download is running, so a redrawn item does not start a second one.
	private HashSet<String> loading = new HashSet<String>();

	public int getOwnposition() {
		return ownposition;
	}

	public void setOwnposition(int ownposition) {
		this.ownposition = ownposition;
	}

	public PicImageGalleryAdapter(List<PicImageUtil> photoList, Context context) {

		this.photoList = photoList;
		// The cast means any context other than a PicImageActivity throws here.
		this.context = (PicImageActivity) context;
	}

	public void addImage(PicImageUtil photo) {
		photoList.add(photo);
	}

	@Override
	public int getCount() {

		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		ownposition = position;
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		ownposition = position;
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bmp ;
		ownposition = position;
		path = photoList.get(position).getPicUrl();
		// A picture already on disk is decoded here; otherwise it is downloaded on a background
		// thread, the placeholder shows meanwhile, and the gallery is redrawn once it is saved.
		if (Files.compare(path)) {
			bmp = getHttpBitmap(path);
		} else {
			bmp = null;
			final String url = path;
			if (loading.add(url)) {
				new Thread() {
					public void run() {
						final Bitmap b = getHttpBitmap(url);
						handler.post(new Runnable() {
							public void run() {
								loading.remove(url);
								if (b != null) {
									notifyDataSetChanged();
								}
							}
						});
					}
				}.start();
			}
		}
		
		if (bmp == null) {
			bmp = PicImageActivity.imagesCache.get("background_non_load");
		}

		if (convertView == null) {
			// Throws if the placeholder was never cached, because bmp is then null.
			view = new PicMyImageView(context, bmp.getWidth(), bmp.getHeight());

		} else {
			view = (PicMyImageView) convertView;
		}
		
		view.setImageBitmap(bmp);
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		return view;

	}

	// 先读本地缓存，没有则下载到本地后再读取
	public Bitmap getHttpBitmap(final String url) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		InputStream is = null;
		FileOutputStream fos = null;
		String local_img = BaseConfig.PATH + BaseConfig.news_pic_Dic + "/d" + url.substring(url.lastIndexOf("/"));
		File file = new File(local_img);
		
		if(file.exists()){
			bitmap = BitmapFactory.decodeFile(local_img);
			return bitmap;
		}

		try {
			con = connectionserver.downFileConnection(url);
			if (con != null) {
				is = con.getInputStream();
				con.getContentLength();
				// Written under a temporary name and renamed only when complete, so a broken
				// download is never taken for the picture.
				fos = new FileOutputStream(local_img + ".tmp");
				byte[] buf = new byte[1024];

				int size = 0;
				int numread;

				while (true) {
					numread = is.read(buf);

					// When the stream ends, the file is renamed and the method calls itself, and the
					// now-existing file is decoded by the early return. On an exception only the
					// temporary file stays behind, and a later call downloads again.
					if (numread == -1) {
						fos.close();
						is.close();
						new File(local_img + ".tmp").renameTo(file);

						bitmap = this.getHttpBitmap(url);
						break;

					} else {
						fos.write(buf, 0, numread);
					}
					size += numread;
				}
			}
		} catch (Exception ex) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;

	}
}
