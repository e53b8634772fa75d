/*
 * Hosts four tab screens as child activities embedded in one layout: news, pictures, video and
 * more. A bottom bar switches between them. onCreate fills the theme arrays, binds views and
 * intents in setInit, paints the bar, then opens the more tab or the news tab depending on the
 * connection. clickTab starts a child through mLocalActivityManager, hands it this activity, shows
 * its decor view with showView and recolours the bar with changeBackground, which keeps
 * current_tab_int in step. The popup menu built in buildMenu toggles no-picture mode across the
 * children, clears caches, asks for an update check or exits the process.
 */
package dbw.jixi.newsclient;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CacheManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.more.More_List;
import dbw.jixi.newsclient.news.News_Detail;
import dbw.jixi.newsclient.news.News_ListGroup;
import dbw.jixi.newsclient.picture.Picture_ListGroup;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.video.Video_ListGroup;
import dbw.jixi.newsclient.video.user.view.UserCustomBaseActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Serializable so the instance itself can be stored in each child tab's intent extras in setInit.
 */
public class ChannelTab extends UserCustomBaseActivity implements Serializable {
	private static final long serialVersionUID = 1L;
	public LocalActivityManager mLocalActivityManager;
	public LinearLayout mTabHost;
	public Intent newsCenterIntent;
	public Intent videoIntent;
	public Intent pictureIntent;
	public Intent moreIntent;
	private XmlRead xr;
	private int bwut = 0;
	public Resources rss;
	/**
	 * Index 0 to 3 of the highlighted tab; it starts at 0 because onCreate paints the bar before
	 * any tab is opened.
	 */
	private int current_tab_int = 0;
	/**
	 * Decor views in the order they were first added to mTabHost; showView compares against these.
	 */
	List<View> viewList = new ArrayList<View>();
	/**
	 * Set to 1 to ask the next opening of the more tab to call meunGX; clickTab resets it to 0
	 * when it does.
	 */
	private int checkV = 0;
	int dayornight=0;
	/**
	 * Created during construction on the main thread, so runnables posted from the version-check
	 * thread run on the UI thread.
	 */
	Handler dHandler =new Handler();

	// 主题图片
	private int[] tab_background_img;
	private int[] tab_background_img_on;
	private int[] tab_background_img_off;
	private int[] tab_txt_color;
	public LinearLayout tab_Layout;
	public RelativeLayout tab_bac1;
	public RelativeLayout tab_bac2;
	public RelativeLayout tab_bac3;
	public RelativeLayout tab_bac4;
	public TextView tab1, tab2, tab3, tab4;

	/**
	 * All three branches currently assign the same resources. The on and off arrays are indexed by
	 * tab 0 to 3, and tab_txt_color uses index 0 for normal and 1 for highlighted. Must run before
	 * SetAppThemes or changeBackground, which read these arrays.
	 */
	public void Set_Themes_Parameters() {
		switch (dayornight) {
		case 0:			
			tab_background_img = new int[] { R.drawable.bottom_nav_bg,
					R.drawable.bottom_nav_bg };
			tab_background_img_off = new int[] { R.drawable.bottom_nav_news,
					R.drawable.bottom_nav_pic, R.drawable.bottom_nav_video,
					R.drawable.bottom_nav_more };
			tab_background_img_on = new int[] { R.drawable.bottom_nav_news_hover,
					R.drawable.bottom_nav_pic_hover, R.drawable.bottom_nav_video_hover,
					R.drawable.bottom_nav_more_hover };
			tab_txt_color = new int[] { R.color.channel_tab_txt,
					R.color.channel_tab_txt };
			break;
		case 1:
			tab_background_img = new int[] { R.drawable.bottom_nav_bg,
					R.drawable.bottom_nav_bg };
			tab_background_img_off = new int[] { R.drawable.bottom_nav_news,
					R.drawable.bottom_nav_pic, R.drawable.bottom_nav_video,
					R.drawable.bottom_nav_more };
			tab_background_img_on = new int[] { R.drawable.bottom_nav_news_hover,
					R.drawable.bottom_nav_pic_hover, R.drawable.bottom_nav_video_hover,
					R.drawable.bottom_nav_more_hover };
			tab_txt_color = new int[] { R.color.channel_tab_txt,
					R.color.channel_tab_txt };
			break;
		default:
			tab_background_img = new int[] { R.drawable.bottom_nav_bg,
					R.drawable.bottom_nav_bg };
			tab_background_img_off = new int[] { R.drawable.bottom_nav_news,
					R.drawable.bottom_nav_pic, R.drawable.bottom_nav_video,
					R.drawable.bottom_nav_more };
			tab_background_img_on = new int[] { R.drawable.bottom_nav_news_hover,
					R.drawable.bottom_nav_pic_hover, R.drawable.bottom_nav_video_hover,
					R.drawable.bottom_nav_more_hover };
			tab_txt_color = new int[] { R.color.channel_tab_txt,
					R.color.channel_tab_txt };
			break;
		}
	}

