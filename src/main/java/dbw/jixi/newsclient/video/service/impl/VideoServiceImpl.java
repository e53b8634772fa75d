/*
 * Implements VideoService in three groups. Day/night and color settings are written to and read
 * from the "login" SharedPreferences. Network calls either download a cover into a file cache
 * named by the MD5 of its URL, or POST form fields and return the reply body with escaped angle
 * brackets restored. XmlPullParser scans then turn such replies into VideoDetailEntity lists, the
 * text of a named tag, or the "about" text; androidIdentityCard builds a device id from the first
 * source it can read.
 */
package dbw.jixi.newsclient.video.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Xml;

import dbw.jixi.newsclient.comment.entity.Comment_Entity;
import dbw.jixi.newsclient.video.entity.VideoDetailEntity;
import dbw.jixi.newsclient.video.service.VideoService;
import dbw.jixi.newsclient.video.user.unitl.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * 功能：接口实现类
 */
public class VideoServiceImpl implements VideoService {
	/**
	 * Every preference method reassigns these before use, so they only hold the last preferences
	 * opened and carry nothing between calls.
	 */
	private SharedPreferences loginInfo;
	private SharedPreferences.Editor loginEditor;

	@Override
	/**
	 * 功能：日夜间设置值
	 * 
	 * @param context
	 * @param name
	 * @param textColor
	 * @param beijingColor
	 */
	public void addsunmoon(Context context, int name, String textColor, String beijingColor) {
		// The three values go under fixed keys, and commit writes them together on the calling
		// thread.
		loginInfo = context.getSharedPreferences("login", Context.MODE_APPEND);
		loginEditor = loginInfo.edit();
		loginEditor.putInt("name", name);
		loginEditor.putString("textColor", textColor);
		loginEditor.putString("beijingColor", beijingColor);
		loginEditor.commit();

	}

	@Override
	/**
	 * 功能：得到Sharedpreferences的值
	 * 
	 * @param context
	 * @return int
	 */
	public int selectsunmon(Context context) {
		loginInfo = context.getSharedPreferences("login", Context.MODE_APPEND);
		// Returns 1 until addsunmoon has stored a value; the two color getters below likewise fall
		// back to "#ffffff".
		return loginInfo.getInt("name", 1);
	}

	@Override
	/**
	 * 功能：得到设置字体颜色
	 * 
	 * @param context
	 * @return String
	 */
	public String selectTestColor(Context context) {
		loginInfo = context.getSharedPreferences("login", Context.MODE_APPEND);
		return loginInfo.getString("textColor", "#ffffff");
	}

	@Override
	/**
	 * 功能：得到设置背景颜色
	 * 
	 * @param context
	 * @return String
	 */
	public String selecBeijingColor(Context context) {
		loginInfo = context.getSharedPreferences("login", Context.MODE_APPEND);
		return loginInfo.getString("beijingColor", "#ffffff");
	}
	
	@Override
	/**
	 * 功能：得到图片
	 * 
	 * @param path
	 * @param cache
	 * @return Uri
	 */
	public Uri getImage(String path, File cache) throws Exception {
		// The cache file is named by the MD5 of the URL, so the same URL always hits the same
		// file. An existing file is reused; a copy that fails partway deletes its file.
		File localFile = new File(cache, MD5.strToMd5(path));
		if (localFile.exists()) {
			return Uri.fromFile(localFile);
		} else {

			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");// 获取
			// Only a 200 reply writes a file; any other status reaches the final return null, and
			// the adapter's task then leaves its image as it was.
			if (conn.getResponseCode() == 200) {
				// The cache directory must already exist, or opening the stream throws. If the
				// copy fails partway, the partial file is deleted so a later call downloads it
				// again.
				FileOutputStream fos = new FileOutputStream(localFile);
				boolean done = false;
				try {
					InputStream inStream = conn.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inStream.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					inStream.close();
					done = true;
				} finally {
					fos.close();
					conn.disconnect();
					if (!done) {
						localFile.delete();
					}
				}
				return Uri.fromFile(localFile);
			}
		}
		return null;
	}

