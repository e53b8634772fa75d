/*
 * Tests the news tab (News_ListGroup inside ChannelTab) and News_Detail against the HTTP server.
 * Some tests force timing by running AsyncTask work inline. The list tests wait for the first page
 * of 20 rows and check row binding, paging on scroll, and channel switching by swipe or by tapping
 * channel names. They also check that a refresh ending after a channel change leaves other pages
 * and cached pictures intact. The detail tests check text, related items, comments and the count
 * after returning, the error page on failure, and a re-fetch of a picture cut off midway.
 * cuttingServer points BaseConfig.serverUrl at a raw socket server for that last case. Each test
 * sets the Wi-Fi state first.
 */
package dbw.jixi.newsclient.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.adapter.NewsListAdapter;
import dbw.jixi.newsclient.comment.Comment_AddActivity;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.info.NewInfo;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.view.PullToRefreshListView;
import dbw.jixi.newsclient.view.ScrollLayout;

/** The news tab and the news detail against the news-server stand-in. */
public class NewsJobsTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The channel list lives on child 1, the middle page of the ScrollLayout.
	 */
	private static PullToRefreshListView list(News_ListGroup ng) {
		ScrollLayout body = (ScrollLayout) ng.findViewById(R.id.news_list_body);
		return (PullToRefreshListView) body.getChildAt(1).findViewById(R.id.pullToRefreshListView1);
	}

	private static NewsListAdapter rows(PullToRefreshListView pv) {
		// The pull header makes the list wrap its adapter in a HeaderViewListAdapter, so the
		// NewsListAdapter is unwrapped to count and read items.
		return (NewsListAdapter) ((HeaderViewListAdapter) pv.getAdapter()).getWrappedAdapter();
	}

	/** Shows flat position pos (0 is the pull header) at the top and returns its row view. */
	private static View rowAt(PullToRefreshListView pv, int pos) throws InterruptedException {
		// Position n shows adapter item n - 1. The wait also needs a second child, so layout has
		// really placed rows below the requested one.
		pv.setSelection(pos);
		waitFor(() -> pv.getFirstVisiblePosition() == pos && pv.getChildCount() > 1);
		return pv.getChildAt(0);
	}

	private static News_ListGroup openNewsTab() {
		ChannelTab ct = Robolectric.buildActivity(ChannelTab.class).setup().get();
		// mLocalActivityManager holds the tab activities, and "news_center" is the id of the news
		// tab.
		return (News_ListGroup) ct.mLocalActivityManager.getActivity("news_center");
	}

	@Test
	public void newsTabLoadsPagesFromTheServerAndARowOpensTheDetail() throws Exception {
		setWifi(true);
		News_ListGroup ng = openNewsTab();
		PullToRefreshListView pv = list(ng);
		// The first page holds 20 rows, and the wait also needs the list to be visible, which
		// happens once loading ends.
		waitFor(() -> pv.getVisibility() == View.VISIBLE && rows(pv).getCount() == 20);
		assertEquals("要闻", text(((View) ng.findViewById(R.id.news_head_scroll_layout)), R.id.list_head_txt));
		// The first item's row uses the focus title view, while the rows after it use the list
		// item text view.
		assertEquals("鸡西召开全市经济工作会议", text(rowAt(pv, 1), R.id.news_foucusTitle));
		View row = rowAt(pv, 2);
		assertEquals("兴凯湖景区开湖迎客", text(row, R.id.news_body_list_item_txt));
		assertEquals("85", text(row, R.id.comment_num));
		// Adapter item 0 is the one shown at flat position 1.
		assertEquals("鸡西召开全市经济工作会议", ((NewInfo) rows(pv).getItem(0)).title);
		// 1003 has no picture: its row shows no picture frame
		assertEquals(View.GONE, rowAt(pv, 3).findViewById(R.id.news_body_list_item_icon_framelayout).getVisibility());

		// scrolled to the bottom and stopped twice before the page came: page 2 (the last 3 of 23) is appended once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With 20 rows, position 20 is the last item, and lastItem reaching 20 marks the list as
		// scrolled to the bottom. The two idle events then ask for the next page twice, and
		// exactly 23 rows afterwards shows page 2 was appended once.
		pv.setSelection(20);
		waitFor(() -> pv.lastItem >= 20);
		pv.onScrollStateChanged(pv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		pv.onScrollStateChanged(pv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(pv).getCount() >= 23);
		assertEquals(23, rows(pv).getCount());
		// Index 22 is the 23rd and last item.
		assertEquals("要闻第23条", ((NewInfo) rows(pv).getItem(22)).title);

		row = rowAt(pv, 2);
		// Clicking flat position 2 opens item 1, so the intent must carry id 1002.
		pv.performItemClick(row, pv.getPositionForView(row), 0);
		// The detail is started through ng.ctb, so the started intent is read from that activity.
		Intent opened = shadowOf(ng.ctb).getNextStartedActivity();
		assertEquals(News_Detail.class.getName(), opened.getComponent().getClassName());
		assertEquals(1002, opened.getIntExtra("id", 0));
		assertEquals("list", opened.getStringExtra("act"));
	}

	/**
	 * Sends six events over 250 ms: a down, four moves in quarter steps and an up at the last
	 * point. From 470 to 10 the x values are 470, 355, 240, 125, 10, 10.
	 */
	private static void drag(ScrollLayout body, float from, float to) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			body.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, from + (to - from) * Math.min(i, 4) / 4, 100, 0));
		}
	}

	@Test
	public void swipeTurnsToTheNextChannelOnlyWhenAllowed() throws Exception {
		setWifi(true);
		News_ListGroup ng = openNewsTab();
		ScrollLayout body = (ScrollLayout) ng.findViewById(R.id.news_list_body);
		int w = body.getWidth();
		// A drag before the first page has loaded must not change channel.
		drag(body, w - 10, 10);  // before the first load ends: blocked
		waitFor(() -> rows(list(ng)).getCount() == 20);
		// The middle page's tag holds the index of the channel it shows.
		assertEquals(0, body.getChildAt(1).getTag());
		// A rightward drag on the first channel only settles back to scrollX w, the middle page,
		// with the tag unchanged.
		drag(body, 10, w - 10);  // nothing before the first channel
		waitFor(() -> body.getScrollX() == w);
		assertEquals(0, body.getChildAt(1).getTag());

		drag(body, w - 10, 10);
		// The next channel loads in the background, so the wait needs both tag 1 and a visible
		// list.
		waitFor(() -> Integer.valueOf(1).equals(body.getChildAt(1).getTag()) && list(ng).getVisibility() == View.VISIBLE);
		assertEquals("鸡冠区举办社区运动会", ((NewInfo) rows(list(ng)).getItem(0)).title);
		TextView on = (TextView) ((ViewGroup) ng.findViewById(R.id.news_head_scroll_layout)).getChildAt(1).findViewById(R.id.list_head_txt);
		// The second channel name in the head must now use the "on" colour.
		assertEquals(ng.getResources().getColor(R.color.List_head_txt_on), on.getCurrentTextColor());
	}

	@Test
	public void aRefreshEndingAfterAChannelTapKeepsItsChannelsPictures() throws Exception {
		setWifi(true);
		// the three news channels the launch job fetches from the server
		connectionserver.sendPostRequest(context(), null, BaseConfig.channelListUrl + "/1" + BaseConfig.ApplicationsID, BaseConfig.news_list_head_txts_xml);
		News_ListGroup ng = openNewsTab();
		ViewGroup names = (ViewGroup) ng.findViewById(R.id.news_head_scroll_layout);
		waitFor(() -> rows(list(ng)).getCount() == 20);
		// This picture belongs to the last item of the first page, cached under channel folder 1.
		File pic = new File(BaseConfig.PATH + BaseConfig.news_pic_Dic + "/1/n1019.png");
		// Bringing the last rows on screen makes their pictures download.
		list(ng).setSelection(19);
		waitFor(pic::exists);
		// Switching to channel 1 (3 rows) and back (20 rows) gives both pages their content before
		// the race below.
		names.getChildAt(1).performClick();
		waitFor(() -> rows(list(ng)).getCount() == 3);
		names.getChildAt(0).performClick();
		waitFor(() -> rows(list(ng)).getCount() == 20);

		// the refresh's request is done, its End not yet run, when the user taps the third channel
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// This refresh belongs to the first channel, and its End lands after the switch to the
		// third channel (2 rows); the first channel's cached picture must survive it.
		list(ng).onRefresh();
		names.getChildAt(2).performClick();
		waitFor(() -> rows(list(ng)).getCount() == 2);
		assertTrue(pic.exists());
	}

	@Test
	public void aRefreshEndingAfterItsPageWasRebuiltShowsEachRowOnce() throws Exception {
		setWifi(true);
		News_ListGroup ng = openNewsTab();
		ScrollLayout body = (ScrollLayout) ng.findViewById(R.id.news_list_body);
		waitFor(() -> rows(list(ng)).getCount() == 20);
		// Runs the refresh's background work inline; its End then comes after the switch to
		// channel 1 below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		list(ng).onRefresh();
		((ViewGroup) ng.findViewById(R.id.news_head_scroll_layout)).getChildAt(1).performClick();
		waitFor(() -> rows(list(ng)).getCount() == 3);
		// After the rebuild, child 0 holds the first channel's page, which must still have 20 rows
		// rather than a repeated list.
		assertEquals(20, rows((PullToRefreshListView) body.getChildAt(0).findViewById(R.id.pullToRefreshListView1)).getCount());
	}

	@Test
	public void detailShowsTheNewsAndRefreshesTheCountOnReturn() throws Exception {
		setWifi(false);
		Intent start = new Intent(context(), News_Detail.class).putExtra("id", 1001).putExtra("act", "list");
		ActivityController<News_Detail> c = Robolectric.buildActivity(News_Detail.class, start).setup();
		News_Detail nd = c.get();
		// RelativeLayout4 becomes visible once the detail content has been bound.
		waitFor(() -> nd.findViewById(R.id.RelativeLayout4).getVisibility() == View.VISIBLE);
		assertEquals("鸡西召开全市经济工作会议", text(nd.getWindow().getDecorView(), R.id.t1));
		assertEquals("2013-05-02 09:30\u3000来源:鸡西日报", text(nd.getWindow().getDecorView(), R.id.t2));
		assertEquals("全市经济工作会议今天召开。\n会议总结了去年的工作，部署了今年的主要任务。", text(nd.getWindow().getDecorView(), R.id.t3));
		// The detail puts two entries into c1.
		assertEquals(2, ((android.view.ViewGroup) nd.findViewById(R.id.c1)).getChildCount());
		assertEquals("兴凯湖景区开湖迎客", text(nd.getWindow().getDecorView(), R.id.xg_l1_t1));
		assertEquals("市区道路改造工程启动", text(nd.getWindow().getDecorView(), R.id.xg_l3_t1));
		assertEquals(View.VISIBLE, nd.findViewById(R.id.xg_l3).getVisibility());
		// The count shown before leaving; after a post, the resumed detail must show count + 1.
		int count = Integer.parseInt(text(nd.getWindow().getDecorView(), R.id.textViewDiscussCount));
		assertTrue(count >= 2);
		assertEquals(View.VISIBLE, nd.findViewById(R.id.xg_l2PL).getVisibility());
		assertTrue(text(nd.findViewById(R.id.xg_l1_t1PL001), R.id.text).length() > 0);
		assertEquals("查看更多评论", text(nd.getWindow().getDecorView(), R.id.btn_dz));

		// write a comment from the detail, then come back to it
		nd.findViewById(R.id.editTextComment).performClick();
		Intent add = shadowOf(nd).getNextStartedActivity();
		// Unlike the comment list, the detail passes only two fields.
		assertEquals("0;_;1001", add.getStringExtra("Comment"));
		Comment_AddActivity ca = Robolectric.buildActivity(Comment_AddActivity.class, add).setup().get();
		((TextView) ca.findViewById(R.id.editText2)).setText("详情页评论");
		ca.findViewById(R.id.button1).performClick();
		waitFor(ca::isFinishing);
		// Walks the lifecycle back to resumed, as returning from the add screen would.
		c.pause().stop().restart().start().resume();
		waitFor(() -> text(nd.getWindow().getDecorView(), R.id.textViewDiscussCount).equals(String.valueOf(count + 1)));
	}

	/** Answers every request with a news detail holding one picture, which is cut off after 100 bytes once gate lets it go. */
	private static ServerSocket cuttingServer(AtomicInteger pics, Semaphore gate) throws Exception {
		// Binds to loopback on a free port with a backlog of 50.
		ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		String url = "http://127.0.0.1:" + ss.getLocalPort();
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = ss.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					// Takes the path from the request line, then skips headers up to the blank
					// line.
					String path = in.readLine().split(" ")[1];
					for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
					}
					OutputStream o = s.getOutputStream();
					if (path.startsWith("/img/")) {
						pics.incrementAndGet();
						// Each picture request is counted and then held until gate gives a permit.
						// The reply announces a chunk of 0x400 = 1024 bytes, sends only 100, and
						// the socket closes, so the body ends short.
						gate.acquire();
						o.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes(StandardCharsets.UTF_8));
						o.write(new byte[100]);
					} else {
						// Every other path gets the same detail XML, whose picUrl points back at
						// /img/cut.png on this server.
						byte[] b = ("<result><newsDetail title=\"t\" time=\"x\" laiYuan=\"\" userName=\"\" picUrl=\"" + url
								+ "/img/cut.png\" picSummary=\"s\" discussCount=\"0\">b</newsDetail></result>").getBytes(StandardCharsets.UTF_8);
						o.write(("HTTP/1.1 200 OK\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
						o.write(b);
					}
				} catch (Exception e) {
					// The loop ends only once the test has closed the server socket; any other
					// failure moves on to the next connection.
					if (ss.isClosed()) {
						return;
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
		// Every later request the app makes goes to this server.
		BaseConfig.serverUrl = url;
		return ss;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureCutOffMidwayIsFetchedAgainByTheNextDetail() throws Exception {
		setWifi(true);
		AtomicInteger pics = new AtomicInteger();
		// No permits at first, so each picture reply waits for release.
		Semaphore gate = new Semaphore(0);
		Intent start = new Intent(context(), News_Detail.class).putExtra("id", 1001).putExtra("act", "list");
		try (ServerSocket ss = cuttingServer(pics, gate)) {
			News_Detail first = Robolectric.buildActivity(News_Detail.class, start).setup().get();
			waitFor(() -> pics.get() == 1);
			ImageView iv = (ImageView) ((ViewGroup) first.findViewById(R.id.c1)).getChildAt(0).findViewById(R.id.imageView1);
			Drawable before = iv.getDrawable();
			// Two permits, so the second detail's request is not held; the wait then sees the
			// first image's drawable replaced after the cut reply.
			gate.release(2);
			waitFor(() -> iv.getDrawable() != before);

			// A second detail for the same id must request the picture again, so the cut-off
			// download was not kept as a finished picture.
			Robolectric.buildActivity(News_Detail.class, start).setup();
			waitFor(() -> pics.get() == 2);
		}
	}

	@Test
	public void listAndDetailShowTheErrorPageWhenTheServerFails() throws Exception {
		setWifi(true);
		// Nothing listens on port 1 of loopback, so the list request fails.
		BaseConfig.serverUrl = "http://127.0.0.1:1";
		PullToRefreshListView pv = list(openNewsTab());
		// The list's parent page holds both the error layout and the loading layout.
		View page = (View) pv.getParent();
		waitFor(() -> page.findViewById(R.id.RelativeLayout2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pv.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.RelativeLayout1).getVisibility());

		BaseConfig.serverUrl = server.url();
		// Id 999999 has no detail on the server, so the detail must show its error page and hide
		// the content.
		Intent start = new Intent(context(), News_Detail.class).putExtra("id", 999999).putExtra("act", "list");
		News_Detail nd = Robolectric.buildActivity(News_Detail.class, start).setup().get();
		waitFor(() -> nd.findViewById(R.id.RelativeLayout2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, nd.findViewById(R.id.RelativeLayout4).getVisibility());
	}
}
