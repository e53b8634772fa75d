/*
 * Shows a header for pulls over a grid: touch handling moves the state among idle, pull, release
 * and refreshing, and setState keeps the header's visibility, spinner and label in step with it.
 * Refreshing lasts until the caller calls onRefreshComplete, and while it lasts touches skip the
 * pull logic.
 */
package dbw.jixi.newsclient.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dbw.jixi.newsclient.R;

/**
 * 下拉刷新的图集网格. The pull header (getView) and the "more" footer (getFooterView) are not
 * part of the grid: the caller places them above and below it.
 */
public class PicPullToRefreshGridView extends GridView {
	private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private OnScrollListener onScrollListener;
	private View header, footer;
	private TextView headerText, headerDate;
	private ProgressBar headerLoading;
	private int state = IDLE;
	/**
	 * -1 means no drag is tracked; otherwise it holds the y where the pull began.
	 */
	private float startY = -1;
	// Distance in px a pull must reach to refresh on release.
	private int releaseDistance;
	// 0-based position of the last visible item.
	public int lastItem;

	public PicPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pic_pulldown_header, null);
		headerText = (TextView) header.findViewById(R.id.pulldown_header_text);
		headerDate = (TextView) header.findViewById(R.id.pulldown_header_date);
		headerLoading = (ProgressBar) header.findViewById(R.id.pulldown_header_loading);
		footer = inflater.inflate(R.layout.pic_pulldown_footer, null);
		// 60dp in pixels, e.g. 120 px at density 2.
		releaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Calls super directly because the override below only stores the caller's listener.
		super.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// e.g. first 6 with 4 visible gives 9; with nothing visible it becomes
				// firstVisibleItem - 1.
				lastItem = firstVisibleItem + visibleItemCount - 1;
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		});
	}

	// The caller's listener runs after lastItem is updated.
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public void setonRefreshListener(OnRefreshListener l) {
		onRefreshListener = l;
	}

	public View getView() {
		return header;
	}

	public View getFooterView() {
		return footer;
	}

	public void setLastUpdated(String text) {
		headerDate.setText(text);
	}

	/**
	 * Can also be called without a pull; the header shows the refreshing label and spinner before
	 * the listener runs.
	 */
	public void onRefresh() {
		setState(REFRESHING);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setState(IDLE);
	}

	private void setState(int s) {
		state = s;
		header.setVisibility(s == IDLE ? View.GONE : View.VISIBLE);
		headerLoading.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setText(s == RELEASE ? R.string.pull_to_refresh_release_label
				: s == REFRESHING ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_pull_label);
	}

	// A downward drag that starts with the first row at the top shows the header; released past
	// releaseDistance it refreshes.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag begun mid-list starts counting from the first move at which the list has
				// reached the top.
				if (startY < 0 && atTop()) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					float dy = ev.getY() - startY;
					// e.g. with releaseDistance 120, a 50 px drag shows PULL, a 130 px drag shows
					// RELEASE, and moving back above the start hides the header.
					setState(dy <= 0 ? IDLE : dy < releaseDistance ? PULL : RELEASE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					onRefresh();
				} else {
					setState(IDLE);
				}
				break;
			}
		}
		// Every event still reaches the grid, so it scrolls normally during a pull.
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		// The first child's top at or below the top padding means row 0 is not scrolled above it;
		// an empty grid counts as being at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}
}
