/*
 * Shows the comment list for one news item in a pageable, pull-to-refresh list under a row of
 * channel tabs. onCreate splits the "Comment" extra into a type flag, a news id and optional video
 * data, builds the tabs from an XML file, and fills a three-slot ScrollLayout whose middle child
 * is always the visible channel. Each channel page gets a Comment_adapter kept in map by channel
 * id. BuidRefreshList fetches a page off the UI thread and parses it into _body_list, and
 * ChannelInfo.pageIndex tells refresh, load-more and failure apart. The ifscr flag stops
 * overlapping requests, and leaving the screen returns the video data to the caller.
 */
package dbw.jixi.newsclient.comment;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.comment.entity.Comment_Entity;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.info.ChannelInfo;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.view.PullToRefreshListView;
import dbw.jixi.newsclient.view.ScrollLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Comment_XxActivity extends ActivityGroup {
    private HorizontalScrollView head_scroll;
    private LinearLayout head_txts;
    private ScrollLayout news_list_body;
    private List<ChannelInfo> head_list;
    /**
     * Filled by the XML callback only when number is 1; BuidView clears it and hands it to each
     * new Comment_adapter.
     */
    private List<Comment_Entity> body_list;
   
    /**
     * Scratch list for one fetched page (number 2); End appends it to the adapter and then clears
     * it.
     */
    private List<Comment_Entity> _body_list;
    /**
     * Passed with the channel's picture folder to DeleteDicAllFiles; it is cleared around each
     * refresh.
     */
    private List<String> body_list_pic;
    /**
     * Adapters keyed by channel id as a string; entries for pages that leave the three-slot window
     * are removed in AddFirst/AddLast.
     */
    private HashMap<String, Comment_adapter> map;
    public ChannelTab ctb;
    public Resources rss;
    private int head_txts_width, body_width;
    int dayornight = 0;//0白天 1黑夜
    private int head_list_length = 0;//上方头部按钮长度
    private int current_channel = 0;//当前所在频道
    /**
     * Index 0 is the unselected tab style, index 1 the selected one.
     */
    private int[] head_list_txt_background_img, head_list_txt_color;
    /**
     * False while a page request is running, true once End has run; ScrollLayout reads it through
     * GetScr.
     */
    private boolean ifscr = false;
    private Intent intentpl;
    private Handler jsHandler=new Handler();
    /**
     * Second ";_;" field of the "Comment" extra, used in every request path.
     */
    private String plNewsId;
    
    public String jd="";//视频评论返回数据
    /**
     * Set when the first "Comment" field is "1"; videoFinish then returns jd to the caller.
     */
    private boolean isVideo=false;
    
    /**
     * Indexed by channel id, so channel 0 requests e.g. "/getDiscussList/123/2" for news id 123,
     * page 2.
     */
    private String[] plUrl = {"/getDiscussList/", ""};
    
    public void SetContent(ChannelTab ctb) {
    
      this.ctb = ctb;
    }
    
    /**
     * Reuses an existing tab view at each position and inflates only the missing ones; the tag
     * holds the position so the click handler knows which channel was tapped.
     */
    public void InitHeadTxt() {
      head_list_length = head_list.size();
      for (int i = 0; i < head_list_length; i++) {
        final ChannelInfo ci = head_list.get(i);
        View v = head_txts.getChildAt(i);
        if (v == null) {
          v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_head_item, null);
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
        v.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The tag was set to the integer position when the tab was inflated.
            int ii = Integer.valueOf(v.getTag().toString());
            if (ii != current_channel) {
              // Rebuilds the three slots around the tapped channel first, so SetCurrentView then
              // finds that channel in the middle slot.
              InitBody(ii);
              news_list_body.cb.SetCurrentView(ii);
            }
          }
        });
      }
    }
    
    /**
     * Reads the tab XML file; the start of the document empties head_list, and each "result" tag
     * appends the same fixed latest-comments channel (id 0) and makes its picture folder, so the
     * tabs are drawn only after parsing.
     */
    private void InitHead() {
      fileutil.ReadXml(fileutil.GetFileContent(BaseConfig.comment_list_head_txts_xml), new fileutil.XmlCallback() {
        public void XmlStartTag(XmlPullParser pullParser) {
          if ("result".equals(pullParser.getName())) {
            String[] ids = new String[] { "0"};
            String[] names = new String[] { "\u6700\u65b0\u8bc4\u8bba"};//最新评论
            for (int i = 0; i < ids.length; i++) {
              ChannelInfo info = new ChannelInfo(Integer.valueOf(ids[i]), names[i]);
              head_list.add(info);
              fileutil.MakeDic(BaseConfig.comment_pic_Dic + "/" + info.id);
            }
          }
        }
        
        public void XmlEndTag() {
        }
        
        public void XmlStartDocument() {
          head_list.clear();
        }
        
        public void XmlEndDocument() {
        }
        
      });
      InitHeadTxt();
    }
    
    /**
     * Slot 0 is id-1, slot 1 is id and slot 2 is id+1; out-of-range slots get a blank view tagged
     * -1 (before the first) or -2 (past the last). With one channel and id 0 this gives [blank -1,
     * page 0, blank -2], which is why other code reads getChildAt(1).
     */
    private void InitBody(int id) {
      int[] ids = new int[] { id - 1, id, id + 1 };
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
     * Star runs on the worker thread and End on the UI thread. pageIndex 1 means a refresh, above
     * 1 means load that page, and 0 marks a failed refresh.
     */
    private void BuidRefreshList(final int id) {
      new GetListViewRefreshDataTask(new AsyncTaskCallBack() {
        public String Star() {
          String b = "";
          try {
            PullToRefreshListView pv = (PullToRefreshListView) news_list_body.getChildAt(1).findViewById(R.id.pullToRefreshListView1);
            ChannelInfo cl = head_list.get(id);
            if (connectionserver.isNetworkAvailable(getApplicationContext())) {
              if (cl.pageIndex == 1) {
                // The first page passes the channel's XML file path to sendPostRequest; End later
                // parses that file instead of the returned string.
                b = connectionserver.sendPostRequest(getApplicationContext(),null, plUrl[cl.id]+plNewsId+"/"+cl.pageIndex,BaseConfig.comment_list_body_newslist_xml.replace("{0}", cl.id + ""));
                // The literal "er" is how sendPostRequest reports a failed request. On failure
                // pageIndex goes back to 0 so that End() treats the call as a refresh and closes
                // the pull header. The page is parsed in End(), on the UI thread, which owns the
                // lists it fills.
                if (b.equals("er")) {
                  cl.pageIndex = 0;//状态回到refresh
                }
              } else {
                b = connectionserver.sendPostRequest(getApplicationContext(),null, plUrl[cl.id]+plNewsId+"/"+cl.pageIndex,"");
                if (b.equals("er")) {
                  cl.pageIndex = 0;//状态回到refresh
                }
              }
            } else {
              // Without network b stays "", so End takes the failure branch; a refresh is turned
              // into 0 so that branch closes the pull header.
              if (cl.pageIndex == 1) {
                cl.pageIndex = 0;//无网络回到refresh状态
              } else if (cl.pageIndex == 0) {
                cl.pageIndex = 2;
              }
            }
          } catch (Exception e) {}
          return b;
        }
        
        public void End(String b) {
          final ChannelInfo cl = head_list.get(id);
          final View v = news_list_body.getChildAt(1);
          final PullToRefreshListView pv = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView1);
          // Success path: only a non-empty answer other than "er" is parsed.
          if (!b.equals("") && !b.equals("er")) {
            final Comment_adapter ap = map.get(cl.id + "");
            // Page 1 is parsed from the cached file and later pages from b; number 2 sends the
            // entries into _body_list.
            if (cl.pageIndex == 1) {
              body_list_pic.clear();
              SetBodyList(cl.id, "", 2);
            } else {
              SetBodyList(cl.id, b, 2);
            }
            // On refresh the footer is restored if an earlier short page removed it, and the
            // adapter is emptied so the new first page replaces the old rows.
            if (cl.pageIndex == 1) {
              //刷新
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
                fileutil.DeleteDicAllFiles(BaseConfig.comment_pic_Dic + "/" + cl.id, body_list_pic);
                body_list_pic.clear();
              }
              // An empty first page hides the list and shows a view that opens the comment
              // composer when tapped.
              if (_body_list.size() == 0) {
                RelativeLayout r3 = (RelativeLayout) v.findViewById(R.id.relativeLayout312354);
                rl.setVisibility(View.GONE);
                r2.setVisibility(View.GONE);
                pv.setVisibility(View.GONE);
                r3.setVisibility(View.VISIBLE);
                r3.setOnClickListener(new EtComment());
                ap.ClearItem();
                fileutil.DeleteDicAllFiles(BaseConfig.comment_pic_Dic + "/" + cl.id, body_list_pic);
                body_list_pic.clear();
              }
            }
            // Appends the parsed page; after a refresh the adapter was cleared first, so it holds
            // only page 1.
            ap.AddItem(_body_list);
            ap.notifyDataSetChanged();
            if (cl.pageIndex == 1) {
              //修改最后刷新时间
              cl.time = (String) DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
              pv.setLastUpdated("\u66f4\u65b0\u4e8e" + cl.time);
              pv.onRefreshComplete();
              int count = ap.getCount();//修改FooterView的状态
              // With a pageSize of 10 and pageIndex 1, fewer than 10 rows means no further page,
              // so the loading footer is dropped.
              if (count < More_GetParam.pageSize * cl.pageIndex && pv.getFooterViewsCount() > 0) {
                pv.removeFooterView(pv.getFooterView());
              }
              pv.setSelection(1);
            }
            // Moves to the next page number; after a successful refresh this makes it 2.
            cl.pageIndex++;
          } else {
            // Failure path: pageIndex 0 marks a failed refresh, so only then is the pull header
            // closed. The footer is removed so scrolling does not retry, and the error WebView is
            // shown unless the list was already visible.
            if (cl.pageIndex == 0)
              pv.onRefreshComplete();
            if (pv.getFooterViewsCount() > 0) {
              pv.removeFooterView(pv.getFooterView());
            }
            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
            RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.RelativeLayout2);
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
          // Both scratch lists are emptied after every request, and ifscr is set to true so
          // scrolling may ask for the next page again.
          body_list.clear();
          _body_list.clear();
          ifscr = true;
        }
      }).execute();
    }
    
    /**
     * Loads the bundled error page with JavaScript on and exposes JavaScriptInterface to it as
     * "demo", so the page can call refresh and gotoSet.
     */
    private void BuidWebView(WebView wv) {
      android.webkit.WebSettings ws = wv.getSettings();
      ws.setJavaScriptEnabled(true);
      wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      ws.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
      ws.setSupportZoom(false);
      wv.addJavascriptInterface(new JavaScriptInterface(), "demo");
      wv.loadUrl("file:///android_asset/error.html");
    }
    
    /**
     * Builds the page view for channel index id and registers its adapter in map. pageIndex is 1
     * while it is built so the footer check below applies, and 2 on return; the first real load
     * comes from SetCurrentView or a pull.
     */
    private View BuidView(final int id) {
      final View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_pllistview, null);
      v.setTag(id);
      ChannelInfo cl = head_list.get(id);
      cl.pageIndex = 1;
      final int cid = cl.id;
      final PullToRefreshListView pv = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView1);
      pv.setLastUpdated("\u66f4\u65b0\u4e8e" + cl.time);
      body_list.clear();
      fileutil.MakeDic(BaseConfig.news_pic_Dic + "/" + 1);
      RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
      RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.RelativeLayout2);
      BuidWebView((WebView) r2.findViewById(R.id.webView1));
      // body_list was just cleared, so this branch runs and the page starts with RelativeLayout1
      // shown and both the list and the error view hidden.
      if (body_list.size() == 0) {
        rl.setVisibility(View.VISIBLE);
        r2.setVisibility(View.GONE);
        pv.setVisibility(View.GONE);
      }
      // A pull resets the channel to page 1 and blocks scroll loading until End sets ifscr again.
      pv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
        public void onRefresh() {
          ChannelInfo cc = head_list.get(id);
          cc.pageIndex = 1;
          ifscr = false;
          BuidRefreshList(id);
        }
      });
      // The footer is added before setAdapter because older ListView versions accept footers only
      // before an adapter is set.
      pv.addFooterView(BuidFooter());
      pv.setOnScrollListener(new AbsListView.OnScrollListener() {
        
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }
        
        public void onScrollStateChanged(AbsListView v, int s) {
          // 如果滚动到最后一行
          if (pv.getFooterViewsCount() != 0) {
            ChannelInfo cl = head_list.get(id);
            Comment_adapter ap = map.get(cl.id + "");
            int totalNum = ap.getCount();
            int lastItem = pv.lastItem;
            // More rows are fetched only when scrolling stops at the last row and the previous
            // page came back full. For example, with a pageSize of 10 and pageIndex 3, at least 20
            // rows must be loaded.
            // ifscr is false while a request runs, so a page is not asked for twice.
            if (ifscr && s == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pv.lastItem >= totalNum) {
              if (totalNum >= More_GetParam.pageSize * (cl.pageIndex - 1)) {
                ifscr = false;
                BuidRefreshList(id);
              } else if (pv.getFooterViewsCount() > 0) {
                pv.removeFooterView(pv.getFooterView());
              }
            }
          }
        }

       });
      Comment_adapter na = new Comment_adapter(getApplicationContext(), body_list,body_width);
      map.put(cid + "", na);
      int size = body_list.size();
      pv.setAdapter(na);
      // A channel that was refreshed before but has fewer than pageSize rows gets no loading
      // footer.
      if (cl.isRefresh == 1 && cl.pageIndex == 1) {
        if (na.getCount() < More_GetParam.pageSize && pv.getFooterViewsCount() > 0) {
          pv.removeFooterView(pv.getFooterView());
        }
      }
      cl.pageIndex = 2;
      return v;
    }
    
    /**
     * Each "Discuss" element becomes a Comment_Entity holding username, publishDate, content,
     * CommentID and headImage. number 1 fills body_list and any other value fills _body_list, and
     * the start of the document clears the target list. A non-numeric CommentID throws before the
     * add and is swallowed, so that entry is skipped.
     */
    private fileutil.XmlCallback BuidXmlCallBack(final int cid,final int number) {
      return new fileutil.XmlCallback() {
        Comment_Entity ni;
        
        public void XmlStartTag(XmlPullParser pullParser) {
          try {
            if ("Discuss".equals(pullParser.getName())) {
              ni = new Comment_Entity();
              ni.setTitle(pullParser.getAttributeValue("", "username"));
              ni.setAbstracts(pullParser.getAttributeValue("", "publishDate"));
              ni.setNeirong(pullParser.getAttributeValue("", "content"));
              ni.setId(Integer.valueOf(pullParser.getAttributeValue("", "CommentID")));
              ni.setGuidImg(pullParser.getAttributeValue("", "headImage"));
              if(number==1)body_list.add(ni);
              else _body_list.add(ni);
            }
          } catch (Exception e) {}
        }
        
        public void XmlEndTag() {
         
        }
        
        public void XmlStartDocument() {
          if(number==1)body_list.clear();
          else _body_list.clear();
        }
        
        public void XmlEndDocument() {

        }
      };
    }
    
    /**
     * Footer row with a spinner and a loading label, shown while the next page loads and removed
     * when no more pages exist.
     */
    private View BuidFooter() {
    
      LinearLayout searchLayout = new LinearLayout(this);
      searchLayout.setOrientation(LinearLayout.HORIZONTAL);
      ProgressBar progressBar = new ProgressBar(this);
      progressBar.setPadding(0, 0, 15, 0);

      searchLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      TextView textView = new TextView(this);
      textView.setText("\u52a0\u8f7d\u4e2d...");
      textView.setGravity(Gravity.CENTER_VERTICAL); 

      searchLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
      searchLayout.setGravity(Gravity.CENTER);
      LinearLayout loadingLayout = new LinearLayout(this);
      loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      loadingLayout.setGravity(Gravity.CENTER);

      return loadingLayout;
     
    }
    
    /**
     * An empty content reads the channel's cached XML file (its path with {0} replaced by cid);
     * any other content is parsed directly.
     */
    private void SetBodyList(int cid, String content,int number) {
      if (content.equals("")) fileutil.ReadXml(fileutil.GetFileContent(BaseConfig.comment_list_body_newslist_xml.replace("{0}", cid + "")), BuidXmlCallBack(cid,number));
      else {
        fileutil.ReadXml(content, BuidXmlCallBack(cid,number));
      }
    }
    
    /**
     * The order matters: the lists and theme arrays must exist before InitHead, and InitHeadTxt
     * sets head_list_length before InitBody uses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.comment_home);
      fileutil.MakeDic(BaseConfig.xmlDic);
      intentpl=this.getIntent();
      // "0;_;123" yields news id "123" and no video, while "1;_;123;_;abc" also sets isVideo and
      // jd "abc". Fewer than two fields make the split index throw.
      plNewsId=intentpl.getExtras().getString("Comment").split(";_;")[1];
      if ("1".equals(intentpl.getExtras().getString("Comment").split(";_;")[0]))
      {
    	  isVideo=true;
    	  jd=intentpl.getExtras().getString("Comment").split(";_;")[2];//视频JD
      }
      LinearLayout llback=(LinearLayout) findViewById(R.id.imageViewBack1101);
      llback.setOnClickListener(new BtnBack());
	  
	  ImageButton llback1=(ImageButton) findViewById(R.id.imageViewBack);
	  llback1.setOnClickListener(new BtnBack());
      
      EditText etCommentBox=(EditText) findViewById(R.id.editTextComment);
      etCommentBox.setOnClickListener(new EtComment());
      // Seeds the tab XML from the app assets the first time it is missing.
      if (!fileutil.IsExitXml(BaseConfig.comment_list_head_txts_xml)) {
        fileutil.CopyAssetsFile(this, BaseConfig.comment_list_head_txts_xml_assets_name, BaseConfig.comment_list_head_txts_xml);
      }
      Set_Themes_Parameters();
      rss = getResources();
      head_txts = (LinearLayout) findViewById(R.id.news_head_scroll_layout);
      head_scroll = (HorizontalScrollView) findViewById(R.id.news_head_scroll);
      
      // The screen width is used to keep the selected tab in view, and pages get 20 pixels less
      // for their adapters.
      head_txts_width = getWindowManager().getDefaultDisplay().getWidth();
      body_width=head_txts_width-20;
      news_list_body = (ScrollLayout) findViewById(R.id.news_list_body);    
      head_list = new ArrayList<ChannelInfo>();
      body_list = new ArrayList<Comment_Entity>();
      _body_list = new ArrayList<Comment_Entity>();
      body_list_pic = new ArrayList<String>();
      map = new HashMap<String, Comment_adapter>();
      InitHead();
      InitBody(current_channel);
      
      // ScrollLayout asks for a new edge slot on each swipe. Building the slot two ahead drops the
      // adapter of the page leaving on the far side; e.g. with current 3, AddFirst builds 1 and
      // removes the entry for channel 4.
      news_list_body.SetCallBack(new ScrollLayout.Callback() {
        public View AddFirst() {
          View v;
          if (current_channel - 2 < 0) {
            v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.blank, null);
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
        
        public View AddLast() {
          View v;
          if (current_channel + 2 > head_list_length - 1) {
            v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.blank, null);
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
        
        public boolean GetFirst() {
          return current_channel == 0 ? true : false;
        }
        
        public boolean GetLast() {
          return current_channel == (head_list_length - 1) ? true : false;
        }
        
        public void SetCurrentView(final int index) {
          if (index != -1 && index != -2) {
            ChannelInfo ci = head_list.get(index);
            // Refreshes a channel never loaded before or one holding fewer than 3 rows. The
            // refresh is posted 200 ms later and acts on the middle slot.
            if ((ci.isRefresh == 0) || ((map.get(ci.id + "")).getCount() < 3))
            {
              ci.isRefresh = 1;
              final Handler handler = new Handler();
              Runnable runnable = new Runnable() {
                public void run() {
                  PullToRefreshListView pv = (PullToRefreshListView) news_list_body.getChildAt(1).findViewById(R.id.pullToRefreshListView1);
                  pv.onRefresh();
                  handler.removeCallbacks(this);
                }
              };
              handler.postDelayed(runnable, 200);
            }
            
            if (index != current_channel) {
              TextView tx1 = (TextView) head_txts.getChildAt(current_channel).findViewById(R.id.list_head_txt);
              tx1.setBackgroundDrawable(null);
              tx1.setTextColor(rss.getColor(head_list_txt_color[0]));
              View v2 = head_txts.getChildAt(index);
              TextView tx2 = (TextView) v2.findViewById(R.id.list_head_txt);
              tx2.setBackgroundResource(head_list_txt_background_img[1]);
              tx2.setTextColor(rss.getColor(head_list_txt_color[1]));
              
              // This assumes equal tab widths. If the tab's left edge is left of the scroll
              // position, it scrolls to one tab before it; if its right side is off screen, it
              // scrolls right by two tabs. With width 100, index 5, x 0 and a 480 screen: 480 <
              // 700, so it scrolls to 200.
              int x = head_scroll.getScrollX();
              int length = v2.getWidth() * index;
              if (length < x)
                head_scroll.scrollTo((index == 0 ? 0 : index - 1) * v2.getWidth(), 0);
              else if (head_txts_width + x < v2.getWidth() * 2 + length)
                head_scroll.scrollTo(v2.getWidth() * 2 + x, 0);
              current_channel = index;
            }
          }
        }
        
        public int GetViewSize() {
          return head_list_length;
        }
        
        public boolean GetScr() {
          return ifscr;
        }
        
      });
    }
    
    /**
     * videoFinish sets the result and finishes; the key is still passed to the superclass
     * afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	          try {
	            videoFinish();
	          } catch (Exception e) {}
			
	        }
	        return super.onKeyDown(keyCode, event);
	  }
    
    /**
     * Star runs in doInBackground and its return value is handed to End in onPostExecute.
     */
    public interface AsyncTaskCallBack {
      public String Star();
      public void End(String s);
    }
    
    public class GetListViewRefreshDataTask extends AsyncTask<Void, Void, String> {
      
      AsyncTaskCallBack atcb;
      
      public GetListViewRefreshDataTask(AsyncTaskCallBack callBack) {
        atcb = callBack;
      }
      
      protected String doInBackground(Void... params) {
        return atcb.Star();
      }
      
      protected void onPostExecute(String result) {
        atcb.End(result);
       
        super.onPostExecute(result);
      }
    }
    
    public void SetAppThemes() {
    }
    
    public void OpenNet() {
      startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
    
    /**
     * Must run before InitHeadTxt, which reads index 0 for unselected tabs and index 1 for the
     * selected tab.
     */
    public void Set_Themes_Parameters() {
      switch (dayornight) {
      case 0:
        head_list_txt_background_img = new int[] {R.drawable.nav_bg, R.drawable.nav_bg_hover };
        head_list_txt_color = new int[] { R.color.List_head_txt_off, R.color.List_head_txt_on };
        break;
      case 1:
        head_list_txt_background_img = new int[] { 0, 1 };
        head_list_txt_color = new int[] { 0, 1 };
        break;

      default:
        head_list_txt_background_img = new int[] { R.drawable.nav_bg, R.drawable.nav_bg_hover };
        head_list_txt_color = new int[] { R.color.List_head_txt_off, R.color.List_head_txt_on };
        break;
      }
    }
  /**
   * The result carries "spjdu" = jd only for video comments, and is always RESULT_OK.
   */
  public void videoFinish() throws Exception {
	    Intent intent = new Intent();
	    Bundle bundle = new Bundle();
	    
	    if (isVideo) bundle.putString("spjdu",String.valueOf(jd));

	    intent.putExtras(bundle);
	    setResult(RESULT_OK, intent);
	    finish();
	  }

  class BtnBack implements View.OnClickListener {
	public void onClick(View v) {
		try{
		videoFinish();
		}catch(Exception e){}
		finally 
		{
			// finish runs in finally, so the screen closes even if videoFinish throws.
			finish();	
		}
	}
}
  class EtComment implements View.OnClickListener
  {
	  public void onClick(View v)
	  {
		  // Appends ";_;456" to the original extra and opens the composer with request code 10,
		  // answered in onActivityResult.
		  String str=intentpl.getExtras().getString("Comment")+";_;456";
		  Intent intentComment=new Intent(Comment_XxActivity.this,Comment_AddActivity.class);
		  intentComment.putExtra("Comment",str);
		  startActivityForResult(intentComment,10);
	  }
  }
  
  
  /**
   * Ignores request and result codes. A non-empty "qwe" is shown at once as a local entry (id
   * 1011, the current time as yyyy/MM/dd HH:mm:ss) in the channel "0" adapter, and the list is
   * made visible. A missing "qwe" throws on equals and is caught, leaving the screen unchanged.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  if (data == null || data.getExtras() == null) return;
	  String spjdu = data.getExtras().getString("qwe");
	  try{
		if(!spjdu.equals(""))//刷新以前的评论 
		{
		Comment_Entity cea = new Comment_Entity(); 
		cea.setTitle("1011"); 
		Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(new Date().getTime()); 
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
		cea.setAbstracts(dateFormat.format(c.getTime())); 
		cea.setNeirong(spjdu); 
		cea.setId(1011);
		Comment_adapter ca = map.get("0");//最新评论
		ca.setCe(cea);
		ca.notifyDataSetChanged();
		View v = news_list_body.getChildAt(1); 
	      final PullToRefreshListView pv = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView1);
		  RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
	      RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.RelativeLayout2);
	      rl.setVisibility(View.GONE);
	      r2.setVisibility(View.GONE);
	      pv.setVisibility(View.VISIBLE);
		}
		}catch(Exception e){
		}

	}
  
  /**
   * WebView calls these methods off the UI thread, so all view work is posted to jsHandler, which
   * was created on the UI thread. refresh shows RelativeLayout1 and starts a pull refresh, and
   * gotoSet opens the wireless settings.
   */
  public class JavaScriptInterface{
    public void refresh(){
        final View v = news_list_body.getChildAt(1);
        final PullToRefreshListView pv = (PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView1);
        final RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
        final RelativeLayout r2 = (RelativeLayout) v.findViewById(R.id.RelativeLayout2);
        jsHandler.post(new Runnable(){
            public void run(){
                rl.setVisibility(View.VISIBLE);
                r2.setVisibility(View.GONE);
                pv.setVisibility(View.GONE);
                pv.onRefresh();
            }
        });
    }
    public void gotoSet(){
      jsHandler.post(new Runnable(){
        public void run(){
           OpenNet();
        }
      });
    }
}
  
}
