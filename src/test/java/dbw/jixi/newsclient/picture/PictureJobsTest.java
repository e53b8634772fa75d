/*
 * Drives the picture tab end to end in Robolectric. Opening the tab fetches the picture channel
 * list, and the grid fills with page 1 of the first channel. Pull-down touch events refresh it,
 * dragging to the end appends page 2, and a tap starts the set viewer with the set's id and
 * picture count. Other tests open the set viewer directly and fling through its gallery until the
 * related-sets screen starts. They also check that a channel tap or a second bottom-settle during
 * a load changes nothing extra, and that server failures end the refresh or show the error page.
 * Several tests overwrite the shared BaseConfig.serverUrl with a closed port, and the helpers at
 * the bottom build the tab, find a grid page and synthesise finger drags while advancing the
 * clock.
 */
package dbw.jixi.newsclient.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.info.ChannelInfo;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.view.ScrollLayout;

/** The picture list and the picture set, against the stand-in's data.xml (picture channel 1 图说: 23 sets, 2001 first). */
public class PictureJobsTest extends AppTestBase {

	@Test
	public void pictureTabShowsGridFromServerAndTapOpensSet() throws Exception {
		setWifi(true);
		// The channel list as the launch (MainActivity) fetches it from the server.
		fileutil.MakeDic("/xml/pictures");
		// Writes the channel list to BaseConfig.pictures_list_head_txts_xml before ChannelTab is
		// built, so the tab reads the channels the launch would have fetched.
		connectionserver.sendPostRequest(context(), null, "/getLanMuList/2/3", BaseConfig.pictures_list_head_txts_xml);
		// setup() runs the activity through create, start and resume, so the tab row exists for
		// the click below, which selects the tab at index 1.
		ChannelTab tab = Robolectric.buildActivity(ChannelTab.class).setup().get();
		((LinearLayout) tab.findViewById(R.id.tabs)).getChildAt(1).performClick();
		// The picture tab's content activity is looked up under the id news_picture in the tab's
		// LocalActivityManager, after the click above.
		Picture_ListGroup plg = (Picture_ListGroup) tab.getLocalActivityManager().getActivity("news_picture");
		ScrollLayout body = (ScrollLayout) plg.findViewById(R.id.news_list_body);
		// Child 1 of the ScrollLayout holds the grid of the channel shown; the grid(plg, 1) helper
		// below uses the same index.
		final GridView grid = (GridView) body.getChildAt(1).findViewById(R.id.pic_gridview);
		// Both conditions matter: the adapter fills from the load, but the grid lays out its rows
		// later, and getChildAt(0) below needs a laid-out row.
		waitFor(() -> grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0);

		// 20 is one page: the first page of the channel's 23 sets.
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, body.getChildAt(1).findViewById(R.id.Pic_RelativeLayout3).getVisibility());
		View first = grid.getChildAt(0);
		assertEquals("兴凯湖春色", ((TextView) first.findViewById(R.id.pic_texttitle)).getText().toString());
		// pic_num shows the set's picture count, the same 3 the tap at the end passes as the index
		// extra.
		assertEquals("3", ((TextView) first.findViewById(R.id.pic_num)).getText().toString());
		// the thumbnail arrives through the loader's callback (a fade-in)
		waitFor(() -> ((ImageView) first.findViewById(R.id.pic_imageItem)).getDrawable() instanceof TransitionDrawable);

		// pulling the grid down past the mark and letting go refreshes page 1
		PicPullToRefreshGridView pv = (PicPullToRefreshGridView) grid;
		// getView() returns the pull-down header whose text and loading view the touch sequence
		// below changes.
		final View header = pv.getView();
		long t = SystemClock.uptimeMillis();
		// DOWN at y=20, then MOVE to y=250, pulls the grid down 230 pixels, which passes the
		// release mark, as the header text check confirms.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
		assertEquals("松开刷新", ((TextView) header.findViewById(R.id.pulldown_header_text)).getText().toString());
		// Releasing past the mark starts the refresh: the loading view shows at once, and the
		// header goes GONE when page 1 is back, still with 20 sets.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 250, 0));
		assertEquals(View.VISIBLE, header.findViewById(R.id.pulldown_header_loading).getVisibility());
		waitFor(() -> header.getVisibility() == View.GONE);
		assertEquals(20, grid.getAdapter().getCount());

