/*
 * Shows a two-tab screen inside an ActivityGroup: the first tab runs LoginActivity and the second
 * runs ZhuceActivity, each as a child activity embedded through the local activity manager. After
 * the tabs are added, and again on every tab change, updateTabStyle restyles all tab titles so
 * that only the current tab gets a highlighted background and black text. The static fields
 * tabView, index and bundle are shared with the child activities. ZhuceActivity writes user data
 * into bundle, sets index and switches tabs through tabView, so onCreate must have run before a
 * child touches them.
 */
package dbw.jixi.newsclient.user;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import dbw.jixi.newsclient.R;

public class UserMainActivity extends ActivityGroup {
	static TabHost tabView;
	static int index = 0;
	private TextView text;
	private View[] btns;
	private LinearLayout lay;
	private boolean zhuxiao;
	static Bundle bundle = new Bundle();
	private View view;
	private PopupWindow mPopupWindow;

	public static final String isAuto = "isAutoLogin";

	private ImageView image;
	public static final String SETTING_Infos = "login";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_main);

		tabView = (TabHost) findViewById(android.R.id.tabhost);

		image = (ImageView) findViewById(R.id.shezhi_btn);
		lay = (LinearLayout) findViewById(R.id.tabhead);
		image.setOnClickListener(ShezhiListener);

		// The overload that takes the local activity manager is what allows tabs whose content is
		// an Intent to start their activities inside this group.
		tabView.setup();
		tabView.setup(this.getLocalActivityManager());

		Intent customerInfoIntent = new Intent(this, LoginActivity.class);
		tabView.addTab(tabView
				.newTabSpec(getResources().getString(R.string.btnLogin))
				.setIndicator("登录").setContent(customerInfoIntent));

		Intent nearlyOrderIntent = new Intent(this, ZhuceActivity.class);
		tabView.addTab(tabView
				.newTabSpec(getResources().getString(R.string.btnZhuce))
				.setIndicator("注册").setContent(nearlyOrderIntent));

		// The change listener fires only when the tab changes, so the initial look has to be
		// applied once here.
		updateTabStyle(tabView);

		tabView.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {

				updateTabStyle(tabView);
			}

		});
	}

	private View.OnClickListener ShezhiListener = new View.OnClickListener() {

		public void onClick(View v) {

			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int state_heght = frame.top;
			int headerBottom = lay.getBottom() + state_heght;
			int eighthWidth = getWindowManager().getDefaultDisplay().getWidth() / 8;

		}
	};

	/***
	 * 在右上角弹出窗口
	 ***/
	private void showPopupWindow(View view, int x, int y) {
		// A popup that is already showing is left as it is, so repeated calls do not show it
		// again.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, x, y);

		}

	}

	private void updateTabStyle(TabHost mTabHost) {

		TabWidget tabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// Each indicator is cast to RelativeLayout and its title's params to
			// RelativeLayout.LayoutParams, which relies on the indicator layout having a
			// RelativeLayout root with the title as a direct child.
			RelativeLayout tabView = (RelativeLayout) mTabHost.getTabWidget()
					.getChildAt(i);
			TextView text = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);

			text.setTextSize(20);

			LayoutParams param = text.getLayoutParams();
			RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) param;
			param1.width = LayoutParams.MATCH_PARENT;
			param1.height = LayoutParams.MATCH_PARENT;
			text.setLayoutParams(param1);
			text.setGravity(Gravity.CENTER);
			// Only the tab whose index matches getCurrentTab is highlighted; every other tab is
			// reset, so styles never pile up across changes.
			if (mTabHost.getCurrentTab() == i) {

				tabView.setBackgroundResource(R.drawable.nav_hoverbg);
				text.setTextColor(this.getResources().getColorStateList(
						android.R.color.black));
			} else {

				// Resource id 0 clears the background rather than pointing at a drawable.
				tabView.setBackgroundResource(0);

				text.setTextColor(this.getResources().getColorStateList(
						android.R.color.darker_gray));
			}
		}

	}
}
