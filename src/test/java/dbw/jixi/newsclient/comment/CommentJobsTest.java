/*
 * Exercises the comment screens over HTTP. Comment_XxActivity loads an id's comments into a
 * PullToRefreshListView on page 1 of a ScrollLayout, and Comment_AddActivity posts a new comment.
 * Both activities take their target from a "Comment" extra whose fields are joined by ";_;". The
 * helpers reach the list, its wrapped adapter and the visible row texts, so tests can poll for
 * background loads. The posting tests read the server's list back over a plain URL to confirm the
 * stored text. The last test calls Comment_adapter.getView directly to check a recycled row's
 * picture.
 */
package dbw.jixi.newsclient.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.comment.entity.Comment_Entity;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.view.PullToRefreshListView;
import dbw.jixi.newsclient.view.ScrollLayout;

/** The comment list and posting a comment against the news-server stand-in. */
public class CommentJobsTest extends AppTestBase {

	private static Comment_XxActivity openList(String id) {
		// The extra is "0;_;" followed by the id; the list screen adds a third field when it opens
		// the add screen, as in "0;_;2001;_;456".
		Intent i = new Intent(context(), Comment_XxActivity.class).putExtra("Comment", "0;_;" + id);
		return Robolectric.buildActivity(Comment_XxActivity.class, i).setup().get();
	}

	private static View page(Comment_XxActivity cx) {
		// Child 1 of the ScrollLayout is the page that holds both the list and the empty
		// placeholder.
		return ((ScrollLayout) cx.findViewById(R.id.news_list_body)).getChildAt(1);
	}

	private static PullToRefreshListView list(Comment_XxActivity cx) {
		return (PullToRefreshListView) page(cx).findViewById(R.id.pullToRefreshListView1);
	}

	private static Comment_adapter rows(Comment_XxActivity cx) {
		// The list wraps its adapter in a HeaderViewListAdapter for the pull header, so the
		// Comment_adapter is unwrapped to count and read rows.
		return (Comment_adapter) ((HeaderViewListAdapter) list(cx).getAdapter()).getWrappedAdapter();
	}

	/** The comment texts of the rows on screen, top to bottom. */
	private static String shown(PullToRefreshListView pv) {
		StringBuilder b = new StringBuilder();
		// Only children that have a text view add to the result, so header and footer rows are
		// skipped; rows "a" and "b" give "a|b|".
		for (int i = 0; i < pv.getChildCount(); i++) {
			TextView t = (TextView) pv.getChildAt(i).findViewById(R.id.text);
			if (t != null) {
				b.append(t.getText()).append('|');
			}
		}
		return b.toString();
	}

	/**
	 * The same start intent can be passed to several calls, and each call builds a fresh activity,
	 * types the text and taps send.
	 */
	private static Comment_AddActivity openAdd(Intent start, String text) {
		Comment_AddActivity ca = Robolectric.buildActivity(Comment_AddActivity.class, start).setup().get();
		((TextView) ca.findViewById(R.id.editText2)).setText(text);
		ca.findViewById(R.id.button1).performClick();
		return ca;
	}

	@Test
	public void commentsOfAnIdComeFromTheServerAndNoneShowsThePlaceholder() throws Exception {
		Comment_XxActivity cx = openList("1001");
		PullToRefreshListView pv = list(cx);
		// Polls because the rows are filled by background loading; seeing the second comment's
		// text on screen means both rows have been bound.
		waitFor(() -> pv.getVisibility() == View.VISIBLE && shown(pv).contains("支持发展经济|"));
		assertTrue(shown(pv).contains("希望多修路|支持发展经济|"));
		assertEquals(View.GONE, page(cx).findViewById(R.id.relativeLayout312354).getVisibility());

		// Id 1202 has no comments on the server, so the placeholder must show while the list stays
		// hidden with an empty adapter.
		Comment_XxActivity none = openList("1202");
		View placeholder = page(none).findViewById(R.id.relativeLayout312354);
		waitFor(() -> placeholder.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(none).getVisibility());
		assertEquals(0, rows(none).getCount());
	}

	@Test
	public void postedCommentReachesTheServerAndShowsOnTopAndEmptyTextIsRefused() throws Exception {
		Comment_XxActivity cx = openList("2001");
		PullToRefreshListView pv = list(cx);
		waitFor(() -> rows(cx).getCount() > 0);
		cx.findViewById(R.id.editTextComment).performClick();
		Intent add = shadowOf(cx).getNextStartedActivity();
		// The add screen receives the list's extra with one more field appended.
		assertEquals("0;_;2001;_;456", add.getStringExtra("Comment"));

		Comment_AddActivity empty = openAdd(add, "");
		assertEquals("请输入内容在发布", ShadowToast.getTextOfLatestToast());
		// Empty text is refused with a toast, and the activity stays open.
		assertFalse(empty.isFinishing());

		Comment_AddActivity ca = openAdd(add, "春色真好");
		waitFor(ca::isFinishing);
		assertEquals("发布成功 ", ShadowToast.getTextOfLatestToast());
		// Reads page 1 of id 2001's list straight from the server to check that the comment was
		// stored with its text in a content attribute.
		try (InputStream in = new URL(server.url() + "/getDiscussList/2001/1").openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("content=\"春色真好\""));
		}

		// Hands the add activity's result back to the list, as the result callback would, which
		// must put the new comment first in the adapter.
		shadowOf(cx).receiveResult(add, Activity.RESULT_OK, shadowOf(ca).getResultIntent());
		assertEquals("春色真好", ((Comment_Entity) rows(cx).getItem(0)).getNeirong());
		// Position 1 is the first row after the pull header, so selecting it brings the new top
		// row on screen.
		pv.setSelection(1);
		waitFor(() -> shown(pv).startsWith("春色真好|"));
	}

	@Test
	public void secondPostWithinTenSecondsIsRefused() throws Exception {
		// Only two fields here, and both posts reuse this one intent.
		Intent start = new Intent(context(), Comment_AddActivity.class).putExtra("Comment", "0;_;1003");
		Comment_AddActivity first = openAdd(start, "第一次");
		waitFor(first::isFinishing);
		Comment_AddActivity again = openAdd(start, "第二次");
		// Polls for the refusal toast before checking that the second screen stayed open.
		waitFor(() -> "10秒内不能再次提交评论 ".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aCommentWithoutHeadImageDoesNotShowThePreviousRowsPicture() throws Exception {
		// With nopic at 0 the first row's head picture is loaded, which the wait for a
		// TransitionDrawable relies on.
		More_GetParam.nopic = 0;
		Comment_Entity with = new Comment_Entity();
		with.setGuidImg(server.url() + "/img/h1.png");
		Comment_Entity without = new Comment_Entity();
		// A GuidImg of "0" marks a comment without a head picture.
		without.setGuidImg("0");
		Comment_adapter ad = new Comment_adapter(context(), Arrays.asList(with, without), 300);
		FrameLayout parent = new FrameLayout(context());
		View row = ad.getView(0, null, parent);
		ImageView iv = (ImageView) row.findViewById(R.id.news_body_list_item_icon);
		waitFor(() -> iv.getDrawable() instanceof TransitionDrawable);
		// Passing row back as convertView makes the adapter reuse it for position 1, so its image
		// must no longer hold the first row's faded-in picture.
		assertEquals(row, ad.getView(1, row, parent));
		assertFalse(iv.getDrawable() instanceof TransitionDrawable);
	}
}
