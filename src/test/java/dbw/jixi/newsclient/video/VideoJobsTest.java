package dbw.jixi.newsclient.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.view.PullToRefreshListView;
import dbw.jixi.newsclient.view.ScrollLayout;

import io.vov.vitamio.widget.VideoView;

/**
 * The video tab, the video page and full screen against the news-server stand-in. Native
 * graphics: the covers are shown through ImageView.setImageURI(file), which the legacy mode cannot decode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int star(View row, int id) {
		// Each star is identified by the drawable resource it was made from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The first list row of the current channel page that shows a video, or null. */
	private static View firstRow(Video_ListGroup vg) {
		ScrollLayout body = (ScrollLayout) vg.findViewById(R.id.news_list_body);
		ListView pv = (ListView) body.getChildAt(1).findViewById(R.id.pullToRefreshListView1);
		for (int i = 0; i < pv.getChildCount(); i++) {
			View row = pv.getChildAt(i);
			// Rows without a video id field, such as the list's header, are skipped.
			if (row.findViewById(R.id.textViewVideoID) != null) {
				return row;
			}
		}
		return null;
	}

	/** The list of the current channel page. */
	private static PullToRefreshListView currentList(Video_ListGroup vg) {
		ScrollLayout body = (ScrollLayout) vg.findViewById(R.id.news_list_body);
		return (PullToRefreshListView) body.getChildAt(1).findViewById(R.id.pullToRefreshListView1);
	}

	/** The Video tab on Wi-Fi, with the video channel list as the launch leaves it. */
	private static Video_ListGroup openVideoTab() {
		setWifi(true);
		// The answer is kept in the local video channel file that the tab reads when it opens.
		connectionserver.sendPostRequest(context(), null, BaseConfig.channelListUrl + "/3/3", BaseConfig.videos_list_head_txts_xml);
		ChannelTab ct = Robolectric.buildActivity(ChannelTab.class).setup().get();
		((ViewGroup) ct.findViewById(R.id.tabs)).getChildAt(2).performClick();
		return (Video_ListGroup) ct.mLocalActivityManager.getActivity("news_video");
	}

	@Test
	public void videoTabListsVideosWithStarsAndATapOpensThePage() throws Exception {
		setWifi(true);
		// The video channel list as the launch leaves it: fetched from the server.
		connectionserver.sendPostRequest(context(), null, BaseConfig.channelListUrl + "/3/3", BaseConfig.videos_list_head_txts_xml);
		ChannelTab ct = Robolectric.buildActivity(ChannelTab.class).setup().get();
		((ViewGroup) ct.findViewById(R.id.tabs)).getChildAt(2).performClick();
		Video_ListGroup vg = (Video_ListGroup) ct.mLocalActivityManager.getActivity("news_video");
		waitFor(() -> firstRow(vg) != null);
		View row = firstRow(vg);
		// The cover is decoded from a file after the row appears, so it is waited for separately.
		waitFor(() -> ((ImageView) row.findViewById(R.id.imageView1)).getDrawable() != null);

		assertEquals("经济工作会议报道", text(row, R.id.textViewVideoTitle));
		assertEquals("发布时间：2013-05-02 10:00", text(row, R.id.textView111));
		assertEquals("50", text(row, R.id.textViewCount));
		assertEquals("03:25", text(row, R.id.textViewTimeSize));
		// Four filled stars and a fifth that is not: a rating of 4.
		for (int id : new int[] { R.id.imageViewXX1, R.id.imageViewXX2, R.id.imageViewXX3, R.id.imageViewXX4 }) {
			assertEquals(R.drawable.btn_star, star(row, id));
		}
		assertNotEquals(R.drawable.btn_star, star(row, R.id.imageViewXX5));

		ListView pv = (ListView) row.getParent();
		// The position comes from the list itself, so the header row ahead of the videos is
		// counted.
		pv.performItemClick(row, pv.getPositionForView(row), 0);
		Intent opened = shadowOf(ct).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("3001", opened.getStringExtra("videoNewId"));
	}

	@Test
	public void videoPageShowsDetailAndFullScreenHandsThePositionBack() throws Exception {
		setWifi(true);
		Intent start = new Intent(context(), VideoPlayActivity.class).putExtra("videoNewId", "3001");
		VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, start).setup().get();
		View page = a.getWindow().getDecorView();
		waitFor(() -> text(page, R.id.textViewParticular).length() > 0 && text(page, R.id.textViewDateTitle).length() > 0);

		assertEquals(View.VISIBLE, a.findViewById(R.id.video_ll).getVisibility());
		assertEquals("经济工作会议报道", text(page, R.id.textViewDateTitle));
		assertEquals("2013-05-02 10:00　　来源：鸡西电视台", text(page, R.id.textViewVideoTime));
		assertTrue(text(page, R.id.textViewParticular).startsWith("会议现场报道。\n　　编辑:郑编辑"));
		assertEquals("1", text(page, R.id.discussCount));
		VideoView vv = (VideoView) a.findViewById(R.id.surface_view);
		// VideoView keeps the path it was given in the private field mPath.
		String url = ReflectionHelpers.getField(vv, "mPath");
		assertEquals(server.url() + "/video/3001.mp4", url);

		vv.seekTo(42000);
		a.findViewById(R.id.btn_ok).performClick();
		ShadowActivity.IntentForResult full = shadowOf(a).getNextStartedActivityForResult();
		// The full-screen extra is the position and the URL joined by ";_;".
		assertEquals("42000;_;" + url, full.intent.getStringExtra("full1"));

		VideoPlayFullActivity f = Robolectric.buildActivity(VideoPlayFullActivity.class, full.intent).setup().get();
		VideoView fv = (VideoView) f.findViewById(R.id.surface_view2);
		assertEquals(url, ReflectionHelpers.getField(fv, "mPath"));
		f.findViewById(R.id.button3).performClick();
		// Between them the two taps move the position 15000 ms past 42000, and 57000 is what the
		// page resumes at.
		f.findViewById(R.id.button1).performClick();
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		// Hands the full-screen result back to the page as the framework would on return.
		shadowOf(a).receiveResult(full.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals(57000, vv.getCurrentPosition());
	}

	/** Stopping twice at the list bottom before the next page arrives appends that page once. */
	@Test
	public void theNextPageIsAppendedOnceWhenTheBottomIsReachedTwice() throws Exception {
		Video_ListGroup vg = openVideoTab();
		waitFor(() -> firstRow(vg) != null);
		PullToRefreshListView pv = currentList(vg);
		// The wrapped adapter counts videos only, without the header and footer rows.
		ListAdapter ap = ((HeaderViewListAdapter) pv.getAdapter()).getWrappedAdapter();
		assertEquals(20, ap.getCount());
		// Any lastItem past the item count, here 21, reads as the bottom having been reached.
		pv.lastItem = ap.getCount() + 1;
		pv.onScrollStateChanged(pv, OnScrollListener.SCROLL_STATE_IDLE);
		List<?> loaded = ReflectionHelpers.getField(vg, "_body_list");
		// Polls for up to 200 × 50 ms = 10 s of real time, since the request runs off the main
		// thread.
		for (int i = 0; i < 200 && loaded.size() < 3; i++) {
			Thread.sleep(50);
		}
		// Page 2 has arrived but is not shown yet. The server stand-in answers one request at a
		// time, so holding it keeps a second request waiting until page 2 is shown.
		synchronized (server) {
			pv.onScrollStateChanged(pv, OnScrollListener.SCROLL_STATE_IDLE);
			Thread.sleep(300);
			// The looper is idled while the server is held, so page 2 is shown before the second
			// request can be answered.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(500);
		// 20 + 3 = 23; a second append of page 2 would give 26.
		waitFor(() -> ap.getCount() >= 23);
		assertEquals(23, ap.getCount());
	}

	/** A reload that ends after a tap on another channel's tab leaves that channel's page alone. */
	@Test
	public void aLoadEndingAfterAChannelTapLeavesTheOtherChannelsPage() throws Exception {
		Video_ListGroup vg = openVideoTab();
		waitFor(() -> firstRow(vg) != null);
		// Background work now runs on the calling thread, so the reload's answer is already queued
		// on the main looper when the channel tap comes.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		currentList(vg).onRefresh();
		((ViewGroup) vg.findViewById(R.id.news_head_scroll_layout)).getChildAt(1).performClick();
		View page = ((ScrollLayout) vg.findViewById(R.id.news_list_body)).getChildAt(1);
		// The reload's result arrives; the tapped channel's own load is due 200 ms later.
		shadowOf(Looper.getMainLooper()).idle();
		// The tapped channel's page still shows its loading view with the list hidden, so the
		// reload wrote nothing into it.
		assertEquals(View.VISIBLE, page.findViewById(R.id.RelativeLayout1).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.pullToRefreshListView1).getVisibility());
	}

	/** A refresh whose request fails while the network is up stops the refresh header. */
	@Test
	public void aFailedRefreshStopsTheRefreshHeader() throws Exception {
		Video_ListGroup vg = openVideoTab();
		// Changed after the tab opens, so the tab's own reload fails while Wi-Fi stays on.
		BaseConfig.serverUrl = "http://127.0.0.1:1";
		waitFor(() -> (Boolean) ReflectionHelpers.getField(vg, "ifscr"));
		assertFalse((Boolean) ReflectionHelpers.getField(currentList(vg), "refreshing"));
	}

	/** A video the server does not know shows the error page, not the endless loading view. */
	@Test
	public void aVideoPageWhoseDetailFailsShowsTheErrorPage() throws Exception {
		setWifi(true);
		// 9999 is an id the server does not know, so the detail request fails.
		Intent start = new Intent(context(), VideoPlayActivity.class).putExtra("videoNewId", "9999");
		VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, start).setup().get();
		waitFor(() -> a.findViewById(R.id.RelativeLayout2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.RelativeLayout1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.video_ll).getVisibility());
	}
}
