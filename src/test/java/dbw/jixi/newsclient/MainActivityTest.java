/*
 * Launches MainActivity as the system would and checks the first-run path. Start-up creates
 * folders, a device id file and the copied settings, and starts TService. A background job
 * refreshes the channel lists and cover data from the test server. The tests wait for files that
 * job writes, then advance the main looper past the two-second splash to see which activity
 * follows. The static More_GetParam.ifinit is zeroed before each launch because it records whether
 * the first-run guide was taken. The second test shows that a back press during the splash stops
 * both the hand-off and that mark.
 */
package dbw.jixi.newsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.server.TService;
import dbw.jixi.newsclient.serverutils.XmlRead;

/** The launch, as Android starts it, against the news-server stand-in. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void launchPreparesFilesRefreshesChannelsAndOpensGuideOnFirstRun() throws Exception {
		// Zero marks a first run, so the splash should end in the guide rather than the tabs.
		More_GetParam.ifinit = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// folders, device id and the copied asset files
		assertTrue(new File(BaseConfig.PATH + "/pic/Videos").isDirectory());
		// The device id file is read as raw bytes, and the test only requires that it starts with
		// "a".
		String id = new String(java.nio.file.Files.readAllBytes(new File(BaseConfig.PATH1, "sfdsgdgfsdfds").toPath()));
		assertTrue(id, id.startsWith("a"));
		assertTrue(new File(BaseConfig.PATH + BaseConfig.more_set_xml).exists());
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(TService.class.getName(), service.getComponent().getClassName());

		// background refresh: the channel lists take the server's version, the cover is saved
		final File cover = new File(BaseConfig.PATH + BaseConfig.coverPath);
		final File setTxt = new File(context().getFilesDir(), "set.txt");
		// Checking cover.length() > 0 rather than exists() waits until bytes have been written.
		// set.txt in the app's files folder is taken as the sign that the refresh has finished.
		waitFor(() -> cover.length() > 0 && setTxt.exists());
		for (String list : new String[] { BaseConfig.news_list_head_txts_xml, BaseConfig.videos_list_head_txts_xml,
				BaseConfig.pictures_list_head_txts_xml }) {
			// Each of the three channel list files must now carry Version="1" on its root result
			// element, which is the version the server sends.
			assertEquals(list, "1", new XmlRead(list).read("/result[1]").getAttribute("Version"));
		}
		XmlRead coverXml = new XmlRead(BaseConfig.coverXml);
		// The saved cover XML keeps the ad URL and a non-empty date.
		assertTrue(coverXml.read("/FM/url[1]").getTextContent().endsWith("/ad"));
		assertFalse(coverXml.read("/FM/date[1]").getTextContent().isEmpty());

		// after the 2 s splash a first run goes to the guide
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("main", next.getStringExtra("ly"));
		assertTrue(main.isFinishing());
		assertEquals(1, More_GetParam.ifinit);
	}

	@Test
	public void backDuringSplashOpensNothing() throws Exception {
		More_GetParam.ifinit = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final File setTxt = new File(context().getFilesDir(), "set.txt");
		// Waiting for the refresh first means the null start below is checked after the background
		// work is done, not before it could have acted.
		waitFor(setTxt::exists); // the background refresh ends
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertNull(shadowOf(main).getNextStartedActivity());
		// ifinit staying at 0 shows that the back press also kept the first run from being marked.
		assertEquals(0, More_GetParam.ifinit);
	}
}