		// dragging to the end loads page 2 (23 sets in all)
		for (int i = 0; i < 8 && pv.lastItem < 19; i++) {
			// Each drag moves the finger from 80% to 20% of the grid height. The loop stops once
			// lastItem reaches 19, the 20th and last item of page 1, or after eight drags.
			drag(grid, 0.8f, 0.2f, false);
		}
		// Reaching the end loads page 2, and the count goes from 20 to 23 once its three sets are
		// appended.
		waitFor(() -> grid.getAdapter().getCount() > 20);
		assertEquals(23, grid.getAdapter().getCount());

		// Position 0 is the first set: the started intent carries its id 2001 as PicNewId and its
		// picture count 3 as index.
		grid.performItemClick(first, 0, 0);
		// The start is read from the tab activity, the parent of the picture list group, not from
		// the group itself.
		Intent started = shadowOf(tab).getNextStartedActivity();
		assertEquals(PicImageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2001", started.getStringExtra("PicNewId"));
		assertEquals("3", started.getStringExtra("index"));
	}

	@Test
	public void setShowsPicturesAndFlingPastLastOpensRelatedSets() throws Exception {
		setWifi(true);
		// open() waits until the set's view is shown and its counter filled, so the gallery and
		// texts below are already loaded.
		PicImageActivity pia = open("2001", "3");
		PicMyGallery gallery = (PicMyGallery) pia.findViewById(R.id.pic_mygallery);
		// Set 2001 has three pictures, matching the 3 the grid showed for it.
		assertEquals(3, gallery.getCount());
		assertEquals("兴凯湖春色", text(pia, R.id.pic_imageTitle));
		// The description is the picture text followed by the source and editor lines. Each line
		// ends with a newline, and the later two start with BaseConfig.indentation.
		assertEquals("湖面初融\n" + BaseConfig.indentation + "来源：鸡西日报\n" + BaseConfig.indentation + "编辑：周编辑\n",
				text(pia, R.id.pic_textneirong));
		assertEquals("1/3", text(pia, R.id.pic_textcount));

		Intent more = null;
		boolean sawLast = false;
		// Up to six left flings; the loop ends at the first started activity, which comes from the
		// fling past the last picture.
		for (int i = 0; i < 6 && more == null; i++) {
			flingLeft(gallery);
			// Position 2 is the third and last picture: its text starts with 远山 and its counter
			// reads 3/3.
			if (gallery.getSelectedItemPosition() == 2) {
				assertEquals("远山", text(pia, R.id.pic_textneirong).split("\n")[0]);
				assertEquals("3/3", text(pia, R.id.pic_textcount));
				sawLast = true;
			}
			// Checking after every fling catches the intent from the fling that goes past the last
			// picture.
			more = shadowOf(pia).getNextStartedActivity();
		}
		// sawLast shows the last picture was on screen before the related-sets screen opened.
		assertTrue(sawLast);
		assertEquals(PicMoreActivity.class.getName(), more.getComponent().getClassName());
		// The related-sets screen receives the id of the set being left as picId.
		assertEquals("2001", more.getStringExtra("picId"));

		// The screen is built from the captured intent, as the system would start it.
		PicMoreActivity pma = Robolectric.buildActivity(PicMoreActivity.class, more).setup().get();
		final GridView grid = (GridView) pma.findViewById(R.id.pic_moregrid);
		// Waiting for more than one child makes sure both related sets are laid out before their
		// rows are read.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 1);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("城市夜景", ((TextView) grid.getChildAt(0).findViewById(R.id.pic_imageMoretitle)).getText().toString());
		assertEquals("4", ((TextView) grid.getChildAt(1).findViewById(R.id.pic_Morenum)).getText().toString());
		final ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.pic_imageMoreItem);
		// Drawables made from one resource share a ConstantState, so comparing states tells the
		// loading placeholder apart from a loaded thumbnail, even though each getDrawable call
		// returns a new object.
		final Object placeholder = context().getDrawable(R.drawable.loadingpic600300).getConstantState();
		waitFor(() -> thumb.getDrawable().getConstantState() != placeholder);

