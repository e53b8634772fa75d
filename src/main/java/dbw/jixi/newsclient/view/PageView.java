/*
 * Horizontal pager that places its children side by side, each measured exactly to the pager's
 * size, and shows one at a time by scrolling. A horizontal drag past the touch slop is taken from
 * the children and moves the content with the finger. On release it goes to the next or previous
 * page if the drag covered more than a quarter of the width, else back to the current one. A
 * Scroller that computeScroll drives animates the move.
 */
package dbw.jixi.newsclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向翻页视图: 每个子视图占一屏宽, 左右滑动翻页, 子视图保留点击.
 */
public class PageView extends ViewGroup {

	private Scroller scroller;
	private int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;
	private int curPage = 0;

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// Child i sits at x = i*w, so page i shows when scrollX = i*w; e.g. width 480 puts
			// child 2 at 960..1440.
			c.layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Puts the current page back in view after every layout, e.g. when a resize changes w.
		scrollTo(curPage * w, 0);
	}

	private void snapToPage(int page) {
		// Clamps to 0..childCount-1 so a swipe past either end returns to the edge page; the
		// duration is |dx| ms, e.g. 240 px takes 240 ms.
		curPage = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = curPage * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - downX;
			if (dx < -getWidth() / 4) snapToPage(curPage + 1);
			else if (dx > getWidth() / 4) snapToPage(curPage - 1);
			else snapToPage(curPage);
			dragging = false;
			break;
		}
		return true;
	}
}
