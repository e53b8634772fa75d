/*
 * A worker thread calls GetPushNews and then sleeps for interval, until GetPushNews returns false
 * or onDestroy interrupts the thread. START_STICKY asks the system to recreate the service after
 * it is killed, and each start command after the first finds the worker already running.
 */
package dbw.jixi.newsclient.server;

import org.xmlpull.v1.XmlPullParser;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.news.News_Detail;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;

/**
 * 快讯服务: 快讯开启时定时查询推送新闻, 新的新闻编号存入set.xml并发出通知(点击打开新闻详情).
 */
public class TService extends Service {

	/** 查询间隔(毫秒) */
	private static final long interval = 60000;
	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Derives the cache root from the files folder, e.g. X/files becomes X/.dbwNewsCache;
		// replace changes every "/files" in the path.
		BaseConfig.PATH = getFilesDir().getPath().replace("/files", "") + "/.dbwNewsCache";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null) {
			worker = new Thread() {
				public void run() {
					while (GetPushNews()) {
						try {
							Thread.sleep(interval);
						} catch (InterruptedException e) {
							// An interrupt while sleeping ends the loop.
							return;
						}
					}
				}
			};
			worker.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (worker != null) worker.interrupt();
		super.onDestroy();
	}

	/**
	 * 查询一次推送新闻; 快讯已关闭时停止服务并返回false.
	 */
	public boolean GetPushNews() {
		final XmlRead xr = new XmlRead(BaseConfig.more_set_xml);
		if (More_GetParam.getSendmessage(xr) == 0) {
			stopSelf();
			return false;
		}
		More_GetParam.getNewsID(xr);
		// Returning true keeps polling, so being offline only skips this round.
		if (!connectionserver.isNetworkAvailable(getApplicationContext())) return true;
		String b = connectionserver.sendPostRequest(getApplicationContext(), null,
				BaseConfig.news_pushUrl + BaseConfig.ApplicationsID, "");
		// A failed request returns "er", which ReadXml cannot parse, so no news is handled in that
		// round.
		fileutil.ReadXml(b, new fileutil.XmlCallback() {
			public void XmlStartDocument() {
			}

			public void XmlStartTag(XmlPullParser pullParser) {
				if ("news".equals(pullParser.getName())) {
					// A missing or non-numeric newsID throws here; ReadXml swallows the exception
					// and stops parsing, so later news elements are skipped.
					int id = Integer.valueOf(pullParser.getAttributeValue("", "newsID"));
					// Each ID is compared only with the last stored one, so several differing news
					// elements are each notified and stored in turn, and the last one wins.
					if (id != More_GetParam.newsID) {
						More_GetParam.setNewsID(id, xr);
						ShowNotification(id, pullParser.getAttributeValue("", "title"));
					}
				}
			}

			public void XmlEndTag() {
			}

			public void XmlEndDocument() {
			}
		});
		return true;
	}

	private void ShowNotification(int id, String title) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, News_Detail.class);
		intent.putExtra("id", id);
		intent.putExtra("act", "ser");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder nb = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("news", "快讯",
					NotificationManager.IMPORTANCE_DEFAULT));
			nb.setChannelId("news");
		}
		nb.setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.app_name))
				.setContentText(title).setContentIntent(pi).setAutoCancel(true);
		// The news ID doubles as the notification ID, so the same news posted again replaces its
		// notification.
		nm.notify(id, nb.build());
	}
}
