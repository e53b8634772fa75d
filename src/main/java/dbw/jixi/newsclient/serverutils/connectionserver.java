/*
 * Checks connectivity and makes HTTP requests: sendPostRequest posts to a path relative to the
 * server and returns the body as UTF-8 text, while downFileConnection opens a GET to an absolute
 * URL that the caller reads and disconnects.
 */
package dbw.jixi.newsclient.serverutils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dbw.jixi.newsclient.config.BaseConfig;

/**
 * 网络连接: requests go to BaseConfig.serverUrl + path.
 */
public class connectionserver {

	/** 当前是否为WiFi连接 */
	public static boolean isWiFi = false;

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean ok = info != null && info.isConnected();
		// False whenever nothing is connected, and only as fresh as the last check.
		isWiFi = ok && info.getType() == ConnectivityManager.TYPE_WIFI;
		return ok;
	}

	/**
	 * POST到服务器, 返回内容; 失败时返回"er". localFile不为""时成功的内容另存到PATH+localFile.
	 */
	public static String sendPostRequest(Context ctx, Map<String, String> params, String path, String localFile) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(BaseConfig.serverUrl + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Opening and closing the output stream sends an empty form body.
			conn.getOutputStream().close();
			// A non-200 status, a timeout or any exception gives "er", which callers must tell
			// apart from a real body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "er";
			InputStream in = conn.getInputStream();
			String result = new String(fileutil.readAll(in), "UTF-8");
			in.close();
			// If saving the copy fails, the exception is caught and the caller gets "er" even
			// though the response arrived.
			if (localFile != null && !localFile.equals("")) {
				fileutil.write(new File(BaseConfig.PATH + localFile), result);
			}
			return result;
		} catch (Exception e) {
			return "er";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** 打开下载连接(GET), 失败返回null */
	public static HttpURLConnection downFileConnection(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("GET");
			conn.connect();
			return conn;
		} catch (Exception e) {
			return null;
		}
	}
}