	@Override
	/**
	 * 功能：得到XML字符串
	 * 
	 * @param address
	 * @return XML字符串
	 */
	public String executeHttpPost(String address, String[] getValues)
			throws Exception {
		// A new client for each call; the finally block shuts its connections down whether reading
		// succeeds or throws.
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(address);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each entry is "name_value" split on underscores: "id_25" sends id=25. An entry with no
		// underscore throws, and text after a second underscore is dropped, so "k_a_b" sends k=a.
		for (int i = 0; i < getValues.length; i++) {
			params.add(new BasicNameValuePair(getValues[i].split("_")[0],
					getValues[i].split("_")[1]));
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		request.setEntity(entity);
		try {
			HttpResponse response = client.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// readLine drops line breaks, so lines are joined with nothing between them: "a" and
			// "b" on two lines become "ab".
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
			String t=sb.toString();
			// Restores escaped tags for the pull parsers: "&lt;about&gt;x&lt;/about&gt;" becomes
			// "<about>x</about>". Double quotes become single ones, which XML also accepts around
			// attribute values.
			t=t.replace("&lt;", "<");
			t=t.replace("&gt;", ">");
			t=t.replace("\"", "\'");
			return t;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	/**
	 * 功能：转换视频内容实体类
	 * 
	 * @param xml
	 * @return 视频实体
	 */
	public List<VideoDetailEntity> getWebServicePullXmlStringListVideoDetailEntity(
			String xml) throws Exception {
		List<VideoDetailEntity> listEntityXml = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(new StringReader(xml));
		VideoDetailEntity videoEntity = null;
		int eventType = xmlPullParser.getEventType();// 触发第一个事件

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			// 开始
			case XmlPullParser.START_DOCUMENT:
				// START_DOCUMENT is the first event, so the list exists before any entity is
				// added; a document with no videoNewsDetail element gives an empty list.
				listEntityXml = new ArrayList<VideoDetailEntity>();
				break;
			// 开始结点
			case XmlPullParser.START_TAG:
				if ("videoNewsDetail".equals(xmlPullParser.getName())) {

					videoEntity = new VideoDetailEntity();
					// Attributes are read with an empty namespace; a missing one leaves null in
					// its field.
					videoEntity.setTitle(xmlPullParser.getAttributeValue("",
							"title"));
					videoEntity.setDissussCount(xmlPullParser
							.getAttributeValue("", "discussCount"));
					videoEntity.setBianji(xmlPullParser.getAttributeValue("",
							"userName"));
					videoEntity.setLaiyuan(xmlPullParser.getAttributeValue("",
							"laiYuan"));
					videoEntity.setBianji(xmlPullParser.getAttributeValue("",
							"userName"));
					videoEntity.setTime(xmlPullParser
							.getAttributeValue("", "time"));
					videoEntity.setPicUrl(xmlPullParser.getAttributeValue("",
							"picUrl"));
					videoEntity.setVideoUrl(xmlPullParser.getAttributeValue("",
							"videoUrl"));
					// nextText must follow the attribute reads, since attributes can only be read
					// at the start tag; it returns the element's text and throws if the element
					// holds child tags.
					videoEntity.setcData(xmlPullParser.nextText());
					listEntityXml.add(videoEntity);
				}
				break;
			// 结束节点
			case XmlPullParser.END_TAG:
				if ("videoNewsDetail".equals(xmlPullParser.getName())) {
					videoEntity = null;
				}
				break;

			default:
				break;
			}
			eventType = xmlPullParser.next();
		}

		return listEntityXml;

	}

	@Override
	/**
	 * 功能：判断有无网络
	 * 
	 * @param context
	 * @return true OR false
	 */
	public boolean isNetworkConnected(Context context) throws Exception {
		// A null context, or no active network, gives false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	/**
	 * 功能：得到评论内容
	 * 
	 * @param xml
	 * @return 评论实体
	 */
	public List<Comment_Entity> getWebServicePullXmlStringListCommentDetailEntity(
			String xml) throws Exception {
		return null;
	}

	/**
	 * 功能：判断字符串是否非空
	 * 
	 * @param value
	 * @return 非空返回true，否则false
	 */
	private boolean isNotEmpty(String value) {
		boolean result;
		// This returns true when the value is usable, meaning it is not null,
		// not empty and not the literal "null".
		if (value == null || value.equals("") || value.equals("null")) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	@Override
	/**
	 * 功能：得到设备标识
	 * 
	 * @param context
	 * @return 设备标识
	 */
	public String androidIdentityCard(Context context) throws Exception {
		// The id is "a" plus the first usable source, tried in order: IMEI, Wi-Fi MAC, SIM serial.
		// Each try swallows its own exceptions, so a missing permission or service moves on to the
		// next, and colons are removed: a MAC "AB:CD" gives "awifiABCD".
		String result = "";
		StringBuilder deviceId = new StringBuilder();
		// 渠道标志a，即Android。
		deviceId.append("a");
		try {
			// IMEI（imei）
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (this.isNotEmpty(imei)) {
				deviceId.append("imei");
				deviceId.append(imei);
				result = deviceId.toString().replace(":", "");
				return result;
			}

		} catch (Exception e) {
		}
		try {
			// WiFi MAC地址（wifi）
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String wifiMac = info.getMacAddress();
			if (this.isNotEmpty(wifiMac)) {
				deviceId.append("wifi");
				deviceId.append(wifiMac);
				result = deviceId.toString().replace(":", "");
				return result;
			}

		} catch (Exception e) {
		}

		try {
			// SIM卡序列号（sn）
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String sn = tm.getSimSerialNumber();
			if (this.isNotEmpty(sn)) {
				deviceId.append("sn");
				deviceId.append(sn);
				result = deviceId.toString().replace(":", "");
				return result;
			}

		} catch (Exception e) {
		}
		// 如果上面都没有， 则生成一个id：随机码
		if ("".equals(result)) {
			String uuid = UUID.randomUUID().toString();
			deviceId.append("uuid");
			deviceId.append(uuid.substring(0, 8) + uuid.substring(9, 13)
					+ uuid.substring(14, 18) + uuid.substring(19, 23)
					+ uuid.substring(24));
			result = deviceId.toString().replace(":", "");
		}

		// 返回渠道标志+渠道号ID。
		result = deviceId.toString().replace(":", "");
		return result;

	}

	@Override
	/**
	 * 功能：只得到指定标签的字段
	 * 
	 * @param xml
	 * @param point
	 * @return String
	 */
	public String getOnlyPointXML(String xml, String point) throws Exception {
		// point must not be null. Each matching element overwrites info, so the last one wins: two
		// code elements holding "1" and "2" return "2"; no match returns an empty string.
		String info = "";
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(new StringReader(xml));
		int eventType = xmlPullParser.getEventType();// 触发第一个事件
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			// 开始
			case XmlPullParser.START_DOCUMENT:
				info = "";
				break;
			// 开始结点
			case XmlPullParser.START_TAG:
				if (point.equals(xmlPullParser.getName())) {
					info = xmlPullParser.nextText();
				}
				break;
			// 结束节点
			case XmlPullParser.END_TAG:

				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}
		return info;
	}

	@Override
	/**
	 * 功能：得到关于视频新闻信息
	 * 
	 * @param sXML
	 * @return String
	 */
	public String getAbout_text(String sXML) throws Exception {
		// Same scan as getOnlyPointXML with the tag name "about".
		String info = "";
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(new StringReader(sXML));
		int eventType = xmlPullParser.getEventType();// 触发第一个事件
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			// 开始
			case XmlPullParser.START_DOCUMENT:
				info = "";
				break;
			// 开始结点
			case XmlPullParser.START_TAG:
				if ("about".equals(xmlPullParser.getName())) {
					info = xmlPullParser.nextText();

				}
				break;
			// 结束节点
			case XmlPullParser.END_TAG:

				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}
		return info;
	}

}