	/**
	 * Needs setInit to have bound the tab views first. It resets all four tabs to their off look,
	 * then reapplies the highlight to current_tab_int.
	 */
	private void SetAppThemes() {
		tab_Layout.setBackgroundResource(tab_background_img[0]);

		for (int j = 0; j < 4; j++) {
			GetTx(j).setTextColor(rss.getColor(tab_txt_color[0]));
			GetRL(j).setBackgroundResource(tab_background_img_off[j]);
		}

		GetTx(current_tab_int).setTextColor(rss.getColor(tab_txt_color[1]));
		GetRL(current_tab_int)
				.setBackgroundResource(tab_background_img_on[current_tab_int]);
	}

	/**
	 * Keeps one view per tab inside mTabHost. A view already added is shown and every other
	 * non-null one hidden, so a tab's content is added only once and is reused on
	 * later switches.
	 */
	private void showView(View view) {
		int count = viewList.size();
		boolean inList = false;
		for (int i = 0; i < count; i++) {

			if (viewList.get(i) == null
					|| viewList.get(i).equals(view)) {
				if (viewList.get(i) != null
						&& viewList.get(i).equals(view)) {
					inList = true;
					viewList.get(i).setVisibility(View.VISIBLE);
				}

			} else {
				viewList.get(i).setVisibility(View.GONE);
			}

		}

		// The new view is added to the end of viewList after the loop, so it is not hidden again.
		if (inList == false) {
			view.setVisibility(View.VISIBLE);
			mTabHost.addView(view);
			viewList.add(view);

		}

	}

	/**
	 * Maps a tab index to its background layout; any index outside 0 to 3 falls back to the first
	 * tab.
	 */
	private RelativeLayout GetRL(int tabid) {
		RelativeLayout tx;
		switch (tabid) {
		case 0:
			tx = tab_bac1;
			break;
		case 1:
			tx = tab_bac2;
			break;
		case 2:
			tx = tab_bac3;
			break;
		case 3:
			tx = tab_bac4;
			break;
		default:
			tx = tab_bac1;
			break;
		}
		return tx;

	}

	/**
	 * Same mapping as GetRL but for the tab labels, with the same fallback to the first tab.
	 */
	private TextView GetTx(int tabid) {
		TextView tx;
		switch (tabid) {
		case 0:
			tx = tab1;
			break;
		case 1:
			tx = tab2;
			break;
		case 2:
			tx = tab3;
			break;
		case 3:
			tx = tab4;
			break;
		default:
			tx = tab1;
			break;
		}
		return tx;
	}

	/**
	 * Highlights the new tab first, then turns off the old one only when it differs. Example:
	 * current_tab_int 0 and CurrentTab 2 lights tab 2, dims tab 0 and stores 2. Passing the
	 * current index just reapplies its highlight.
	 */
	private void changeBackground(int CurrentTab) {
		GetTx(CurrentTab).setTextColor(rss.getColor(tab_txt_color[1]));
		GetRL(CurrentTab).setBackgroundResource(
				tab_background_img_on[CurrentTab]);
		if (CurrentTab != current_tab_int) {
			GetTx(current_tab_int).setTextColor(
					getResources().getColor(tab_txt_color[0]));
			GetRL(current_tab_int).setBackgroundResource(
					tab_background_img_off[current_tab_int]);
			current_tab_int = CurrentTab;
		}
	}

