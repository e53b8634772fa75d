package dbw.jixi.newsclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager of three full-width pages; child 1 is the page shown. A swipe drops the page on
 * the far side, asks the callback for a new one (AddLast / AddFirst) and then tells it the tag of
 * the new child 1 (SetCurrentView).
 */
public class ScrollLayout extends ViewGroup {
	public Callback cb;
	private Scroller scroller;
	private VelocityTracker vt;
	private int touchSlop;
	private float downX,downY,lastX;
	private boolean dragging=false;
	private int moveTo=0;

	public interface Callback{
		View AddFirst();
		View AddLast();
		boolean GetFirst();
		boolean GetLast();
		void SetCurrentView(int index);
		int GetViewSize();
		boolean GetScr();
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller=new Scroller(context);
		touchSlop=ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// No list loads its first page itself, so the page shown at start is announced here once.
	public void SetCallBack(Callback cb){
		this.cb=cb;
		// Each child's tag must be an Integer, since it is unboxed for SetCurrentView.
		if(getChildCount()>1)cb.SetCurrentView((Integer)getChildAt(1).getTag());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w=MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h=MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for(int i=0;i<getChildCount();i++)getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w=r-l;
		for(int i=0;i<getChildCount();i++)getChildAt(i).layout(i*w, 0, (i+1)*w, b-t);
		// Re-centres on child 1 only while idle, so a layout pass does not jump a drag or a
		// running page turn.
		if(!dragging&&moveTo==0)scrollTo(w, 0);
	}

	private boolean canMove(int dir){
		if(cb==null||!cb.GetScr())return false;
		return dir>0?!cb.GetLast():!cb.GetFirst();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			downX=lastX=ev.getX();
			downY=ev.getY();
			dragging=false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx=Math.abs(ev.getX()-downX);
			// Taken only for a mostly horizontal move past the slop and not during a page turn, so
			// vertical scrolling in a page still works.
			if(dx>touchSlop&&dx>Math.abs(ev.getY()-downY)&&moveTo==0){
				dragging=true;
				lastX=ev.getX();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(vt==null)vt=VelocityTracker.obtain();
		vt.addMovement(ev);
		int w=getWidth();
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastX=ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if(moveTo!=0)break;
			dragging=true;
			int x=getScrollX()+(int)(lastX-ev.getX());
			lastX=ev.getX();
			// A side the callback refuses is pinned at the centre; the result is then clamped to
			// 0..2w.
			if(x>w&&!canMove(1))x=w;
			if(x<w&&!canMove(-1))x=w;
			scrollTo(Math.max(0, Math.min(2*w, x)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(!dragging)break;
			// Velocity is in px per second; a fling faster than 600 turns the page even under half
			// a width.
			vt.computeCurrentVelocity(1000);
			float v=vt.getXVelocity();
			int off=getScrollX()-w;
			// off is the distance from the centre; width 480 and scrollX 750 gives 270, over 240,
			// so the next page is taken.
			if((off>w/2||v<-600)&&off>0&&canMove(1))moveTo=1;
			else if((off<-w/2||v>600)&&off<0&&canMove(-1))moveTo=-1;
			// Ends at w*(1+moveTo), that is 0, w or 2w, after 300 ms.
			scroller.startScroll(getScrollX(), 0, w+moveTo*w-getScrollX(), 0, 300);
			dragging=false;
			vt.recycle();
			vt=null;
			// Driven by step rather than computeScroll, so swap runs once the animation ends.
			postOnAnimation(step);
			break;
		}
		return true;
	}

	// Moves the pages frame by frame; at the end of a page turn the window is moved on.
	private Runnable step=new Runnable(){
		@Override
		public void run() {
			if(scroller.computeScrollOffset()){
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
			else if(moveTo!=0)swap(moveTo);
		}
	};

	// Replaces the page that left the window, re-centres on child 1 and reports it.
	private void swap(int dir){
		if(dir>0){
			removeViewAt(0);
			addView(cb.AddLast());
		}
		else{
			removeViewAt(2);
			addView(cb.AddFirst(),0);
		}
		// moveTo is cleared before re-centring so onLayout and new drags work again.
		moveTo=0;
		scrollTo(getWidth(), 0);
		cb.SetCurrentView((Integer)getChildAt(1).getTag());
	}
}
