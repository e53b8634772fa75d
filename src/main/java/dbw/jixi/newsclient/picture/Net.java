/*
 * Fetches the whole body of a URL into a byte array through URL.openStream, closing the stream
 * even when reading fails.
 */
package dbw.jixi.newsclient.picture;

import android.content.Context;

import dbw.jixi.newsclient.serverutils.fileutil;

import java.io.InputStream;
import java.net.URL;

// 下载图片 (PicImageActivity.LoadImageTask)
class Net {

	byte[] downloadResource(Context context, String url) throws Exception {
		InputStream is = new URL(url).openStream();
		try {
			return fileutil.readAll(is);
		} finally {
			is.close();
		}
	}
}
