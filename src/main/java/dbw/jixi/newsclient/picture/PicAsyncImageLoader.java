/*
 * Every miss starts a new thread that fetches and decodes the URL with loadImageFromUrl. The
 * result is stored and delivered by a runnable on the main looper, so the map is only written on
 * that thread.
 */
package dbw.jixi.newsclient.picture;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

//图集查看更多页面 异步加载图片 (memory cache only)
public class PicAsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public PicAsyncImageLoader() {
	}

	/**
	 * Returns the cached drawable, or null after starting a download whose result goes to the
	 * callback on the main thread.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			// The soft reference may have been cleared under memory pressure; in that case the
			// picture is fetched again.
			if (drawable != null) {
				return drawable;
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed fetch calls nothing back, so the caller keeps whatever it showed after
				// the null return.
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	public static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Drawable d = Drawable.createFromStream(is, "src");
			is.close();
			return d;
		} catch (Exception e) {
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
