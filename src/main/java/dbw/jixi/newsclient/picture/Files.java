package dbw.jixi.newsclient.picture;

import dbw.jixi.newsclient.config.BaseConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// 图片本地缓存 (PicImageActivity.LoadImageTask): one file per url under PATH/pic/news/d
class Files {

	private static File file(String url) {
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
		File f = file(url);
		byte[] data = new byte[(int) f.length()];
		FileInputStream fis = new FileInputStream(f);
		int n = 0;
		while (n < data.length) {
			n += fis.read(data, n, data.length - n);
		}
		fis.close();
		return data;
	}
}
