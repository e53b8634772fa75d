/*
 * Caches picture bytes on disk, one file per URL, named by the URL's last path segment with its
 * slash, in the "d" folder under the picture cache directory.
 */
package dbw.jixi.newsclient.picture;

import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// 图片本地缓存 (PicImageActivity.LoadImageTask): one file per url under PATH/pic/news/d
class Files {

	private static File file(String url) {
		// URLs that end in the same file name share one file; a URL with no slash makes
		// substring(-1) throw.
		return new File(BaseConfig.PATH + BaseConfig.news_pic_Dic + "/d"
				+ url.substring(url.lastIndexOf("/")));
	}

	static boolean compare(String url) {
		return file(url).exists();
	}

	static void saveImage(String url, byte[] data) throws Exception {
		FileOutputStream fos = new FileOutputStream(file(url));
		fos.write(data);
		fos.close();
	}

	static byte[] readImage(String url) throws Exception {
		FileInputStream fis = new FileInputStream(file(url));
		try {
			return fileutil.readAll(fis);
		} finally {
			fis.close();
		}
	}
}