		// Tapping the first related set, 城市夜景, starts the viewer for set 2002, whose counter then
		// reads 1/2.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent set = shadowOf(pma).getNextStartedActivity();
		assertEquals("2002", set.getStringExtra("PicNewId"));
		PicImageActivity other = open(set.getStringExtra("PicNewId"), set.getStringExtra("index"));
		assertEquals("城市夜景", text(other, R.id.pic_imageTitle));
		assertEquals("广场灯光", text(other, R.id.pic_textneirong));
		assertEquals("1/2", text(other, R.id.pic_textcount));
	}

	@Test
	public void shownGridLoadsItsNextPageAfterChannelTaps() throws Exception {
		final Picture_ListGroup plg = openTab();
		LinearLayout heads = (LinearLayout) plg.findViewById(R.id.news_head_scroll_layout);
		heads.getChildAt(1).performClick(); // 风光, 2 sets
		waitFor(() -> grid(plg, 1).getAdapter().getCount() == 2);
		heads.getChildAt(0).performClick(); // back to 图说, built from its saved first page
		// The grid is looked up only after the return to 图说, so the checks apply to the grid that
		// shows it now.
		final PicPullToRefreshGridView grid = grid(plg, 1);
		waitFor(() -> grid.getAdapter().getCount() == 20 && grid.getChildCount() > 0);
		// These are the same bottom-reaching drags as in the first test; a final count of 23 shows
		// page 2 followed the rebuilt first page.
		for (int i = 0; i < 8 && grid.lastItem < 19; i++) {
			drag(grid, 0.8f, 0.2f, false);
		}
		waitFor(() -> grid.getAdapter().getCount() > 20);
		assertEquals(23, grid.getAdapter().getCount());
	}

	@Test
	public void pullToRefreshEndsWhenTheServerFails() throws Exception {
		Picture_ListGroup plg = openTab();
		final PicPullToRefreshGridView grid = grid(plg, 1);
		// downServer() gives a port with nothing listening on it, so the refresh request fails.
		BaseConfig.serverUrl = downServer();
		grid.onRefresh(); // as a pull released past the mark
		// The header shows as soon as the refresh starts. It must go GONE again after the failure,
		// with the 20 sets of page 1 kept.
		assertEquals(View.VISIBLE, grid.getView().getVisibility());
		waitFor(() -> grid.getView().getVisibility() == View.GONE);
		assertEquals(20, grid.getAdapter().getCount());
	}

	@Test
	public void channelTapWaitsForTheRunningRefresh() throws Exception {
		final Picture_ListGroup plg = openTab();
		final LinearLayout heads = (LinearLayout) plg.findViewById(R.id.news_head_scroll_layout);
		// Starts a refresh of the page showing 图说.
		grid(plg, 1).onRefresh();
		Thread.sleep(1000); // the refresh has its answer, not yet shown
		// The channel tap arrives while that refresh is still running.
		heads.getChildAt(1).performClick();
		// The tap is repeated on every poll until the grid shows the 2 sets of 风光.
		waitFor(() -> {
			heads.getChildAt(1).performClick();
			return grid(plg, 1).getAdapter().getCount() == 2;
		});
		assertEquals(20, grid(plg, 0).getAdapter().getCount()); // 图说 beside it holds its first page once
	}

	@Test
	public void settlingAtTheBottomAgainWhileLoadingAsksForTheNextPageOnce() throws Exception {
		Picture_ListGroup plg = openTab();
		final PicPullToRefreshGridView grid = grid(plg, 1);
		// Selecting index 19, the last item of page 1, puts the grid at its bottom; idling the
		// main looper lets that layout happen.
		grid.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		// The scroll listener is read from the private field onScrollListener, so two IDLE states
		// can be fed in directly, both before page 2 arrives.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(grid, "onScrollListener");
		l.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		l.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The sleep gives the background load time to run before the wait.
		Thread.sleep(1000);
		waitFor(() -> grid.getAdapter().getCount() > 20);
		// An extra 500 ms of looper time gives a duplicated page-2 request room to append again,
		// which would push the count past 23.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(23, grid.getAdapter().getCount());
		List<ChannelInfo> channels = ReflectionHelpers.getField(plg, "head_list");
		// A counter of 3 rather than 4 shows the second IDLE state did not ask for the next page
		// again.
		assertEquals(3, channels.get(0).pageIndex); // page 2 was asked for once
	}

	@Test
	public void setFailureShowsErrorPageWhoseRefreshLoadsTheSet() throws Exception {
		setWifi(true);
		String up = BaseConfig.serverUrl;
		// The working address is saved in up and restored before the retry below, so the first
		// load fails and the second reaches the server.
		BaseConfig.serverUrl = downServer();
		Intent intent = new Intent(context(), PicImageActivity.class).putExtra("PicNewId", "2001").putExtra("index", "3");
		final PicImageActivity a = Robolectric.buildActivity(PicImageActivity.class, intent).setup().get();
		// The failed load shows RelativeLayout2 and leaves RelativeLayout1 GONE.
		waitFor(() -> a.findViewById(R.id.RelativeLayout2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.RelativeLayout1).getVisibility());

		BaseConfig.serverUrl = up;
		// JavaScriptInterface is an inner class, so it is created on the activity a; its refresh()
		// retries the load.
		a.new JavaScriptInterface().refresh();
		// The set counts as loaded once layyyyyyy is shown and the counter has text; the counter
		// then reads 1/3.
		waitFor(() -> a.findViewById(R.id.layyyyyyy).getVisibility() == View.VISIBLE && !text(a, R.id.pic_textcount).isEmpty());
		assertEquals("1/3", text(a, R.id.pic_textcount));
	}

	/** The picture tab with 图说's first page shown. */
	private static Picture_ListGroup openTab() throws Exception {
		setWifi(true);
		fileutil.MakeDic("/xml/pictures");
		connectionserver.sendPostRequest(context(), null, "/getLanMuList/2/3", BaseConfig.pictures_list_head_txts_xml);
		ChannelTab tab = Robolectric.buildActivity(ChannelTab.class).setup().get();
		((LinearLayout) tab.findViewById(R.id.tabs)).getChildAt(1).performClick();
		final Picture_ListGroup plg = (Picture_ListGroup) tab.getLocalActivityManager().getActivity("news_picture");
		// Waiting for 20 items and at least one laid-out row lets callers drive the grid straight
		// away.
		waitFor(() -> grid(plg, 1).getAdapter().getCount() == 20 && grid(plg, 1).getChildCount() > 0);
		return plg;
	}

	/**
	 * Page 1 is the grid of the channel shown; page 0 is the neighbouring page, which the refresh
	 * test reads for 图说.
	 */
	private static PicPullToRefreshGridView grid(Picture_ListGroup plg, int page) {
		return (PicPullToRefreshGridView) ((ScrollLayout) plg.findViewById(R.id.news_list_body)).getChildAt(page)
				.findViewById(R.id.pic_gridview);
	}

	/** An address where no server answers. */
	private static String downServer() throws Exception {
		// Port 0 lets the system pick a free port. Closing the socket leaves that port with no
		// listener, so requests sent to it fail.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "http://127.0.0.1:" + s.getLocalPort();
	}

	/**
	 * Besides the id and index, the intent carries count 1. The method returns only after the
	 * set's view is shown and its counter filled.
	 */
	private PicImageActivity open(String id, String index) throws Exception {
		Intent intent = new Intent(context(), PicImageActivity.class).putExtra("PicNewId", id).putExtra("index", index)
				.putExtra("count", "1");
		final PicImageActivity a = Robolectric.buildActivity(PicImageActivity.class, intent).setup().get();
		waitFor(() -> a.findViewById(R.id.layyyyyyy).getVisibility() == View.VISIBLE && !text(a, R.id.pic_textcount).isEmpty());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger swipe from right to left across the gallery (next picture). */
	private static void flingLeft(View v) throws Exception {
		// Goes from 80% to 30% of the width, right to left.
		drag(v, 0.8f, 0.3f, true);
	}

	/** A quick finger move from one fraction of the view to another, across (horizontal) or down it. */
	private static void drag(View v, float from, float to, boolean horizontal) throws Exception {
		long t = SystemClock.uptimeMillis();
		// size is the view's length along the drag; the finger stays at the middle of the other
		// axis.
		float size = horizontal ? v.getWidth() : v.getHeight();
		// Sends six events 10 ms apart: DOWN at step 0, MOVE at steps 1 to 4 and UP at step 5,
		// moving linearly. For example, a 500-pixel-wide view with from 0.8 and to 0.3 gives x =
		// 400, 350, 300, 250, 200, 150.
		for (int i = 0; i <= 5; i++) {
			float p = size * (from + (to - from) * i / 5), c = (horizontal ? v.getHeight() : v.getWidth()) / 2f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, horizontal ? p : c, horizontal ? c : p, 0));
		}
		// Gallery's scroll animation re-posts itself without delay, so let the clock run between its steps.
		for (int i = 0; i < 400; i++) {
			// 400 steps of 5 ms run the clock for 2 seconds, with at most one main-looper task run
			// per step.
			ShadowSystemClock.advanceBy(Duration.ofMillis(5));
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}
}
