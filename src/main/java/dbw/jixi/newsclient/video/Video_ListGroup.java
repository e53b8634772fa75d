/*
 * Shows video lists in a horizontally paged view with one page per channel, where the channels
 * come from an XML file whose result tag holds semicolon-separated LMID and LMName lists. onCreate
 * makes sure that file exists, builds the header row of channel labels, then fills a three-slot
 * ScrollLayout with the previous, current and next pages; the layout's callback asks for new edge
 * pages on each swipe and reports the new middle page. Each page's list gets a VideoHomeAdapter
 * stored in map under its channel id, filled first from a cached XML file and then by
 * GetListViewRefreshDataTask, whose Star runs in the background and whose End updates the page on
 * the UI thread. body_list, _body_list and body_list_pic are buffers shared by every page and
 * load, and ifscr is cleared when a load starts and set again in End.
 */
package dbw.jixi.newsclient.video;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.info.ChannelInfo;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.serverutils.fileutil.XmlCallback;
import dbw.jixi.newsclient.video.adapter.VideoHomeAdapter;
import dbw.jixi.newsclient.video.entity.VideoHomeEntity;
import dbw.jixi.newsclient.video.user.unitl.MD5;
import dbw.jixi.newsclient.view.PullToRefreshListView;
import dbw.jixi.newsclient.view.PullToRefreshListView.OnRefreshListener;
import dbw.jixi.newsclient.view.ScrollLayout;
import dbw.jixi.newsclient.view.ScrollLayout.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * ActivityGroup hosting the video channel pages; ctb must be set through SetContent before the
 * options menu is opened, since onMenuOpened calls it.
 */
public class Video_ListGroup extends ActivityGroup {
    public ChannelTab ctb;

    private ScrollLayout news_list_body;// body
    private LinearLayout head_txts;// head
    private HorizontalScrollView head_scroll;
    private String ZETRY = "zE-try";
    /**
     * Theme selector read by Set_Themes_Parameters; its default 0 picks the nav_bg drawables and
     * List_head_txt colors.
     */
    int dayornight = 0;
    /**
     * Channel count; set while parsing the head XML to the shorter of the id and name lists, and
     * again from head_list.size() in InitHeadTxt. Indexes at or past it become blank placeholder
     * pages.
     */
    private int head_list_length = 0;
    /**
     * Index into head_list of the page in the middle slot; the layout callback updates it through
     * SetCurrentView.
     */
    private int current_channel = 0;

    /**
     * Two-entry arrays: entry 0 styles an unselected label and entry 1 the selected one.
     */
    private int head_list_txt_background_img[];
    private int head_list_txt_color[];

    private int head_txts_width;// 头部栏控件宽度
    private int body_width;// 列表宽度
    private int containerWidth;

    /**
     * False from the start of a refresh or next-page load until End runs, so scroll paging and the
     * layout's GetScr can tell whether a load is in flight.
     */
    private boolean ifscr = false;
    public Resources rss;// 资源获取

    private List<ChannelInfo> head_list;
    /**
     * Items for the page being built, handed to its adapter; _body_list holds a background load's
     * items until End passes them to the adapter, and body_list_pic collects image file names seen
     * while parsing.
     */
    private List<VideoHomeEntity> body_list;
    private List<VideoHomeEntity> _body_list;
    private List<String> body_list_pic;
    /**
     * Adapters keyed by channel id as a string; AddFirst and AddLast remove the entry of the page
     * that leaves the window.
     */
    private HashMap<String, VideoHomeAdapter> map;

    /**
     * Channel id of the most recently built page; deleteVideoFile prunes that channel's image
     * directory.
     */
    private int lmid;
    private File cache;


    public void SetContent(ChannelTab ctb) {
        this.ctb = ctb;
    }

