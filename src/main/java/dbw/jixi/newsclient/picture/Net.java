package dbw.jixi.newsclient.picture;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

// 下载图片 (PicImageActivity.LoadImageTask)
class Net {

	byte[] downloadResource(Context context, String url) throws Exception {
		InputStream is = new URL(url).openStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}
}
