/*
 * Drives GuideActivity in Robolectric. Each test copies the settings XML from assets, then starts
 * the guide with an "ly" extra naming where it was opened from. It checks what the last page's
 * click and the back key then start or finish. Swipes are fed to the PageView as made-up touch
 * events, and the main looper is advanced so each page scroll settles before its offset is read.
 */
package dbw.jixi.newsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.view.PageView;

/** The three-page guide. */
public class GuideActivityTest extends AppTestBase {

	/**
	 * The settings file is copied first because the last page's click writes the guide flag into
	 * it, and the first test reads that flag back.
	 */
	private GuideActivity open(String ly) {
		fileutil.CopyAssetsFile(context(), BaseConfig.more_set_xml_assets_name, BaseConfig.more_set_xml);
		return Robolectric.buildActivity(GuideActivity.class,
				new Intent(context(), GuideActivity.class).putExtra("ly", ly)).setup().get();
	}

	/**
	 * Down time and event time are both set to now and y is fixed at 100, so only x changes
	 * between the events of one swipe.
	 */
	private static void touch(PageView pv, int action, float x) {
		long t = SystemClock.uptimeMillis();
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
	}

	@Test
	public void swipeTurnsPagesAndLastPageRecordsGuideAndOpensTabs() {
		GuideActivity guide = open("main");
		PageView pv = (PageView) guide.findViewById(R.id.guide_list_body);
		assertEquals(3, pv.getChildCount());
		int w = pv.getWidth();
		assertTrue(w > 0);
		// Each pass drags from 10 px inside the right edge to x = 10, a leftward swipe of almost
		// the full width. With a width of 480, scrollX must be 480 after pass 1 and 960 after pass
		// 2, which is the third and last page.
		for (int page = 1; page <= 2; page++) {
			touch(pv, MotionEvent.ACTION_DOWN, w - 10);
			touch(pv, MotionEvent.ACTION_MOVE, w / 2);
			touch(pv, MotionEvent.ACTION_MOVE, 10);
			touch(pv, MotionEvent.ACTION_UP, 10);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			pv.computeScroll();
			assertEquals(page * w, pv.getScrollX());
		}

		// Clearing the static flag first means the "1" read from the file afterwards can only have
		// been written by the click.
		More_GetParam.guide = 0;
		pv.getChildAt(2).performClick();
		assertEquals("1", new XmlRead(BaseConfig.more_set_xml).read("/more/guide[1]").getTextContent());
		assertEquals(ChannelTab.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void fromSettingsItClosesAndBackAfterLaunchReturnsToMain() {
		// Opened from settings, the last page only closes the guide and starts nothing.
		GuideActivity fromMore = open("more");
		((PageView) fromMore.findViewById(R.id.guide_list_body)).getChildAt(2).performClick();
		assertTrue(fromMore.isFinishing());
		assertNull(shadowOf(fromMore).getNextStartedActivity());

		GuideActivity fromMain = open("main");
		// Opened from the launch, back sends the user to MainActivity rather than just closing.
		fromMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(),
				shadowOf(fromMain).getNextStartedActivity().getComponent().getClassName());
		assertTrue(fromMain.isFinishing());
	}
}
