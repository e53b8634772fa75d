package dbw.jixi.newsclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dbw.jixi.newsclient.R;

/**
 * ListView with a pull-to-refresh header at position 0 (hidden by showing item 1). Pulling the
 * header fully into view and letting go, or tapping it, refreshes. firstItem and lastItem follow the
 * scroll (flat positions, header included) while the caller's own OnScrollListener still gets the
 * events. The loading footer is kept so it can be put back after removal (ReFooter).
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	public int firstItem=0;
	public int lastItem=0;
	private OnScrollListener onScrollListener;
	private OnRefreshListener onRefreshListener;
	private View header,footer;
	private TextView text,updated;
	private ProgressBar progress;
	private boolean refreshing=false;
	private boolean release=false;
	private float downY;

	public interface OnRefreshListener{
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header=LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		text=(TextView)header.findViewById(R.id.pull_to_refresh_text);
		updated=(TextView)header.findViewById(R.id.pull_to_refresh_updated_at);
		progress=(ProgressBar)header.findViewById(R.id.pull_to_refresh_progress);
		header.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!refreshing)onRefresh();
			}
		});
		// Not selectable as a list item, so a tap goes to the header's own click listener.
		addHeaderView(header,null,false);
		// The list listens to itself; the caller's listener is held by the override below and gets
		// every event forwarded.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Position 1 is the first adapter row, so the header is hidden after each new adapter.
		setSelection(1);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Does not call super, so the list's own scroll tracking stays attached.
		onScrollListener=l;
	}

	public void setOnRefreshListener(OnRefreshListener l){
		onRefreshListener=l;
	}

	public void setLastUpdated(CharSequence lastUpdated){
		updated.setText(lastUpdated);
		// null hides the updated line instead of showing it empty.
		updated.setVisibility(lastUpdated==null?View.GONE:View.VISIBLE);
	}

	public void onRefresh(){
		// refreshing blocks header taps and the release handling until onRefreshComplete.
		refreshing=true;
		release=false;
		text.setText(R.string.pull_to_refresh_refreshing_label);
		progress.setVisibility(View.VISIBLE);
		if(onRefreshListener!=null)onRefreshListener.onRefresh();
	}

	public void onRefreshComplete(){
		refreshing=false;
		text.setText(R.string.pull_to_refresh_tap_label);
		progress.setVisibility(View.GONE);
		// Hides the header only if it is still at the top, so a user who has scrolled away stays
		// put.
		if(getFirstVisiblePosition()==0)setSelection(1);
	}

	@Override
	public void addFooterView(View v) {
		footer=v;
		// Only the last footer added is remembered for ReFooter.
		super.addFooterView(v,null,false);
	}

	public View getFooterView(){
		return footer;
	}

	public void ReFooter(){
		// Puts the kept footer back only when the list has none, so it is not added twice here.
		if(footer!=null&&getFooterViewsCount()==0)super.addFooterView(footer,null,false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN)downY=ev.getY();
		// Only a pull (a downward drag) with the whole header shown refreshes; otherwise a
		// partly shown header is hidden again.
		if(ev.getAction()==MotionEvent.ACTION_UP&&!refreshing&&getFirstVisiblePosition()==0){
			// The drag must also exceed the header height; a 60 px header needs more than 60 px
			// downward from the touch point.
			if(release&&ev.getY()-downY>header.getHeight())onRefresh();
			else setSelection(1);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItem=firstVisibleItem;
		// Flat position including the header; first 0 with 8 visible gives 7.
		lastItem=firstVisibleItem+visibleItemCount-1;
		// The header counts as fully shown when it is at position 0 with its top not above the
		// list.
		boolean r=firstVisibleItem==0&&header.getTop()>=0;
		// The label is set only when it changes: setText asks for a new layout, which scrolls again.
		if(!refreshing&&r!=release){
			release=r;
			text.setText(release?R.string.pull_to_refresh_release_label:R.string.pull_to_refresh_pull_label);
		}
		if(onScrollListener!=null)onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(onScrollListener!=null)onScrollListener.onScrollStateChanged(view, scrollState);
	}
}