	/**
	 * Each tab uses a fixed id, so getActivity right after startActivity returns that tab's
	 * instance, which is cast to its class. Each child gets its theme and a reference to this
	 * activity before its view is shown.
	 */
	private void clickTab(int tabind) {
		View v;
		switch (tabind) {
		case 0:
			v = mLocalActivityManager.startActivity("news_center", newsCenterIntent)
					.getDecorView();
			News_ListGroup nm = (News_ListGroup) mLocalActivityManager
					.getActivity("news_center");
			nm.SetAppThemes();
			nm.SetContent(this);
			break;
		case 1:
			v = mLocalActivityManager.startActivity("news_picture",
					pictureIntent).getDecorView();
			Picture_ListGroup pm = (Picture_ListGroup) mLocalActivityManager
					.getActivity("news_picture");
			pm.SetAppThemes();
			pm.SetContent(this);

			break;
		case 2:
			v = mLocalActivityManager.startActivity("news_video", videoIntent)
					.getDecorView();
			Video_ListGroup vm = (Video_ListGroup) mLocalActivityManager
					.getActivity("news_video");
			vm.SetAppThemes();
			vm.SetContent(this);
			break;
		case 3:
			v = mLocalActivityManager.startActivity("news_more", moreIntent)
					.getDecorView();
			More_List mm = (More_List) mLocalActivityManager
					.getActivity("news_more");
			mm.SetContent(this);
			mm.SetAppThemes();
			mm.InitCache();
			// A pending update request is consumed here, so meunGX runs once per request.
			if (checkV == 1) {
				checkV = 0;
				mm.meunGX();
			}
			break;
		// Any index other than 0 to 3 starts the news tab.
		default:
			v = mLocalActivityManager.startActivity("news_center", newsCenterIntent)
					.getDecorView();
			News_ListGroup nm1 = (News_ListGroup) mLocalActivityManager
					.getActivity("news_center");
			nm1.SetAppThemes();
			nm1.SetContent(this);
			break;
		}
		// The view is shown before the bar is recoloured; changeBackground also updates
		// current_tab_int, which the click listener uses to ignore repeat taps.
		showView(v);
		changeBackground(tabind);

	}

