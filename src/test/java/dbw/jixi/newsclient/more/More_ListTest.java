/*
 * Tests the More tab inside ChannelTab. Font size and message choices are written to the settings
 * XML, the about page opens and closes, and clearing the cache empties the data folder and
 * restarts at MainActivity. The update check offers a newer version and downloads the package.
 * openTabs sets Wi-Fi and two static settings and copies the settings file again, so each test
 * starts from the same values. NewsServer.platformVersion is static on the test server and is
 * reset after each test. The last test runs its own HttpServer to serve a body without a length.
 */
package dbw.jixi.newsclient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.MainActivity;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.serverutils.fileutil;

/** The settings on the More tab and the update. */
public class More_ListTest extends AppTestBase {

	/**
	 * Resetting after each test keeps a version set by one test from making later tests see an
	 * update offer.
	 */
	@After
	public void resetServer() {
		NewsServer.platformVersion = null;
	}

	private static ChannelTab openTabs(boolean wifi) {
		setWifi(wifi);
		// Font size 2 and sendmessage 1 are the starting values, and the tests then expect a tap
		// to store "0" for each.
		More_GetParam.font_size = 2;
		More_GetParam.sendmessage = 1;
		fileutil.CopyAssetsFile(context(), BaseConfig.more_set_xml_assets_name, BaseConfig.more_set_xml);
		return org.robolectric.Robolectric.buildActivity(ChannelTab.class).setup().get();
	}

	private static String setting(String name) {
		// Returns the text of the first element of that name under the root more element of the
		// settings file.
		return new XmlRead(BaseConfig.more_set_xml).read("/more/" + name + "[1]").getTextContent();
	}

	@Test
	public void settingsAreSavedAndClearCacheEmptiesItAndReturnsToMain() throws Exception {
		ChannelTab tab = openTabs(false);
		More_List more = (More_List) tab.getLocalActivityManager().getActivity("news_more");

		more.findViewById(R.id.systemsetting_textSize).performClick();
		Dialog sizes = ShadowDialog.getLatestDialog();
		assertTrue(sizes.isShowing());
		// The zt_td choice stores font size "0" and closes the dialog.
		sizes.findViewById(R.id.zt_td).performClick();
		assertFalse(sizes.isShowing());
		assertEquals("0", setting("fontsize"));

		CheckBox flash = (CheckBox) more.findViewById(R.id.chxFlashSetting);
		assertTrue(flash.isChecked());
		more.findViewById(R.id.systemsetting_flashSetting).performClick();
		assertFalse(flash.isChecked());
		assertEquals("0", setting("sendmessage"));

		more.findViewById(R.id.systemsetting_productInf).performClick();
		assertEquals(More_About.class.getName(),
				shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		// The activity started by the tap is only recorded, not run, so About is built separately
		// to check its text and back button.
		More_About about = org.robolectric.Robolectric.buildActivity(More_About.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.textViewAbout_text)).getText().length() > 0);
		about.findViewById(R.id.imageViewBack).performClick();
		assertTrue(about.isFinishing());

		// Puts a 2048-byte file in the picture cache so the size label has something to report.
		File junk = new File(BaseConfig.PATH + "/pic/news/1/a.jpg");
		junk.getParentFile().mkdirs();
		new FileOutputStream(junk).write(new byte[2048]);
		// Switching to the news tab and back shows More again, and the label must then report the
		// cache size in KB.
		tab.findViewById(R.id.tab_bac_news).performClick();
		tab.findViewById(R.id.tab_bac_more).performClick();
		String size = ((TextView) more.findViewById(R.id.txtCacheSize)).getText().toString();
		assertTrue(size, size.startsWith("清除当前缓存数据，共") && size.contains("KB"));
		more.findViewById(R.id.systemsetting_clearCache).performClick();
		assertFalse(junk.exists());
		// After the clear, the whole PATH tree must count zero bytes, not just lack the planted
		// file.
		assertEquals(0, fileutil.getFileSize(new File(BaseConfig.PATH)));
		assertEquals(MainActivity.class.getName(),
				shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tab.isFinishing());
	}

	@Test
	public void newerServerVersionOffersUpdateAndUnsignedApkIsDeleted() throws Exception {
		// The server claims 2.0 while the app is 1.0, so opening the tabs leads to the update
		// question below.
		NewsServer.platformVersion = "2.0";
		ChannelTab tab = openTabs(true);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本为1.0，网络版本为2.0，是否更新软件?", shadowOf(ask).getMessage().toString());

		More_List more = (More_List) tab.getLocalActivityManager().getActivity("news_more");
		ProgressBar bar = (ProgressBar) more.findViewById(R.id.download_progressBar2);
		// The download writes into PATH1, which the launch would normally create.
		fileutil.MakeDic("", BaseConfig.PATH1); // made at launch
		File apk = new File(BaseConfig.PATH1 + "/dbw.apk");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Passes only when the bar has a non-zero max and is full, dbw.apk has been deleted again,
		// and the update row is clickable once more.
		waitFor(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax() && !apk.exists()
				&& more.findViewById(R.id.systemsetting_update).isClickable());
	}

	@Test
	public void updateWithoutContentLengthTellsTheUser() throws Exception {
		ChannelTab tab = openTabs(false);
		More_List more = (More_List) tab.getLocalActivityManager().getActivity("news_more");
		// a server that sends the file without a content length
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", ex -> {
			// With the JDK HttpServer a length of 0 selects chunked transfer, so the client gets
			// no Content-Length header.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[3000]);
			ex.close();
		});
		h.start();
		fileutil.MakeDic("", BaseConfig.PATH1); // made at launch
		// down_file does blocking network I/O, so it runs on its own thread while the test polls
		// for the toast about the unknown size.
		new Thread(() -> more.down_file("http://127.0.0.1:" + h.getAddress().getPort() + "/dbw.apk")).start();
		waitFor(() -> ShadowToast.showedToast("无法获知文件大小"));
		h.stop(0);
	}
}
