/*
 * Shows picture news as a row of channel tabs above a swipeable body that holds three grid pages
 * at a time: the previous, current and next channel. onCreate reads the channel list into
 * head_list, builds the tabs and the three pages, then gives ScrollLayout a callback that builds
 * pages on swipes and moves the tab highlight. Each page first shows items parsed from its
 * channel's cached XML. A pull-to-refresh or a scroll to the end runs BuidRefreshList, which
 * fetches a page off the UI thread and merges it into that channel's adapter. The lists body_list,
 * _body_list and body_list_pic and the field pv are shared by every page build and load, and the
 * code reads the current page as child 1 of news_list_body.
 */
package dbw.jixi.newsclient.picture;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.info.ChannelInfo;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.picture.PicPullToRefreshGridView.OnRefreshListener;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.serverutils.fileutil.XmlCallback;
import dbw.jixi.newsclient.view.ScrollLayout;
import dbw.jixi.newsclient.view.ScrollLayout.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Picture_ListGroup extends ActivityGroup {
	/**
	 * Theme selector read by Set_Themes_Parameters; 0 and any value other than 1 pick the same tab
	 * drawables and colors.
	 */
	int dayornight = 0;

	private LinearLayout head_txts;// 顶部id的栏目布局
	private HorizontalScrollView head_scroll;// 顶部id可滚动控制

	/**
	 * Screen width in pixels, used as the visible width of the tab row when SetCurrentView decides
	 * whether to scroll it.
	 */
	private int head_txts_width;

	/**
	 * Set through SetContent; onMenuOpened calls it, so it must be set before the menu key is
	 * used.
	 */
	public ChannelTab ctb;

	public Resources rss;

	private ScrollLayout news_list_body;

	/**
	 * Channels in tab order; a channel's index here is also its tab index and its page tag.
	 */
	private List<ChannelInfo> head_list;// 顶部ID栏目集合
	/**
	 * Index 1 is the selected tab's background; unselected tabs get no background, so index 0 is
	 * not read in this class.
	 */
	private int[] head_list_txt_background_img;
	/**
	 * Index 0 colors unselected tab text, index 1 the selected tab.
	 */
	private int[] head_list_txt_color;
	/**
	 * body_width is the screen width less 20 pixels and is passed to every PicMainAdapter.
	 */
	private int width, body_width;
	/**
	 * One adapter per built channel page, keyed by the channel id as a string.
	 */
	private HashMap<String, PicMainAdapter> map;
	/**
	 * Number of channels; InitBody and the callbacks treat indexes at or past it as out of range.
	 */
	private int head_list_length = 0;

	/**
	 * Index in head_list of the highlighted channel; only SetCurrentView changes it.
	 */
	private int current_channel = 0;

	/**
	 * Filled by parses with number 1, from a channel's cached XML while its page is built.
	 */
	private List<PicMainUtil> body_list;
	/**
	 * Filled by parses with number 2, from a fresh load; End appends it to the adapter and then
	 * clears both lists.
	 */
	private List<PicMainUtil> _body_list;
	/**
	 * File names, the part of each picUrl after its last slash, collected while parsing and handed
	 * to DeleteDicAllFiles with the channel's image folder.
	 */
	private List<String> body_list_pic;
	private PicPullToRefreshGridView pv;
	private PicMainAdapter adapter;
	private PicMainUtil pu;

	/**
	 * Splits a background job in two: Star runs off the UI thread and returns a result string, End
	 * receives that string on the UI thread.
	 */
	public interface AsyncTaskCallBack {
		String Star();

		void End(String result);
	}

	public void SetContent(ChannelTab ctb) {
		this.ctb = ctb;
	}

	/**
	 * Runs the callback's Star in doInBackground and End in onPostExecute, so End may touch views.
	 */
	public class GetListViewRefreshDataTask extends
			AsyncTask<Void, Void, String> {

		AsyncTaskCallBack atcb;

		public GetListViewRefreshDataTask(AsyncTaskCallBack _atcb) {
			atcb = _atcb;
		}

		@Override
		protected String doInBackground(Void... params) {
			return atcb.Star();
		}

		@Override
		protected void onPostExecute(String result) {
			atcb.End(result);
			super.onPostExecute(result);
		}
	}

	/**
	 * Fills the tab row from head_list, reusing a tab view already at the same position and
	 * inflating one otherwise, so it can run again after head_list changes. Each new tab is tagged
	 * with its index, which the click handler reads back; the tab at current_channel gets the
	 * selected color and background.
	 */
	public void InitHeadTxt() {
		head_list_length = head_list.size();
		for (int i = 0; i < head_list_length; i++) {
			ChannelInfo ci = head_list.get(i);
			View v = head_txts.getChildAt(i);
			if (v == null) {
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.list_head_item, null);
				v.setTag(i);
				head_txts.addView(v);
			}
			TextView tx = (TextView) v.findViewById(R.id.list_head_txt);
			tx.setText(ci.name);
			if (i == current_channel) {
				tx.setTextColor(rss.getColor(head_list_txt_color[1]));
				tx.setBackgroundResource(head_list_txt_background_img[1]);
			} else {
				tx.setTextColor(rss.getColor(head_list_txt_color[0]));
				tx.setBackgroundDrawable(null);
			}
			v.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the already selected channel does nothing; otherwise the body is
					// rebuilt around the new index before SetCurrentView updates the header and
					// current_channel. Like a swipe, a tap waits until no load is running (ifscr),
					// since a running load fills the same lists and the page shown at index 1.
					int ii = Integer.valueOf(v.getTag().toString());
					if (ii != current_channel && ifscr) {
						InitBody(ii);
						news_list_body.cb.SetCurrentView(ii);
					}
				}

			});
		}
	}

	/**
	 * Reads the channel list from the header XML, which onCreate copies from assets when missing:
	 * a result element whose LMID and LMName attributes hold semicolon-separated ids and names
	 * paired by position. When the counts differ the shorter wins, e.g. ids 3;5;9 with names A;B
	 * give two channels.
	 */
	private void InitHead() {
		fileutil.ReadXml(
				fileutil.GetFileContent(BaseConfig.pictures_list_head_txts_xml),
				new XmlCallback() {

					@Override
					public void XmlStartDocument() {
						head_list.clear();
					}

					@Override
					public void XmlStartTag(XmlPullParser pullParser) {
						if (("result").equals(pullParser.getName())) {
							String[] ids = pullParser.getAttributeValue("",
									"LMID").split(";");
							String[] names = pullParser.getAttributeValue("",
									"LMName").split(";");
							head_list_length = ids.length < names.length ? ids.length
									: names.length;
							for (int i = 0; i < head_list_length; i++) {
								head_list.add(new ChannelInfo(Integer
										.valueOf(ids[i]), names[i]));
							}
						}
					}

					@Override
					public void XmlEndTag() {

					}

					@Override
					public void XmlEndDocument() {

					}

				});
		InitHeadTxt();
	}

	/**
	 * Replaces the body with pages for indexes id - 1, id and id + 1, so the page for id sits at
	 * child 1. An index below zero becomes a blank tagged -1 and one past the end a blank tagged
	 * -2, e.g. id 0 with one channel gives blank -1, page 0, blank -2.
	 */
	private void InitBody(int id) {
		int[] ids = new int[] { id - 1, id, id + 1 };
		news_list_body.removeAllViews();
		for (int i = 0; i < 3; i++) {
			if (ids[i] < 0) {
				View v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.blank, null);
				v.setTag(-1);
				news_list_body.addView(v);
			} else if (ids[i] >= head_list_length) {
				View v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.blank, null);
				v.setTag(-2);
				news_list_body.addView(v);
			} else
				news_list_body.addView(BuidView(ids[i]));
		}
	}

	/**
	 * Loads one page of channel id's items: Star runs in the background and End updates the page
	 * at child 1 on the UI thread. cl.pageIndex is the page to fetch, and 1 means a refresh that
	 * replaces the adapter's items. Callers set ifscr false first; End sets it back to true.
	 */
	private void BuidRefreshList(final int id) {
		new GetListViewRefreshDataTask(new AsyncTaskCallBack() {

			@Override
			public String Star() {
				body_list.clear();
				String b = "";
				try {
					View v = news_list_body.getChildAt(1);
					pv = (PicPullToRefreshGridView) v
							.findViewById(R.id.pic_gridview);
					ChannelInfo cl = head_list.get(id);

					// For page 1 the fourth argument is the channel's cached XML path and the
					// items are then parsed from that path, not from the reply; later pages are
					// parsed straight from the reply. A reply equal to er is not parsed.
					if (connectionserver.isNetworkAvailable(getApplicationContext())) {
						if (cl.pageIndex == 1) {
							b = connectionserver.sendPostRequest(
									getApplicationContext(),
									null,
									BaseConfig.pictures_BodyListUrl + "/"
											+ cl.id + "/" + cl.pageIndex,
									BaseConfig.pictures_list_body_newslist_xml
											.replace("{0}", "" + cl.id));
							body_list_pic.clear();
							if (!b.equals("er")) {
								SetBodyList(cl.id, "", 2);
							}
						} else {
							b = connectionserver.sendPostRequest(
									getApplicationContext(), null,
									BaseConfig.pictures_BodyListUrl + "/"
											+ cl.id + "/" + cl.pageIndex, "");
							if (!b.equals("er"))
								SetBodyList(cl.id, b, 2);
						}
					} else {
						// Offline, a page-1 request drops pageIndex to 0, so End, which gets an
						// empty result, still finishes the pull-to-refresh; a request made at 0
						// moves it to 2.
						if (cl.pageIndex == 1)
							cl.pageIndex = 0;
						else if (cl.pageIndex == 0)
							cl.pageIndex = 2;
					}
				} catch (Exception ex) {

				}
				// Stays empty when offline or when an exception is thrown before the request
				// returns; End treats empty and er alike.
				return b;
			}

			@Override
			public void End(String result) {
				ChannelInfo cl = head_list.get(id);
				View v = news_list_body.getChildAt(1);
				PicPullToRefreshGridView pv = (PicPullToRefreshGridView) v
						.findViewById(R.id.pic_gridview);
				RelativeLayout linear_more = (RelativeLayout) v
						.findViewById(R.id.Pic_RelativeLayout3);
				RelativeLayout rl = (RelativeLayout) v
						.findViewById(R.id.RelativeLayout1);
				RelativeLayout r2 = (RelativeLayout) v
						.findViewById(R.id.RelativeLayout2);

				// Success path: new items are appended to the channel's adapter, found in map by
				// channel id.
				if (!result.equals("") && !result.equals("er")) {
					PicMainAdapter ap = map.get(cl.id + "");
					if (cl.pageIndex == 1) {
						if (pv.getFooterView().getVisibility() == View.GONE) {
							pv.getFooterView().setVisibility(View.VISIBLE);
						}
						// Nothing is cleared when the refresh returned no items, so the old ones
						// stay on screen.
						if (_body_list.size() > 0) {
							ap.ClearItem();
							rl.setVisibility(View.GONE);
							r2.setVisibility(View.GONE);
							linear_more.setVisibility(View.VISIBLE);
							fileutil
									.DeleteDicAllFiles(
											BaseConfig.picDic
													+ BaseConfig.pictures_pic_Dic
													+ BaseConfig.pictures_pic_Dic_lm
													+ "/" + cl.id,
											body_list_pic);
							body_list_pic.clear();
						}
					}
					ap.AddItem(_body_list);
					ap.notifyDataSetChanged();
					// After a first page the time is stamped and the footer hidden when the
					// adapter holds less than one page, e.g. were the page size 20, 12 items hide
					// it.
					if (cl.pageIndex == 1) {
						cl.time = (String) DateFormat.format(
								"yyyy-MM-dd kk:mm:ss", System
										.currentTimeMillis());
						pv
								.setLastUpdated("更新于" +cl.time );
						pv.onRefreshComplete();
						if (ap.getCount() < More_GetParam.pageSize
								* (cl.pageIndex)) {
							if (pv.getFooterView().getVisibility() == View.VISIBLE) {
								pv.getFooterView().setVisibility(View.GONE);
							}
						}
						pv.setSelection(1);
					}
					// pageIndex now names the next page to fetch, so after a refresh a scroll load
					// asks for page 2.
					cl.pageIndex++;
				} else {
					// A failed page 1 ends the pull-to-refresh: 0 when offline, 1 when the request
					// failed.
					if (cl.pageIndex <= 1)
						pv.onRefreshComplete();
					if (pv.getFooterView().getVisibility() == View.VISIBLE) {
						pv.getFooterView().setVisibility(View.GONE);
					}
					// Content already on screen stays; otherwise the error page replaces the
					// loading layout.
					if (linear_more.getVisibility() == View.VISIBLE) {
						rl.setVisibility(View.GONE);
						r2.setVisibility(View.GONE);
						linear_more.setVisibility(View.VISIBLE);
					} else {
						rl.setVisibility(View.GONE);
						r2.setVisibility(View.VISIBLE);
						linear_more.setVisibility(View.GONE);
					}
				}
				// Runs on both paths, so the next load starts from empty lists and taps and
				// load-more are allowed again.
				body_list.clear();
				_body_list.clear();
				ifscr = true;
			}
		}).execute();
	}

	/**
	 * Created with the activity on the UI thread; the JavaScript bridge, called on another thread,
	 * posts its view work here.
	 */
	private Handler jsHandler = new Handler();

	/**
	 * Sets up a page's error WebView with JavaScript on and zoom off, adds the bridge and loads
	 * the bundled error.html asset.
	 */
	private void BuidWebView(WebView wv) {
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		ws.setSupportZoom(false);
		wv.addJavascriptInterface(new JavaScriptInterface(), "demo");
		wv.loadUrl("file:///android_asset/error.html");
	}

	// Exposed to the error page as "demo"
	public class JavaScriptInterface {
		/**
		 * Looks up the current page's views, then on the UI thread shows the loading layout, hides
		 * the error and content layouts and starts the grid's refresh.
		 */
		public void refresh() {
			View v = news_list_body.getChildAt(1);

			final PicPullToRefreshGridView pv = (PicPullToRefreshGridView) v
					.findViewById(R.id.pic_gridview);
			final RelativeLayout rl = (RelativeLayout) v
					.findViewById(R.id.RelativeLayout1);
			final RelativeLayout r2 = (RelativeLayout) v
					.findViewById(R.id.RelativeLayout2);
			final RelativeLayout r3 = (RelativeLayout) v
					.findViewById(R.id.Pic_RelativeLayout3);
			jsHandler.post(new Runnable() {

				@Override
				public void run() {
					rl.setVisibility(View.VISIBLE);
					r2.setVisibility(View.GONE);
					r3.setVisibility(View.GONE);
					pv.onRefresh();
				}

			});
		}

		/**
		 * Posts OpenNet to the UI thread.
		 */
		public void gotoSet() {
			jsHandler.post(new Runnable() {

				@Override
				public void run() {
					OpenNet();
				}

			});
		}
	}

	/**
	 * Posts OpenNet through jsHandler, as the bridge's gotoSet does.
	 */
	public void gotoSet() {
		jsHandler.post(new Runnable() {

			@Override
			public void run() {
				OpenNet();
			}

		});
	}

	/**
	 * Inflates the grid page for channel index id, tagged with that index. It resets the channel
	 * to page 1, fills body_list from the cached XML when one exists, creates a fresh adapter
	 * stored in map, and wires refresh, item taps and scroll-to-load. It also points pv, lmid and
	 * adapter at this page, so those fields describe the last page built. It ends at pageIndex 2,
	 * the cached items standing for page 1.
	 */
	private View BuidView(final int id) {
		View v = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.pic_main, null);
		v.setTag(id);
		final int cii = id;
		ChannelInfo cl = head_list.get(id);
		cl.pageIndex = 1;
		final int cid = cl.id;
		pv = (PicPullToRefreshGridView) v.findViewById(R.id.pic_gridview);
		pv
				.setLastUpdated("更新于" +cl.time );
		pv.onRefreshComplete();
		body_list.clear();
		final RelativeLayout linear_more = (RelativeLayout) v
				.findViewById(R.id.Pic_RelativeLayout3);
		LinearLayout pic_head = (LinearLayout) v.findViewById(R.id.pic_head);

		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		// The grid's header and footer views are placed into this page's own header and footer
		// holders.
		pic_head.addView(pv.getView(), p);
		LinearLayout pic_foot = (LinearLayout) v.findViewById(R.id.linear_more);
		pic_foot.addView(pv.getFooterView());
		pic_foot.setVisibility(View.VISIBLE);
		pic_head.setVisibility(View.VISIBLE);
		// Cached items go into body_list and the image folder is handed their file names; the name
		// list is then cleared so later parses start empty.
		if (fileutil
				.IsExitXml(BaseConfig.pictures_list_body_newslist_xml.replace(
						"{0}", cid + ""))) {
			body_list_pic.clear();
			SetBodyList(cid, "", 1);
			fileutil.DeleteDicAllFiles(BaseConfig.picDic
					+ BaseConfig.pictures_pic_Dic
					+ BaseConfig.pictures_pic_Dic_lm + "/" + cl.id,
					body_list_pic);
			body_list_pic.clear();
		}

		final RelativeLayout rl = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout1);
		final RelativeLayout r2 = (RelativeLayout) v
				.findViewById(R.id.RelativeLayout2);
		WebView wv = (WebView) r2.findViewById(R.id.Pic_webView1);
		BuidWebView(wv);

		// With no cached items the loading layout shows while the error page and the content
		// layout stay hidden.
		if (body_list.size() == 0) {
			rl.setVisibility(View.VISIBLE);
			r2.setVisibility(View.GONE);
			linear_more.setVisibility(View.GONE);
		}

		// A pull-to-refresh always restarts at page 1 and marks a load as running.
		pv.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				ChannelInfo cl = head_list.get(cii);
				cl.pageIndex = 1;
				ifscr = false;
				BuidRefreshList(cii);
			}
		});
		// Makes sure the channel's image folder exists before the adapter, which gets the same
		// channel id, is created.
		lmid = cid;
		fileutil.MakeDic(BaseConfig.picDic + BaseConfig.pictures_pic_Dic
				+ BaseConfig.pictures_pic_Dic_lm + "/" + lmid);
		adapter = new PicMainAdapter(getApplicationContext(), body_list,
				body_width, lmid);
		map.put(cid + "", adapter);
		pv.setAdapter(adapter);
		pv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is found by current_channel at tap time; the item's id, picCount and
				// discussCount go to PicImageActivity as strings under PicNewId, index and count.
				ChannelInfo cl = head_list.get(current_channel);
				PicMainAdapter p = map.get(cl.id + "");
				PicMainUtil pu = (PicMainUtil) p.getItem(position);
				Intent intent = new Intent(Picture_ListGroup.this,
						PicImageActivity.class);
				String PicNewId = String.valueOf(pu.id);
				String index = String.valueOf(pu.count);
				String count = String.valueOf(pu.textcount);
				Bundle bundle = new Bundle();
				bundle.putString("PicNewId", PicNewId);
				bundle.putString("index", index);
				bundle.putString("count", count);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		pv.setOnScrollListener(new OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView v, int s) {
				// This page's own grid; the pv field points to the last grid built or refreshed.
				PicPullToRefreshGridView pv = (PicPullToRefreshGridView) v;
				if (pv.getFooterView().getVisibility() == View.GONE) {
					return;
				}
				// While a load runs (ifscr false), settling again does not start a second one.
				if (!ifscr) {
					return;
				}
				ChannelInfo cl = head_list.get(cii);
				PicMainAdapter ap = map.get(cl.id + "");
				int totalNum = ap.getCount();
				int lastItem = pv.lastItem + 1;// +1指的是footview

				// 如果当前screen的最后一个元素的index == 总的数目，则表明index溢出，需要加载更多。
				if (s == SCROLL_STATE_IDLE && lastItem >= totalNum) {
					// Loads only if every page fetched so far was full, e.g. were the page size
					// 20, at pageIndex 3 it needs 40 items; 37 means the last page was short, so
					// the footer is hidden instead.
					if (totalNum >= More_GetParam.pageSize * (cl.pageIndex - 1)) {
						ifscr = false;
						BuidRefreshList(cii);
					} else {
						if (pv.getFooterView().getVisibility() == View.VISIBLE) {
							pv.getFooterView().setVisibility(View.GONE);
						}
					}
				}
			}
		});
		// A channel already refreshed whose first page holds less than one page of items shows no
		// footer, so scrolling to the end fetches nothing.
		if (cl.isRefresh == 1 && cl.pageIndex == 1
				&& adapter.getCount() < More_GetParam.pageSize) {
			if (pv.getFooterView().getVisibility() == View.VISIBLE) {
				pv.getFooterView().setVisibility(View.GONE);
			}
		}
		cl.pageIndex = 2;
		return v;
	}

	/**
	 * Builds the parser callback for a channel's list: number 1 fills body_list, any other number
	 * _body_list, each emptied first. Each picNews element becomes one PicMainUtil; if a numeric
	 * attribute fails to parse the element is skipped, and its file name is not recorded, since
	 * that happens after the numbers are read.
	 */
	private XmlCallback BuidXmlCallBack(final int cid, final int number) {
		return new XmlCallback() {

			@Override
			public void XmlStartDocument() {
				if (number == 1) {
					body_list.clear();
				} else {
					_body_list.clear();
				}
			}

			@Override
			public void XmlStartTag(XmlPullParser pullParser) {
				boolean equals = "picNews".equals(pullParser.getName());
				try {
					if (equals) {
						PicMainUtil PMU = new PicMainUtil();
						PMU.setTextcount(pullParser
								.getAttributeValue("", "discussCount"));
						PMU.setTitle(pullParser.getAttributeValue("", "title"));
						PMU.setViewCount(Integer.valueOf(pullParser
								.getAttributeValue("", "viewCount")));
						PMU.setId(Integer.valueOf(pullParser.getAttributeValue(
								"", "newsID")));
						PMU.setGuidImg(pullParser.getAttributeValue("",
								"picUrl"));
						PMU.setCount(Integer.valueOf(pullParser
								.getAttributeValue("", "picCount")));
						body_list_pic.add(PMU.guidImg.substring(
								PMU.guidImg.lastIndexOf("/") + 1));
						if (number == 1) {
							body_list.add(PMU);
						} else {
							_body_list.add(PMU);
						}
					}
				} catch (Exception ex) {
				}
			}

			@Override
			public void XmlEndTag() {

			}

			@Override
			public void XmlEndDocument() {

			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Uses the menu key to call ShowOrHide on ctb.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		ctb.ShowOrHide();
		return false;
	}

	/**
	 * Public and static, set at the end of onCreate; not read in this class.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * False while a load runs and at start; only End sets it true. The tab click, scroll-to-load
	 * and ScrollLayout's GetScr read it.
	 */
	private boolean ifscr = false;

	/**
	 * Channel id of the last page BuidView built.
	 */
	public int lmid;

	/**
	 * Parses a channel's items: empty content reads the channel's cached XML file, other content
	 * is parsed as given; number picks the target list as in BuidXmlCallBack.
	 */
	private void SetBodyList(int cid, String content, int number) {
		if (content.equals("")) {
			fileutil.ReadXml(fileutil.GetFileContent(
					BaseConfig.pictures_list_body_newslist_xml.replace("{0}",
							cid + "")), BuidXmlCallBack(cid, number));
		} else {
			fileutil.ReadXml(content, BuidXmlCallBack(cid, number));
		}
	}

	/**
	 * The header XML must exist before InitHead reads it, so it is copied from assets when
	 * missing; theme arrays and rss must be set before InitHeadTxt uses them, and the lists and
	 * map before InitHead and InitBody.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		fileutil.MakeDic(BaseConfig.xmlDic);
		if (!fileutil.IsExitXml(BaseConfig.pictures_list_head_txts_xml)) {
			fileutil.CopyAssetsFile(Picture_ListGroup.this,
					BaseConfig.pictures_list_head_txts_xml_assets_name,
					BaseConfig.pictures_list_head_txts_xml);
		}

		Set_Themes_Parameters();

		rss = this.getResources();

		head_txts = (LinearLayout) findViewById(R.id.news_head_scroll_layout);
		head_scroll = (HorizontalScrollView) findViewById(R.id.news_head_scroll);
		head_txts_width = this.getWindowManager().getDefaultDisplay().getWidth();
		body_width = head_txts_width - 20;
		news_list_body = (ScrollLayout) findViewById(R.id.news_list_body);
		head_list = new ArrayList<ChannelInfo>();
		body_list = new ArrayList<PicMainUtil>();
		_body_list = new ArrayList<PicMainUtil>();
		body_list_pic = new ArrayList<String>();

		width = this.getWindowManager().getDefaultDisplay().getWidth();
		map = new HashMap<String, PicMainAdapter>();
		InitHead();
		InitBody(current_channel);
		news_list_body.SetCallBack(new Callback() {

			// Builds the page entering before the window, index current_channel - 2, or a blank
			// tagged -1 below zero, and drops the map entry of channel current_channel + 1; e.g.
			// at 3 it builds page 1 and drops channel 4's adapter.
			@Override
			public View AddFirst() {
				View v;
				if (current_channel - 2 < 0) {
					v = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.blank, null);
					v.setTag(-1);
				} else {
					if (current_channel + 1 < head_list_length) {
						ChannelInfo cl = head_list.get(current_channel + 1);
						map.remove(cl.id + "");
					}
					v = BuidView(current_channel - 2);

				}
				return v;
			}

			@Override
			public View AddLast() {
				View v;
				if (current_channel + 2 > head_list_length - 1) {
					v = LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.blank, null);
					v.setTag(-2);
				} else {
					if (current_channel - 1 >= 0) {
						ChannelInfo cl = head_list.get(current_channel - 1);
						map.remove(cl.id + "");
					}
					v = BuidView(current_channel + 2);
				}
				return v;

			}

			// GetFirst and GetLast report whether current_channel is at either end of head_list.
			@Override
			public boolean GetFirst() {
				return current_channel == 0;
			}

			@Override
			public boolean GetLast() {
				return current_channel == head_list_length - 1;
			}

			// Takes the index of the page now in the middle; blank tags -1 and -2 are ignored. A
			// channel that was never refreshed or whose adapter holds fewer than 3 items is
			// refreshed 200 ms later through the middle page's grid. Then the highlight moves to
			// the new tab and the tab row scrolls.
			@Override
			public void SetCurrentView(final int index) {
				if (index == -1 || index == -2)
					return;
				final int cii = index;
				ChannelInfo ci = head_list.get(index);

				if (ci.isRefresh == 0
						|| (map.get(ci.id + "").getCount() < 3)) {
					ci.isRefresh = 1;
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						public void run() {
							PicPullToRefreshGridView pv = (PicPullToRefreshGridView) news_list_body
									.getChildAt(1).findViewById(
											R.id.pic_gridview);
							pv.onRefresh();
							handler.removeCallbacks(this);
						}
					};
					handler.postDelayed(runnable, 200);
				}
				if (cii != current_channel) {
					TextView tx1 = (TextView) head_txts.getChildAt(
							current_channel).findViewById(R.id.list_head_txt);
					tx1.setBackgroundDrawable(null);
					tx1
							.setTextColor(rss
									.getColor(head_list_txt_color[0]));

					View v2 = head_txts.getChildAt(cii);
					TextView tx2 = (TextView) v2
							.findViewById(R.id.list_head_txt);
					tx2.setBackgroundResource(head_list_txt_background_img[1]);
					tx2.setTextColor(rss.getColor(head_list_txt_color[1]));
					// Assumes equal tab widths, so length is the new tab's left edge. Left of
					// view, the row scrolls to it; if the next tab's right edge is past the
					// visible width it moves right two tabs, e.g. 100-pixel tabs, 480-pixel
					// screen, scroll 0, index 4: 480 < 600, scroll to 200.
					int x = head_scroll.getScrollX();
					int length = v2.getWidth() * cii;
					if (length < x) {
						head_scroll.scrollTo(length, 0);
					} else if (head_txts_width + x < v2.getWidth() * 2 + length) {
						head_scroll.scrollTo(v2.getWidth() * 2 + x, 0);
					}
					current_channel = cii;
				}

			}

			// Number of channels, which is the number of real pages.
			@Override
			public int GetViewSize() {

				return head_list_length;
			}

			@Override
			public boolean GetScr() {

				return ifscr;
			}

		});
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	public void SetAppThemes() {
	}

	/**
	 * Opens the system wireless settings screen.
	 */
	public void OpenNet() {
		this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * Chooses tab drawables and colors from dayornight; onCreate calls it before the tabs are
	 * built.
	 */
	public void Set_Themes_Parameters() {
		switch (dayornight) {
		case 0:
			head_list_txt_background_img = new int[] { R.drawable.nav_bg,
					R.drawable.nav_bg_hover };
			head_list_txt_color = new int[] { R.color.List_head_txt_off,
					R.color.List_head_txt_on };
			break;
		case 1:
			head_list_txt_background_img = new int[] { 0, 1 };
			head_list_txt_color = new int[] { 0, 1 };
			break;

		default:
			head_list_txt_background_img = new int[] { R.drawable.nav_bg,
					R.drawable.nav_bg_hover };
			head_list_txt_color = new int[] { R.color.List_head_txt_off,
					R.color.List_head_txt_on };
			break;
		}
	}
	
}