	/**
	 * Replaces this screen with MainActivity and slides it in from the left.
	 */
	public void returnMain() {

		Intent resultIntent = new Intent(this, MainActivity.class);
		startActivity(resultIntent);

		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Each child intent carries this activity in a bundle under its own key. Each tab bar child is
	 * tagged with its position, and the click listener reads that tag back as the tab index.
	 */
	private void setInit() {
		newsCenterIntent = new Intent(this, News_ListGroup.class);
		newsCenterIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Bundle newsbundle = new Bundle();
		newsbundle.putSerializable("HomeNewsCenterActivity",
				ChannelTab.this);
		newsCenterIntent.putExtras(newsbundle);
		tab1=(TextView)findViewById(R.id.tab_news);
		tab_bac1 = (RelativeLayout) findViewById(R.id.tab_bac_news);

		pictureIntent = new Intent(this, Picture_ListGroup.class);
		pictureIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Bundle picturebundle = new Bundle();
		picturebundle.putSerializable("PicViewListActivity",
				ChannelTab.this);
		pictureIntent.putExtras(picturebundle);
        tab2=(TextView)findViewById(R.id.tab_picture);
		tab_bac2 = (RelativeLayout) findViewById(R.id.tab_bac_picture);

		videoIntent = new Intent(this, Video_ListGroup.class);
		videoIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Bundle videobundle = new Bundle();
		videobundle.putSerializable("VideoViewListActivity",
				ChannelTab.this);
		pictureIntent.putExtras(picturebundle);
        tab3=(TextView)findViewById(R.id.tab_video);
		tab_bac3 = (RelativeLayout) findViewById(R.id.tab_bac_video);

		moreIntent = new Intent(this, More_List.class);
		moreIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		Bundle moreundle = new Bundle();
		moreundle.putSerializable("SystemSettingActivity",
				ChannelTab.this);
		moreIntent.putExtras(moreundle);
        tab4=(TextView)findViewById(R.id.tab_more);
		tab_bac4 = (RelativeLayout) findViewById(R.id.tab_bac_more);

		mLocalActivityManager = getLocalActivityManager();
		rss = getResources();
		tab_Layout = (LinearLayout) findViewById(R.id.tabs);
		mTabHost = ((LinearLayout) findViewById(R.id.tabcontent));

		// Assumes the children of the tabs layout are ordered news, picture, video, more, matching
		// indexes 0 to 3.
		for (int i = 0; i < tab_Layout.getChildCount(); i++) {
			tab_Layout.getChildAt(i).setTag(Integer.valueOf(i));
			tab_Layout.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View clickedView) {
							int clickind = Integer.valueOf(clickedView
									.getTag().toString());
							// A tap on the tab already showing does nothing.
							if (current_tab_int != clickind) {
								clickTab(clickind);
							}
						}
					});
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_tab);
		// Derives the cache folder from the files directory. Example: "/data/data/app/files"
		// becomes "/data/data/app/.dbwNewsCache".
		BaseConfig.PATH=getFilesDir().getPath().replace("/files", "")+"/.dbwNewsCache";
		// The order matters: the theme arrays must exist and setInit must bind the views before
		// SetAppThemes paints them.
		Set_Themes_Parameters();
		// Reads the settings XML; the same reader is later used to save the no-picture toggle.
		xr = new XmlRead(BaseConfig.more_set_xml);
		
		setInit();
		SetAppThemes();
		fileutil.MakeDic(BaseConfig.picDic+BaseConfig.videos_pic_Dic+BaseConfig.videos_pic_Dic_lm+"1");
		// On a connection other than Wi-Fi it suggests no-picture mode and opens the more tab.
		// Otherwise it opens news, and on Wi-Fi it checks the version off the main thread.
		if(connectionserver.isNetworkAvailable(ChannelTab.this)&&!connectionserver.isWiFi)
		{
			Toast toast= Toast.makeText(ChannelTab.this,"根据当前联网方式建议用无图模式浏览！", Toast.LENGTH_LONG);	
			toast.show();
			clickTab(3);
		}else{
			clickTab(0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (connectionserver.isNetworkAvailable(getApplicationContext())&&
							connectionserver.isWiFi) {
						CheckVersion();
					}
					
				}
			}).start();
		}

		// Built last so the menu attaches to the content view already set.
		buildMenu();

	}

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * Returns silently when there is no network, when the server answers "er", or on any
	 * exception. A non-empty remote version that differs from versionName opens the more tab in
	 * update mode.
	 */
	private void CheckVersion() {
		try {
			String versionName = getVersionName();			
			if (!connectionserver
					.isNetworkAvailable(getApplicationContext()))
				return;
			String response = connectionserver.sendPostRequest(
					getApplicationContext(), null, BaseConfig.appVersionUrl, "");
			if(response.equals("er"))return;
		   fileutil.ReadXml(response, new fileutil.XmlCallback(){
			   public void XmlStartDocument() { }
			   public void XmlStartTag(XmlPullParser parser)  {
				   if ("PlateformVersion".equals(parser.getName())) {
					   String xversion = parser.getAttributeValue("","version");
					   parser.getAttributeValue("","url");
					   // An empty version attribute is treated as no information, so nothing
					   // happens.
					   if (!xversion.equals("")) {
							if(!xversion.equals(versionName))
							dHandler.post(new Runnable(){
								public void run() {
									checkV = 1;
									clickTab(3);	
								}
								
							});								
							}
				        }
			   }
			   public void XmlEndTag() {}
			   public void XmlEndDocument() { }				   
		   });		
		} catch (Exception e1) {			
		}
		return;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Back goes to MainActivity and finishes this screen rather than only popping it; super
		// still receives the key afterwards.
		case KeyEvent.KEYCODE_BACK:
			Intent resultIntent = new Intent(this, MainActivity.class);
			startActivity(resultIntent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The video and news tabs are null-checked because they may not have been opened yet. A missing
	 * more tab ends in an exception that is swallowed.
	 */
	public void InitNopic() {
		Activity video_tv = mLocalActivityManager
				.getActivity("news_video");

		if (video_tv != null) {
			Video_ListGroup v = (Video_ListGroup) video_tv;
			v.InitNopic();

		}
		try {
			News_ListGroup nv_tv = (News_ListGroup) mLocalActivityManager
					.getActivity("news_center");
			if (nv_tv != null)
				nv_tv.InitNopic();
			More_List m_tv = (More_List) mLocalActivityManager
					.getActivity("news_more");
			// Passes the already toggled global flag so the more tab shows the same mode as the
			// other tabs.
			m_tv.SetNopic(More_GetParam.nopic);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the detail screen with the item id and act "list" extras, sliding in from the right.
	 */
	public void goDetail(int id) {

		Intent intent = new Intent();
		intent.setClass(this, News_Detail.class);
		intent.putExtra("id", id);
		intent.putExtra("act", "list");

		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	
	/**
	 * Clears More_GetParam.ifinit, then ends the whole process with System.exit rather than
	 * finishing activities.
	 */
	public void close() {
		More_GetParam.ifinit = 0;
		System.exit(0);
	}

	/**
	 * 菜单
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// 返回的是false菜单选择项无效
		return true;
	}

	/**
	 * 监听菜单打开
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
        // On the more tab the popup is not toggled. Returning false keeps the system menu from
        // opening in either case.
        if(current_tab_int != 3 )
        	ShowOrHide();
		return false;
	}

	/**
	 * Toggles the popup anchored to the bottom of ll_main; does nothing while no menu has been
	 * built.
	 */
	public void ShowOrHide() {
		if (getMenu() != null) {
			if (getMenu().isShowing()) {
				getMenu().dismiss();
			} else {
				getMenu().showAtLocation((View) findViewById(R.id.ll_main),
						Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * The order of addMenu calls gives the positions 0 to 3 that the listener's switch uses:
	 * no-picture mode, clear cache, update and exit.
	 */
	private void buildMenu() {
		bindParentView(R.id.ll_main);

		addMenu("无图模式", R.drawable.icon, 0);
		addMenu("清除缓存", R.drawable.icon, 1);
		addMenu("更新", R.drawable.icon, 2);
		addMenu("退出", R.drawable.icon, 3);
		setMenuItemListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				menuDismiss();
				switch (position) {
				case 0:
					// Flips nopic between 0 and 1 and saves it through xr, then InitNopic pushes
					// the new value to the open tabs.
					More_GetParam.setNopic(More_GetParam.nopic == 1 ? 0 : 1, xr);
					InitNopic();
					break;

				case 1:
					// Removes the app cache folder, the WebView cache folder, the app data folder
					// and both WebView databases, then returns to MainActivity.
					fileutil.deleteFolderFile(BaseConfig.PATH, false);
					File file = CacheManager.getCacheFileBaseDir();
					if (file != null) fileutil.deleteFolderFile(file.getPath(), false);
					fileutil.deleteFolderFile(getFilesDir().getPath().replace("/files", ""), false);
					deleteDatabase("webview.db");
					deleteDatabase("webviewCache.db");
					returnMain();
					Toast.makeText(ChannelTab.this, "已清除缓存！", 2000).show();
					break;

				case 2:
					// Takes the same path as a detected new version: the more tab opens and runs
					// meunGX.
					checkV = 1;
					clickTab(3);	
					break;
				case 3:
					close();
					break;
				}
			}

		});
	}
	
}
