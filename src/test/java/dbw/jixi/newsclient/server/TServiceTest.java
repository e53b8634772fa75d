/*
 * Checks the push-news service. With the settings file copied from assets and both last-seen ids
 * reset to 0, one poll stores the pushed id 1001 in the settings XML and posts one notification. A
 * second poll posts nothing new, and the notification's intent opens News_Detail showing the
 * pushed headline. The other test turns messages off in the settings file and expects the poll to
 * return false and the service to stop itself.
 */
package dbw.jixi.newsclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import newsserver.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.news.News_Detail;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.serverutils.fileutil;

/** Push news. */
public class TServiceTest extends AppTestBase {

	@Test
	public void pollStoresNewIdOnceAndNotificationOpensDetail() throws Exception {
		fileutil.CopyAssetsFile(context(), BaseConfig.more_set_xml_assets_name, BaseConfig.more_set_xml);
		// Both last-seen ids are static fields set to 0 here, so the pushed id counts as new,
		// whatever earlier tests left in them.
		More_GetParam.newsID = 0;
		NewsServer.pushNewsId = 0;
		TService service = Robolectric.buildService(TService.class).create().get();
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

		assertTrue(service.GetPushNews());
		// The poll writes the pushed id into the first newsid element of the settings file.
		assertEquals("1001", new XmlRead(BaseConfig.more_set_xml).read("/more/newsid[1]").getTextContent());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("鸡西召开全市经济工作会议", shadowOf(n).getContentText().toString());

		// an id already seen is not announced again
		assertTrue(service.GetPushNews());
		// The count stays at one because the second poll sees the id already stored by the first.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(News_Detail.class.getName(), open.getComponent().getClassName());
		assertEquals("ser", open.getStringExtra("act"));
		News_Detail detail = Robolectric.buildActivity(News_Detail.class, open).setup().get();
		waitFor(() -> "鸡西召开全市经济工作会议".equals(((TextView) detail.findViewById(R.id.t1)).getText().toString()));
	}

	@Test
	public void flashNewsOffStopsTheService() {
		fileutil.CopyAssetsFile(context(), BaseConfig.more_set_xml_assets_name, BaseConfig.more_set_xml);
		// Writes 0 for the message setting into the settings file before the service is created.
		More_GetParam.setSendmessage(0, new XmlRead(BaseConfig.more_set_xml));
		TService service = Robolectric.buildService(TService.class).create().get();
		assertFalse(service.GetPushNews());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