    /**
     * Creates or reuses one label per channel in head_txts, tagging each new one with its index so
     * the click handler can recover it. Reused children are only relabelled and restyled, so
     * calling it again keeps existing views.
     */
    public void InitHeadTxt()
    {
        head_list_length = head_list.size();
        for (int i = 0; i < head_list_length; i++) {
            ChannelInfo ci = head_list.get(i);
            View v = head_txts.getChildAt(i);
            if (v == null) {
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_head_item, null);
                v.setTag(i);
                head_txts.addView(v);
            }
            TextView tx = (TextView) v.findViewById(R.id.list_head_txt);
            tx.setText(ci.name);
            // Only the current channel gets the selected color and background; the rest get the
            // off color and no background.
            if (i == current_channel) {
                tx.setTextColor(rss.getColor(head_list_txt_color[1]));
                tx.setBackgroundResource(head_list_txt_background_img[1]);
            } else {
                tx.setTextColor(rss.getColor(head_list_txt_color[0]));
                tx.setBackgroundDrawable(null);
            }
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the channel index. Clicking the current label does nothing;
                    // otherwise the three-slot window is rebuilt around the new index and
                    // SetCurrentView moves the highlight and current_channel.
                    int ii = Integer.valueOf(v.getTag().toString());
                    if (ii != current_channel) {
                        InitBody(ii);
                        news_list_body.cb.SetCurrentView(ii);
                    }
                }
            });
        }
    }

    /**
     * Redraws every adapter still in map, so any change in how items render reaches all pages in
     * the window.
     */
    public void InitNopic() {
        int len = map.size();
        Object app[] = map.values().toArray();
        for (int i = 0; i < len; i++) {
            VideoHomeAdapter ap = (VideoHomeAdapter) app[i];
            ap.notifyDataSetChanged();
        }
    }

    /**
     * Created on the UI thread, so the file pruning posted by BuidView's worker thread runs back
     * on the UI thread; any exception it throws is swallowed.
     */
    Handler handlerOnCreatedelete = new Handler() {
        public void handleMessage(Message m) {
            try {

                deleteVideoFile((List<VideoHomeEntity>) m.obj);

            } catch (Exception e) {

            }
        }
    };

    /**
     * Deletes each file in the current channel's video image directory whose name matches none of
     * the MD5 hashes of the items' guidImg values. Example: files a and b with one item whose
     * image hashes to a leaves a and deletes b; an empty list deletes every file.
     */
    private void deleteVideoFile(List<VideoHomeEntity> body_listFile) {

        // The path depends on lmid, so that field must name the right channel when the message is
        // handled; BuidView sets it before posting.
        String strPath = BaseConfig.PATH1 + BaseConfig.picDic + BaseConfig.videos_pic_Dic + BaseConfig.videos_pic_Dic_lm + lmid;
        cache = new File(strPath);
        String[] fileNames = cache.list();
        for (int i = 0; i < fileNames.length; i++) {
            Boolean petch = false;
            int len = body_listFile.size();
            for (int j = 0; j < body_listFile.size(); j++) {

                String fileName = fileNames[i];
                String md5Name = MD5.strToMd5(body_listFile.get(j).getGuidImg());
                if (fileName.equals(md5Name)) {
                    petch = true;
                    break;
                }

            }
            if (petch == false) {
                File file = new File(strPath + "/" + fileNames[i]);
                file.delete();
            }
        }

    }

    /**
     * Parses the saved channel XML into head_list, makes an image directory for each channel, then
     * builds the header labels, which need head_list filled.
     */
    private void InitHead() {
        String xml = fileutil.GetFileContent(BaseConfig.videos_list_head_txts_xml);
        fileutil.ReadXml(xml, new XmlCallback() {
            public void XmlStartDocument() {
                head_list.clear();
            }

            public void XmlEndDocument() {
            }

            public void XmlStartTag(XmlPullParser pullParser) {
                if ("result".equals(pullParser.getName())) {
                    // LMID and LMName are parallel lists and the shorter length wins: ids 1;2;3
                    // with names A;B yield channels 1 and 2 only. Integer.valueOf throws
                    // NumberFormatException on a non-numeric id.
                    String ids[] = pullParser.getAttributeValue("", "LMID").split(";");
                    String names[] = pullParser.getAttributeValue("", "LMName").split(";");
                    head_list_length = ids.length < names.length ? ids.length : names.length;
                    for (int i = 0; i < head_list_length; i++) {
                        ChannelInfo info = new ChannelInfo(Integer.valueOf(ids[i]), names[i]);
                        head_list.add(info);
                        fileutil.MakeDic(BaseConfig.picDic + BaseConfig.videos_pic_Dic + BaseConfig.videos_pic_Dic_lm
                                + info.id);
                    }
                }
            }

            public void XmlEndTag() {
            }
        });
        InitHeadTxt();
    }

    /**
     * Rebuilds the window as slots id-1, id, id+1. A negative index becomes a blank view tagged -1
     * and one past the last channel a blank tagged -2, which SetCurrentView ignores. Example: id 0
     * with three channels gives blank(-1), page 0, page 1.
     */
    private void InitBody(int id) {
        int ids[] = new int[3];
        ids[0] = id - 1;
        ids[1] = id;
        ids[2] = id + 1;
        news_list_body.removeAllViews();
        for (int i = 0; i < 3; i++) {
            if (ids[i] < 0) {
                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.blank, null);
                v.setTag(-1);
                news_list_body.addView(v);
            } else if (ids[i] >= head_list_length) {
                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.blank, null);
                v.setTag(-2);
                news_list_body.addView(v);
            } else {
                news_list_body.addView(BuidView(ids[i]));
            }
        }
    }

    /**
     * Loads one page of channel id in the background. With pageIndex 1 it is a refresh: the
     * request passes the channel's cache file path as its last argument and the list is then
     * reread from that file; higher values parse the response text itself as the next page. Parsed
     * items go to _body_list for End.
     */
    private void BuidRefreshList(final int id) {
        new GetListViewRefreshDataTask(new AsyncTaskCallBack() {
            @Override
            public String Star() {
                String b = "";
                try {
                    // This reads the middle slot, but End updates the page of the requested
                    // channel, found by its tag.
                    PullToRefreshListView pv = (PullToRefreshListView) news_list_body.getChildAt(1).findViewById(
                            R.id.pullToRefreshListView1);
                    ChannelInfo cl = head_list.get(id);
                    // Offline, no request is made and b stays empty, so End takes the failure
                    // branch; pageIndex 1 becomes 0, 0 becomes 2, and other values are left as
                    // they are.
                    if (connectionserver.isNetworkAvailable(getApplicationContext())) {
                        if (cl.pageIndex == 1) {
                            b = connectionserver.sendPostRequest(
                                    getApplicationContext(),
                                    null,
                                    BaseConfig.videos_BodyListUrl + "/" + cl.id + "/" + cl.pageIndex,
                                    BaseConfig.videos_list_body_newslist_xml.replace("{0}", cl.id + ""));
                            // Reset so the reread fills body_list_pic with only the fresh list's
                            // image names, which End passes to DeleteDicAllFiles.
                            body_list_pic.clear();
                            // The string "er" marks a failed request, and nothing is parsed for
                            // it.
                            if (!b.equals("er"))
                            {
                                SetBodyList(cl.id, "", 2);
                            }
                        } else {
                            b = connectionserver.sendPostRequest(getApplicationContext(), null,
                                    BaseConfig.videos_BodyListUrl + "/" + cl.id + "/" + cl.pageIndex, "");
                            if (!b.equals("er"))
                            {
                                SetBodyList(cl.id, b, 2);
                            }
                        }
                    } else {
                        if (cl.pageIndex == 1) {
                            cl.pageIndex = 0;
                        } else if (cl.pageIndex == 0) {
                            cl.pageIndex = 2;
                        }
                    }
                } catch (Exception e) {
                }
                // An exception leaves b as it was; an empty or "er" result makes End take the
                // failure branch.
                return b;
            }

            @Override
            public void End(String result) {
                ChannelInfo cl = head_list.get(id);
                // BuidView tags each page with its channel index. A page that has left the window
                // while the task ran gets no update.
                View v = news_list_body.findViewWithTag(id);
                if (v == null) {
                    body_list.clear();
                    _body_list.clear();
                    ifscr = true;
                    return;
                }
                PullToRefreshListView pv = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView1);
                // Any non-empty result other than "er" counts as success, even if parsing added no
                // items, in which case AddItem receives an empty list.
                if (!result.equals("") && !result.equals("er")) {
                    VideoHomeAdapter ap = map.get(cl.id + "");
                    // A refresh clears the old items and passes the fresh image names to
                    // DeleteDicAllFiles only when the load produced items, so an empty refresh
                    // keeps what was shown.
                    if (cl.pageIndex == 1) {
                        // Restores the loading footer that an earlier last-page check may have
                        // removed, so paging works again after a refresh.
                        if (pv.getFooterViewsCount() == 0) {
                            pv.ReFooter();
                        }
                        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
                        RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.RelativeLayout2);
                        if (_body_list.size() > 0) {
                            rl.setVisibility(View.GONE);
                            r2.setVisibility(View.GONE);
                            pv.setVisibility(View.VISIBLE);
                            ap.ClearItem();
                            fileutil.DeleteDicAllFiles(BaseConfig.news_pic_Dic + "/" + cl.id, body_list_pic);
                            body_list_pic.clear();
                        }
                    }
                    ap.AddItem(_body_list);
                    ap.notifyDataSetChanged();
                    if (cl.pageIndex == 1) {
                        cl.time = String.valueOf(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()));
                        pv.setLastUpdated("更新于" + cl.time);
                        pv.onRefreshComplete();
                        // Fewer items than pageSize × pageIndex means the first page came back
                        // short, so there is nothing more and the footer goes; if pageSize were
                        // 10, seven items would remove it.
                        if (ap.getCount() < More_GetParam.pageSize * cl.pageIndex) {
                            if (pv.getFooterViewsCount() > 0) {
                                pv.removeFooterView(pv.getFooterView());
                            }
                        }
                        pv.setSelection(1);
                    }
                    // pageIndex now names the next page to fetch, which the scroll listener uses
                    // to decide whether to load more.
                    cl.pageIndex++;
                } else {
                    // The refresh spinner is stopped only for a refresh; the footer is removed in
                    // every failure, so scrolling stops loading until a refresh brings it back.
                    if (cl.pageIndex <= 1) {
                        pv.onRefreshComplete();
                    }
                    if (pv.getFooterViewsCount() > 0) {
                        pv.removeFooterView(pv.getFooterView());
                    }
                    RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
                    RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.RelativeLayout2);
                    // A list already on screen stays; otherwise the error web view replaces the
                    // loading layout.
                    if (pv.getVisibility() == View.VISIBLE) {
                        rl.setVisibility(View.GONE);
                        r2.setVisibility(View.GONE);
                        pv.setVisibility(View.VISIBLE);
                    } else {
                        rl.setVisibility(View.GONE);
                        r2.setVisibility(View.VISIBLE);
                        pv.setVisibility(View.GONE);
                    }
                }
                // Reached on every path but the early return above, which does the same, so the
                // next load never starts with leftover items or a stuck ifscr.
                body_list.clear();
                _body_list.clear();
                ifscr = true;
            }
        }).execute();
    }

    /**
     * Inflates a page tagged with its channel index, resets pageIndex to 1, fills the shared
     * body_list from the cached XML when one exists, and wires refresh, scroll-paging and
     * item-click handlers. The adapter is built over body_list and stored in map under the channel
     * id, replacing any earlier one.
     */
    private View BuidView(int id) {

        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.news_list_body, null);
        v.setTag(id);
        final int cii = id;
        final ChannelInfo cl = head_list.get(id);
        cl.pageIndex = 1;
        final int cid = cl.id;
        fileutil.MakeDic(BaseConfig.news_pic_Dic + "/" + cl.id);
        final PullToRefreshListView pv = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView1);
        pv.setLastUpdated("更新于" + cl.time);
        body_list.clear();
        // With a cached file, body_list_pic is rebuilt from it and passed to DeleteDicAllFiles for
        // this channel's news_pic_Dic directory.
        if (fileutil.IsExitXml(BaseConfig.videos_list_body_newslist_xml.replace("{0}", cid + ""))) {
            body_list_pic.clear();
            SetBodyList(cid, "", 1);
            fileutil.DeleteDicAllFiles(BaseConfig.news_pic_Dic + "/" + cl.id, body_list_pic);
            body_list_pic.clear();
        }
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
        RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.RelativeLayout2);
        BuidWebView((WebView) r2.findViewById(R.id.webView1));
        // With no cached items the loading layout shows and both the list and the error view stay
        // hidden until a load finishes.
        if (body_list.size() == 0) {
            rl.setVisibility(View.VISIBLE);
            r2.setVisibility(View.GONE);
            pv.setVisibility(View.GONE);
        }
        pv.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh restarts paging at page 1 for this channel.
                head_list.get(cii).pageIndex = 1;
                ifscr = false;
                BuidRefreshList(cii);
            }
        });
        // The footer also marks that more pages exist: onScrollStateChanged returns at once when
        // it is absent.
        pv.addFooterView(BuidFooter());
        // Replaced by the item-click listener set after the adapter.
        pv.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            }
        });
        pv.setOnScrollListener(new OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A missing footer means there are no more pages, and ifscr is false while a load
                // is running, so the scroll is ignored.
                if (pv.getFooterViewsCount() == 0 || !ifscr) {
                    return;
                }
                ChannelInfo cl = head_list.get(cii);
                VideoHomeAdapter ap = map.get(cl.id + "");
                int itemsLastIndex = ap.getCount();
                int lastIndex = pv.lastItem;
                // Once scrolling stops at or past the last item, the next page loads only if every
                // earlier page was full. Example with pageSize 10 and pageIndex 3: 20 items loads
                // page 3, while 15 items drops the footer instead.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (pv.lastItem >= itemsLastIndex) {
                        if (itemsLastIndex >= More_GetParam.pageSize * (cl.pageIndex - 1)) {
                            ifscr = false;
                            BuidRefreshList(cii);
                        } else {
                            if (pv.getFooterViewsCount() > 0) {
                                pv.removeFooterView(pv.getFooterView());
                            }
                        }
                    }
                }
            }
        });
        lmid = cid;
        VideoHomeAdapter na = new VideoHomeAdapter(getApplicationContext(), body_list, body_width,
                containerWidth, cid);
        map.put(cid + "", na);
        pv.setAdapter(na);
        // Opens the player for the tapped row, passing the id text shown in its textViewVideoID
        // view; any exception is swallowed.
        pv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    TextView tv_id = (TextView) view.findViewById(R.id.textViewVideoID);
                    Intent intent = new Intent(Video_ListGroup.this, VideoPlayActivity.class);
                    intent.putExtra("videoNewId", "" + tv_id.getText());
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                }
            }
        });
        // The worker only posts body_list to the handler, so the pruning is queued behind the
        // current UI-thread work, such as the rest of InitBody.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handlerOnCreatedelete.sendMessage(handlerOnCreatedelete.obtainMessage(23, body_list));
            }
        }).start();
        // A channel refreshed before whose list is shorter than one page has no more to load, so
        // the footer is dropped; pageIndex was set to 1 above.
        if (cl.isRefresh == 1 && cl.pageIndex == 1 && na.getCount() < More_GetParam.pageSize) {
            if (pv.getFooterViewsCount() > 0) {
                pv.removeFooterView(pv.getFooterView());
            }
        }
        return v;
    }

    /**
     * number 1 fills body_list for a page being built and any other value fills _body_list for a
     * background load; the target list is cleared when the document starts.
     */
    private XmlCallback BuidXmlCallBack(final int cid, final int number) {
        return new XmlCallback() {
            public void XmlStartDocument() {
                if (number == 1) {
                    body_list.clear();
                } else {
                    _body_list.clear();
                }
            }

            public void XmlEndDocument() {
            }

            public void XmlStartTag(XmlPullParser pullParser) {
                // Each videoNews tag becomes one entity. A missing or non-numeric newsID,
                // viewCount or discussCount, or a missing picUrl, throws before the add, and the
                // catch skips only that tag.
                boolean isVideoNews = "videoNews".equals(pullParser.getName());
                try {
                    if (isVideoNews) {
                        VideoHomeEntity ni = new VideoHomeEntity();
                        ni.setId(Integer.valueOf(pullParser.getAttributeValue("", "newsID")));
                        ni.setTitle(pullParser.getAttributeValue("", "title"));
                        ni.setGuidImg(pullParser.getAttributeValue("", "picUrl"));
                        ni.setTime(pullParser.getAttributeValue("", "time"));
                        ni.setPingFenCount(pullParser.getAttributeValue("", "pingFenCount"));
                        ni.setViewCount(Integer.valueOf(pullParser.getAttributeValue("", "viewCount")));
                        ni.setDiscussCount(Integer.valueOf(pullParser.getAttributeValue("", "discussCount")));
                        ni.setMovieTime(pullParser.getAttributeValue("", "movieTime"));
                        ni.setChannelID(cid);
                        // The image file name is the part of picUrl after the last slash: a URL
                        // ending in /img/abc.jpg gives abc.jpg.
                        body_list_pic.add(ni.guidImg.substring(ni.guidImg.lastIndexOf("/") + 1));
                        if (number == 1) {
                            body_list.add(ni);
                        } else {
                            _body_list.add(ni);
                        }
                    }
                } catch (Exception e) {
                }
            }

            public void XmlEndTag() {
            }
        };
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Opening the menu toggles the ChannelTab instead; returning false stops the menu itself from
     * opening.
     */
    public boolean onMenuOpened(int featureId, Menu menu) {
        ctb.ShowOrHide();
        return false;
    } // 控制分类visible gone

    /**
     * Builds the loading footer: a spinner beside a loading text, centered in an outer layout.
     */
    private View BuidFooter() {
        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        searchLayout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        searchLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        searchLayout.setGravity(Gravity.CENTER);

        LinearLayout loadingLayout = new LinearLayout(this);
        loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingLayout.setGravity(Gravity.CENTER);
        return loadingLayout;
    }

    /**
     * Empty content means read the channel's cached XML file; anything else is parsed as
     * downloaded XML.
     */
    private void SetBodyList(int cid, String content, int number) {
        if (content.equals(""))
        {
            fileutil.ReadXml(fileutil.GetFileContent(BaseConfig.videos_list_body_newslist_xml.replace("{0}", cid + "")),
                    BuidXmlCallBack(cid, number));
        } else// from internet
        {
            fileutil.ReadXml(content, BuidXmlCallBack(cid, number));
        }
    }

    /**
     * The order matters: the head XML must exist before InitHead reads it, the theme arrays and
     * rss must be set before InitHeadTxt styles labels, and the lists and map must exist before
     * InitHead and InitBody fill them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        fileutil.MakeDic(BaseConfig.xmlDic);
        if (!fileutil.IsExitXml(BaseConfig.videos_list_head_txts_xml)) {
            fileutil.CopyAssetsFile(this, BaseConfig.videos_list_head_txts_xml_assets_name, BaseConfig.videos_list_head_txts_xml);
        }
        containerWidth = getWindowManager().getDefaultDisplay().getWidth();
        Set_Themes_Parameters();
        rss = getResources();
        head_txts = (LinearLayout) findViewById(R.id.news_head_scroll_layout);
        head_scroll = (HorizontalScrollView) findViewById(R.id.news_head_scroll);
        head_txts_width = getWindowManager().getDefaultDisplay().getWidth();// 得到屏幕宽度
        body_width = head_txts_width - 20;
        news_list_body = (ScrollLayout) findViewById(R.id.news_list_body);
        head_list = new ArrayList<ChannelInfo>();
        body_list = new ArrayList<VideoHomeEntity>();
        _body_list = new ArrayList<VideoHomeEntity>();
        body_list_pic = new ArrayList<String>();
        map = new HashMap<String, VideoHomeAdapter>();
        InitHead();
        InitBody(current_channel);

        // ScrollLayout asks AddFirst or AddLast for a new edge page on a swipe and calls
        // SetCurrentView with the middle page's tag.
        news_list_body.SetCallBack(new Callback() {
            public View AddFirst() {
                View v = null;
                // Building current_channel-2 means this runs while current_channel still names the
                // old middle page; the page at current_channel+1 leaves the window, so its adapter
                // is dropped. Example: current 3 builds page 1 and drops channel 4's adapter.
                if ((current_channel - 2) < 0) {
                    v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.blank, null);
                    v.setTag(-1);
                } else {
                    if ((current_channel + 1) < head_list_length) {
                        ChannelInfo cl = head_list.get(current_channel + 1);
                        map.remove(cl.id + "");
                    }
                    v = BuidView(current_channel - 2);
                }
                return v;
            }

            public View AddLast() {
                View v = null;
                // Mirror of AddFirst: past the last channel a blank tagged -2 is returned;
                // otherwise page current_channel+2 is built and the adapter of current_channel-1
                // is dropped.
                if ((current_channel + 2) > (head_list_length - 1)) {
                    v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.blank, null);
                    v.setTag(-2);
                } else {
                    if ((current_channel - 1) >= 0) {
                        ChannelInfo cl = head_list.get(current_channel - 1);
                        map.remove(cl.id + "");
                    }
                    v = BuidView(current_channel + 2);
                }
                return v;
            }

            public void SetCurrentView(int index) {
                // Blank placeholders tagged -1 or -2 change nothing.
                if (index == -1 || index == -2)// add blank view
                {
                    ;
                } else if (index != -1 && index != -2) {
                    ChannelInfo ci = head_list.get(index);
                    // A channel never refreshed, or whose adapter holds fewer than 3 items, gets
                    // its middle-slot list refreshed after a 200 ms delay, and is marked as
                    // refreshed.
                    if (ci.isRefresh == 0
                            || (map.get(ci.id + "").getCount() < 3))// if need refresh begin
                    {
                        ci.isRefresh = 1;
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            public void run() {
                                PullToRefreshListView pv = (PullToRefreshListView) news_list_body.getChildAt(1).findViewById(
                                        R.id.pullToRefreshListView1);
                                pv.onRefresh();
                                handler.removeCallbacks(this);
                            }
                        };
                        handler.postDelayed(runnable, 200);
                    }// if need refresh end
                    if (index != current_channel)
                    {
                        TextView tx1 = (TextView) head_txts.getChildAt(current_channel).findViewById(R.id.list_head_txt);// before
                        tx1.setBackgroundDrawable(null);
                        tx1.setTextColor(rss.getColor(head_list_txt_color[0]));
                        View v2 = head_txts.getChildAt(index);
                        TextView tx2 = (TextView) v2.findViewById(R.id.list_head_txt);// now
                        tx2.setBackgroundResource(head_list_txt_background_img[1]);
                        tx2.setTextColor(rss.getColor(head_list_txt_color[1]));
                        // Keeps the selected label in view, treating every label as the same
                        // width: its left edge is width × index. If that lies left of the scroll
                        // position it scrolls there; if the label plus one more would pass the
                        // right edge it scrolls right by two labels. Example: width 100, screen
                        // 480, scrollX 0, index 4 gives 400, and 480 < 600, so it scrolls to 200.
                        int x = head_scroll.getScrollX();
                        int length = (v2.getWidth() * index);
                        if (length < x) {
                            head_scroll.scrollTo(length, 0);
                        } else {
                            if ((head_txts_width + x) < (v2.getWidth() * 2 + length))
                            {
                                head_scroll.scrollTo(x + (v2.getWidth() * 2), 0);
                            }
                        }
                        current_channel = index;
                    }
                }
            }

            public int GetViewSize() {
                return head_list_length;
            }

            // GetFirst and GetLast tell the layout whether the current page is the first or last
            // channel.
            public boolean GetFirst() {
                return (current_channel == 0 ? true : false);
            }

            public boolean GetLast() {
                return (current_channel == (head_list_length - 1) ? true : false);
            }

            // True once the last load has finished, letting the layout see that no load is in
            // flight.
            @Override
            public boolean GetScr() {
                return ifscr;
            }
        });
    }

    public void SetAppThemes() {
    }

    public void Set_Themes_Parameters() {
        // 0 and any value other than 1 share the same drawables and colors.
        switch (dayornight) {
            case 0:
                head_list_txt_background_img = new int[]{R.drawable.nav_bg, R.drawable.nav_bg_hover};
                head_list_txt_color = new int[]{R.color.List_head_txt_off, R.color.List_head_txt_on};
                break;
            case 1:
                head_list_txt_background_img = new int[]{0, 1};
                head_list_txt_color = new int[]{0, 1};
                break;
            default:
                head_list_txt_background_img = new int[]{R.drawable.nav_bg, R.drawable.nav_bg_hover};
                head_list_txt_color = new int[]{R.color.List_head_txt_off, R.color.List_head_txt_on};
                break;
        }
    }

    /**
     * Exposed to the error page as the JavaScript object demo. Its methods are called off the UI
     * thread, so view changes are posted to jsHandler.
     */
    public class JavaScriptInterface {
        public void refresh() {
            // Acts on the middle slot, the page on screen: shows the loading layout, hides the
            // list and error view, then starts a refresh.
            View v = news_list_body.getChildAt(1);
            final PullToRefreshListView pv = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView1);
            final RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
            final RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.RelativeLayout2);
            jsHandler.post(new Runnable() {
                public void run() {
                    rl.setVisibility(View.VISIBLE);
                    r2.setVisibility(View.GONE);
                    pv.setVisibility(View.GONE);
                    pv.onRefresh();
                }
            });
        }

        /**
         * Opens the system wireless settings screen through the UI thread.
         */
        public void gotoSet() {
            jsHandler.post(new Runnable() {
                public void run() {
                    OpenNet();
                }
            });
        }
    }

    /**
     * Sets up each page's error view with JavaScript on, no zoom and the demo bridge, and loads
     * the bundled error.html.
     */
    private void BuidWebView(WebView wv) {
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setSupportZoom(false);
        wv.addJavascriptInterface(new JavaScriptInterface(), "demo");
        wv.loadUrl("file:///android_asset/error.html");
    }

    /**
     * Created during activity construction on the UI thread, so its posts run there.
     */
    private Handler jsHandler = new Handler();

    public void OpenNet() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * doInBackground runs the callback's Star on a background thread; onPostExecute hands its
     * result to End on the UI thread.
     */
    public class GetListViewRefreshDataTask extends AsyncTask<Void, Void, String> {
        AsyncTaskCallBack atcb;

        public GetListViewRefreshDataTask(AsyncTaskCallBack _atcb) {
            atcb = _atcb;
        }

        protected String doInBackground(Void... params) {
            return atcb.Star();
        }

        protected void onPostExecute(String result) {// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
            atcb.End(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Star does the work and returns the raw result; End receives that result on the UI thread.
     */
    public interface AsyncTaskCallBack {
        String Star();

        void End(String result);
    }
}
