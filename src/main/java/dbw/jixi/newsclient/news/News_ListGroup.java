/*
 * Shows news channels as a row of labels above a paged body that holds three channel pages: the
 * previous, the current and the next. onCreate reads the channel list from a cached XML file,
 * copied from assets if it is missing, then builds the labels and the pages. The ScrollLayout
 * callback rebuilds neighbour pages and moves the label highlight as the user pages. Each page's
 * list is filled first from a per-channel cached XML file, then refreshed or extended by an
 * AsyncTask that posts to the server. Adapters are kept in map by channel id, and the ifscr flag
 * keeps two loads from overlapping.
 */
package dbw.jixi.newsclient.news;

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
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.adapter.NewsListAdapter;
import dbw.jixi.newsclient.info.ChannelInfo;
import dbw.jixi.newsclient.info.NewInfo;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.serverutils.fileutil.XmlCallback;
import dbw.jixi.newsclient.view.PullToRefreshListView;
import dbw.jixi.newsclient.view.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import static dbw.jixi.newsclient.config.BaseConfig.news_BodyListUrl;
import static dbw.jixi.newsclient.config.BaseConfig.news_list_body_newslist_xml;
import static dbw.jixi.newsclient.config.BaseConfig.news_list_head_txts_xml;
import static dbw.jixi.newsclient.config.BaseConfig.news_list_head_txts_xml_assets_name;
import static dbw.jixi.newsclient.config.BaseConfig.news_pic_Dic;
import static dbw.jixi.newsclient.config.BaseConfig.xmlDic;
import static dbw.jixi.newsclient.more.More_GetParam.pageSize;
import static dbw.jixi.newsclient.serverutils.connectionserver.isNetworkAvailable;
import static dbw.jixi.newsclient.serverutils.connectionserver.sendPostRequest;
import static dbw.jixi.newsclient.serverutils.fileutil.CopyAssetsFile;
import static dbw.jixi.newsclient.serverutils.fileutil.IsExitXml;
import static dbw.jixi.newsclient.serverutils.fileutil.MakeDic;
import static dbw.jixi.newsclient.serverutils.fileutil.ReadXml;

public class News_ListGroup extends ActivityGroup {
	public Resources rss;
	/**
	 * Assigned only through SetContent; onKeyDown, onMenuOpened and item clicks dereference it.
	 */
	public ChannelTab ctb;
	public void SetContent(ChannelTab ctb){
		this.ctb=ctb;
	}
	/**
	 * Redraws every page whose adapter is still held in map by notifying it; no item data is
	 * changed.
	 */
	public void InitNopic(){
		int len=map.size();
		Object[] app=map.values().toArray();
		for(int i=0;i<len;i++){
			NewsListAdapter ap=(NewsListAdapter) app[i];
			ap.notifyDataSetChanged();
		}
	}
	
	/**
	 * Chooses which resource pair Set_Themes_Parameters stores; onCreate applies it before any
	 * label is styled.
	 */
	int dayornight=0;
	/**
	 * Reuses label views by child index and inflates only the missing ones, so calling it again
	 * relabels the row in place. The tag stores the index for the click listener. Labels use index
	 * 1 of the colour and background arrays when selected and index 0 otherwise.
	 */
	public void InitHeadTxt(){
		head_list_length=head_list.size();
		for(int i=0;i<head_list_length;i++)
		{
			ChannelInfo ci=head_list.get(i);
			View v=head_txts.getChildAt(i);
			if(v==null){
				v=LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.list_head_item, null);
				v.setTag(i);
				head_txts.addView(v);
			}
			TextView tx=(TextView)v.findViewById(R.id.list_head_txt);
			tx.setText(ci.name);
			if(i==current_channel){
				tx.setTextColor(rss.getColor(head_list_txt_color[1]));
				tx.setBackgroundResource(head_list_txt_background_img[1]);
				}
			else{
				tx.setTextColor(rss.getColor(head_list_txt_color[0]));
				tx.setBackgroundDrawable(null);
				}
			v.setOnClickListener(new OnClickListener(){				
				@Override
				public void onClick(View v) {
					// InitBody runs first so that child 1 is the new page by the time
					// SetCurrentView schedules a refresh of child 1.
					int ii=Integer.valueOf(v.getTag().toString());
					if (ii!=current_channel)
					{
						InitBody(ii);
						news_list_body.cb.SetCurrentView(ii);
					}
				}
			});
		}
	}
	/**
	 * The "result" element carries LMID and LMName as semicolon-separated lists, paired by
	 * position and cut to the shorter one. For example, "3;5;7" with "A;B" gives channels (3,A)
	 * and (5,B). Integer.valueOf throws NumberFormatException for a non-numeric id.
	 */
	private void InitHead(){		
		ReadXml(
				fileutil.GetFileContent(news_list_head_txts_xml),
				new XmlCallback(){
					@Override
					public void XmlStartDocument() {
						head_list.clear();
					}

					@Override
					public void XmlStartTag(XmlPullParser pullParser)
					{
						if("result".equals(pullParser.getName()))
						{
							String [] ids=pullParser.getAttributeValue("", "LMID").split(";");
							String [] names=pullParser.getAttributeValue("", "LMName").split(";");
							head_list_length=(ids.length<names.length?ids.length:names.length);
							for(int i=0;i<head_list_length;i++){
								ChannelInfo info=new ChannelInfo(Integer.valueOf(ids[i]),names[i]);
								head_list.add(info);
								fileutil.MakeDic(news_pic_Dic+"/"+info.id);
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
			// Runs after parsing so that head_list_length and the labels match the new list.
			InitHeadTxt();
	}
		
	/**
	 * Position in this list is the page index used everywhere here; ChannelInfo.id is the server
	 * id used in map keys, URLs and file names.
	 */
	private List<ChannelInfo> head_list;
	/**
	 * Holds only channels whose page is built; AddFirst and AddLast remove the channel that drops
	 * off the far side.
	 */
	private HashMap<String,NewsListAdapter> map;
	/**
	 * Scratch list filled by parsing with number 1 while a page is built; each BuidView clears and
	 * reuses it.
	 */
	private List<NewInfo> body_list;
	/**
	 * Scratch list filled by parsing with number 2 in End; End clears it after the rows are added.
	 */
	private List<NewInfo> _body_list;
	/**
	 * Picture file names, taken after the last '/', for every item parsed; passed with the
	 * channel's picture directory to DeleteDicAllFiles.
	 */
	private List<String>body_list_pic;
	/**
	 * In both arrays, index 0 styles unselected labels and index 1 styles the selected one.
	 */
	private int [] head_list_txt_color,head_list_txt_background_img;
	/**
	 * Opens the system wireless settings; reached through the error page's gotoSet.
	 */
	public void OpenNet(){
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
	public void SetAppThemes(){

	}
	
	/**
	 * Any value other than 1 selects the nav_bg and List_head_txt pair.
	 */
	public void Set_Themes_Parameters(){
		switch(dayornight){
		case 0:
			head_list_txt_background_img =new int[]{R.drawable.nav_bg,R.drawable.nav_bg_hover};
			head_list_txt_color=new int[]{R.color.List_head_txt_off,R.color.List_head_txt_on};
		break;
		case 1:
			head_list_txt_background_img =new int[]{0,1};
			head_list_txt_color=new int[]{0,1};
		break;
		default:
			head_list_txt_background_img =new int[]{R.drawable.nav_bg,R.drawable.nav_bg_hover};
			head_list_txt_color=new int[]{R.color.List_head_txt_off,R.color.List_head_txt_on};
		break;
		}
	}
	// Fills the scroll layout with the previous, current and next channel pages
	private void InitBody(int id) {	
		int []ids=new int[]{id-1,id,id+1};
		news_list_body.removeAllViews();
		View v;
		for(int i=0;i<3;i++)
		{
			if(ids[i]<0){
				v=LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.blank, null);
				v.setTag(-1);
				news_list_body.addView(v);
			}	
			else if(ids[i]>=head_list_length){
				v=LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.blank, null);
				v.setTag(-2);
				news_list_body.addView(v);
			}
			else{
				news_list_body.addView(BuidView(ids[i]));
			}
		}
	}
	/**
	 * Exposed to the error page as "demo". The WebView calls these methods off the UI thread, so
	 * the view changes are posted to jsHandler.
	 */
	public class JavaScriptInterface {
		public void refresh(){
			// Child 1 is always the centred page. refresh shows the loading layout, hides the
			// error page and the list, then starts the list's refresh.
			final View v = news_list_body.getChildAt(1);
			final PullToRefreshListView pv=(PullToRefreshListView) v.findViewById(R.id.pullToRefreshListView1);
			final RelativeLayout rl=(RelativeLayout)v.findViewById(R.id.RelativeLayout1);
			final RelativeLayout r2=(RelativeLayout)v.findViewById(R.id.RelativeLayout2);
			jsHandler.post(new Runnable(){
				@Override
				public void run() {
					rl.setVisibility(View.VISIBLE);
					r2.setVisibility(View.GONE);
					pv.setVisibility(View.GONE);
					pv.onRefresh();
				}
			});
		}
		public void gotoSet(){
			jsHandler.post(new Runnable(){
				@Override
				public void run() {
					OpenNet();
				}
			});
		}
	}
	/**
	 * Created during construction on the UI thread, so the runnables posted to it run there.
	 */
	private Handler jsHandler=new Handler();
	
	private void BuidRefreshList(final int id) {
		// Star runs on a background thread and End on the UI thread; every exception in Star is
		// swallowed and then the returned string is empty, which End treats like a failed request.
		// A page rebuilt while the request runs gets a new adapter; End then leaves it as built.
		final NewsListAdapter ap0=map.get(String.valueOf(head_list.get(id).id));
		new GetListViewRefreshDataTask(new AsyncTaskCallBack(){
			@Override
			public String Star() {
				String b="";
				try{
					PullToRefreshListView pv=(PullToRefreshListView) news_list_body
						.getChildAt(1).findViewById(R.id.pullToRefreshListView1);
					ChannelInfo cl=head_list.get(id);
					if(isNetworkAvailable(getApplicationContext())){
						// Page 1 is written to the channel's cached XML file by sendPostRequest,
						// then read back from that file; later pages are parsed from the response
						// string itself. "er" marks a failed request and resets pageIndex to 0.
						// The parsing is done in End, on the UI thread, which owns the lists it fills.
						if(cl.pageIndex==1){
							b= sendPostRequest(
								getApplicationContext(),
								null,news_BodyListUrl+"/"+cl.id+"/"+cl.pageIndex,	
								news_list_body_newslist_xml.replace("{0}", String.valueOf(cl.id)));	
							if(b.equals("er"))cl.pageIndex=0;
						}
						else{
							b=sendPostRequest(getApplicationContext(),null,news_BodyListUrl+"/"+cl.id+"/"+cl.pageIndex,"");
							if(b.equals("er"))cl.pageIndex=0;
						}						
					}else{
						// Offline, a page-1 request becomes 0 so that End's failure branch
						// finishes the pull-down, and an index of 0 becomes 2.
						if(cl.pageIndex==1){
							cl.pageIndex=0;
						}else if (cl.pageIndex==0){
							cl.pageIndex=2;
						}
					}
				}catch(Exception e){}
				// Returns "" when offline or when anything above threw.
				return b;
			}

			@Override
			public void End(String result) {
				ChannelInfo cl=head_list.get(id);
				if(map.get(String.valueOf(cl.id))!=ap0){
					ifscr=true;
					return;
				}
				View v=news_list_body.getChildAt(1);
				PullToRefreshListView pv=(PullToRefreshListView)v.findViewById(R.id.pullToRefreshListView1);
				// On failure the footer is removed, which disables load-more until a page-1
				// refresh adds it back. A visible list is kept as it is; otherwise the error page
				// r2 is shown.
				if(result.equals("")||result.equals("er")){
					if(cl.pageIndex==0){
						pv.onRefreshComplete();//刷新时下拉
					}				
					if(pv.getFooterViewsCount()>0){
						pv.removeFooterView(pv.getFooterView());
					}
					RelativeLayout rl=(RelativeLayout)v.findViewById(R.id.RelativeLayout1);				
					RelativeLayout r2=(RelativeLayout)v.findViewById(R.id.RelativeLayout2);
					if(pv.getVisibility()==View.VISIBLE){
						rl.setVisibility(View.GONE);	
						r2.setVisibility(View.GONE);
						pv.setVisibility(View.VISIBLE);
					}
					else{
						rl.setVisibility(View.GONE);	
						r2.setVisibility(View.VISIBLE);
						pv.setVisibility(View.GONE);
					}
				}
				else{
					NewsListAdapter ap=map.get(String.valueOf(cl.id));
					// For page 1, body_list_pic is emptied so that it holds only the names from
					// the freshly written file.
					if(cl.pageIndex==1){
						body_list_pic.clear();
						SetBodyList(cl.id,"",2);
					}
					else SetBodyList(cl.id,result,2);
					// The footer is restored in case a short earlier page removed it. Rows are
					// replaced only when the new page has items; an empty page 1 keeps the old
					// rows and visibility.
					if(cl.pageIndex==1){
						if(pv.getFooterViewsCount()==0)pv.ReFooter();
						RelativeLayout rl=(RelativeLayout)v.findViewById(R.id.RelativeLayout1);				
						RelativeLayout r2=(RelativeLayout)v.findViewById(R.id.RelativeLayout2);
						if(_body_list.size()>0){
							rl.setVisibility(View.GONE);
							r2.setVisibility(View.GONE);
							pv.setVisibility(View.VISIBLE);
							ap.ClearItem();
							fileutil.DeleteDicAllFiles(news_pic_Dic+"/"+cl.id,body_list_pic);
							body_list_pic.clear();
						}
						
					}
					ap.AddItem(_body_list);
					ap.notifyDataSetChanged();						
					if(cl.pageIndex==1){
						cl.time= DateFormat.format("yyyy-MM-dd kk:mm:ss",System.currentTimeMillis()).toString();
						pv.setLastUpdated("更新于"+cl.time);
						pv.onRefreshComplete();//刷新时下拉
						// A short first page means there are no more pages. For example, with
						// pageSize 20 and 15 rows, 15 < 20 and the footer is removed.
						if(ap.getCount()<pageSize*cl.pageIndex){
							if(pv.getFooterViewsCount()>0){
								pv.removeFooterView(pv.getFooterView());
						}}
						pv.setSelection(1);
					}
					// After page 1 succeeds the index becomes 2, so the next load-more requests
					// page 2.
					cl.pageIndex++;					
				}
				// Also reached after failures, so ifscr is released on every path.
				body_list.clear();
				_body_list.clear();
				ifscr=true;
			}								
		}).execute();
	}
	/**
	 * JavaScript is on so the bundled error.html can call refresh and gotoSet through "demo".
	 */
	private void BuidWebView(WebView wv){
		WebSettings ws=wv.getSettings();
	   	ws.setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ws.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
        ws.setSupportZoom(false); 
        wv.addJavascriptInterface(new JavaScriptInterface(), "demo");
        wv.loadUrl("file:///android_asset/error.html");
	}
	/**
	 * Builds the page for head_list index id. Rows come from the cached file only; network loads
	 * start from the pull-down, the load-more scroll or SetCurrentView.
	 */
	private View BuidView(final int id) {
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.news_list_body, null);
		v.setTag(id);
		ChannelInfo cl=head_list.get(id);
		cl.pageIndex=1;
		final int cid=cl.id;
		final PullToRefreshListView pv = (PullToRefreshListView)v.findViewById(R.id.pullToRefreshListView1);
		pv.setLastUpdated("更新于"+cl.time);
		body_list.clear();
		// A cached file counts as page 1. Its items go to body_list, and the picture names read
		// from it go to DeleteDicAllFiles.
		if(fileutil.IsExitXml(news_list_body_newslist_xml.replace("{0}", String.valueOf(cid)))){
			body_list_pic.clear();
			SetBodyList(cid,"",1);
			fileutil.DeleteDicAllFiles(news_pic_Dic+"/"+cl.id,body_list_pic);
			body_list_pic.clear();
		}
		RelativeLayout rl=(RelativeLayout)v.findViewById(R.id.RelativeLayout1);				
		RelativeLayout r2=(RelativeLayout)v.findViewById(R.id.RelativeLayout2);		
		BuidWebView((WebView)r2.findViewById(R.id.webView1));
		// With no cached rows, the loading layout is shown in place of the list until a refresh
		// ends.
		if(body_list.size()==0){
			rl.setVisibility(View.VISIBLE);	
			r2.setVisibility(View.GONE);
			pv.setVisibility(View.GONE);
		}
		pv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {	
			@Override
			public void onRefresh() {
				// A pull-down always restarts at page 1 and blocks other loads until End runs.
				head_list.get(id).pageIndex=1;
				ifscr=false;
				BuidRefreshList(id);
			}
		});

		pv.addFooterView(BuidFooter());
		pv.setOnItemClickListener(new OnItemClickListener(){
			@Override
		    public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if(pv.firstItem==0)pv.setSelection(1);
				ChannelInfo cl=head_list.get(current_channel);
				NewsListAdapter nla=map.get(String.valueOf(cl.id));			
				// Subtracts the header rows to get the adapter index. It uses current_channel's
				// adapter, since only the centred page can be tapped.
				NewInfo ni=(NewInfo)nla.getItem(position-pv.getHeaderViewsCount());
		    	ctb.goDetail(ni.id);
		    }              
           }
		);
		
        pv.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {				
			}

			@Override
			public void onScrollStateChanged(AbsListView v, int s) {	
				// Load-more is active only while the footer is attached; removing the footer turns
				// it off.
				if(pv.getFooterViewsCount()!=0){
					ChannelInfo cl=head_list.get(id);
					NewsListAdapter ap=map.get(String.valueOf(cl.id));
					int totalNum=ap.getCount();
					int lastItem=pv.lastItem;
					// Load more only when scrolling stopped with the last item in view and the
					// footer is still attached.
					// ifscr is false while a request runs, so a page is not asked for twice.
					if(ifscr&&s==SCROLL_STATE_IDLE&&pv.lastItem>=totalNum){					
						// Loads more only if every earlier page was full. With pageSize 20 and
						// pageIndex 3, 40 rows qualify; 32 rows mean page 2 was short, so the
						// footer is dropped.
						if(totalNum>=pageSize*(cl.pageIndex-1)){		
						ifscr=false;
						BuidRefreshList(id);					
						}
						else if(pv.getFooterViewsCount()>0){
							pv.removeFooterView(pv.getFooterView());
						}
					}
				}
			}			
		});
        // The adapter copies body_list, which is shared and cleared by later builds; a refresh
        // then replaces or extends its rows through ClearItem and AddItem.
        NewsListAdapter na=new NewsListAdapter(getApplicationContext(), body_list,body_width);
        map.put(String.valueOf(cid), na);
		pv.setAdapter(na);	
		// A channel refreshed before whose cache holds less than a page has nothing more to load.
		// For example, 8 rows with pageSize 20 remove the footer.
		if(cl.isRefresh==1&&cl.pageIndex==1&&na.getCount()<pageSize){
			if(pv.getFooterViewsCount()>0){
				pv.removeFooterView(pv.getFooterView());
			}
		}
		// The cached file stood for page 1, so the next load-more asks for page 2.
		cl.pageIndex=2;
		return v;
	}
	/**
	 * Number 1 fills body_list and any other value fills _body_list. "FirstPicture" elements take
	 * picUrl and ifSpecial -1, while "news" elements take summaryPic and their own ifSpecial. The
	 * element text becomes the abstract. Any exception, such as a missing or non-numeric
	 * attribute, drops that element silently.
	 */
	private XmlCallback BuidXmlCallBack(final int cid,final int number){
		return new XmlCallback(){
			@Override
			public void XmlStartDocument() {
				if(number==1)body_list.clear();
				else _body_list.clear();
			}
			@Override
			public void XmlStartTag(XmlPullParser pullParser){
				try{
				if("FirstPicture".equals(pullParser.getName())){	
					NewInfo ni=new NewInfo(Integer.valueOf(pullParser.getAttributeValue("", "newsID")), 
							pullParser.getAttributeValue("", "title"), pullParser.getAttributeValue("", "picUrl"), 
							"", cid, -1, Integer.valueOf(pullParser.getAttributeValue("", "viewCount")));
					// The name is recorded before nextText, so an element that fails there still
					// leaves its name here. For example, "/img/a/b.jpg" gives "b.jpg".
					body_list_pic.add(ni.guidImg.substring(ni.guidImg.lastIndexOf("/")+1));
					ni.abstracts=pullParser.nextText();
					if(number==1)body_list.add(ni);
					else _body_list.add(ni);
				}
				else if("news".equals(pullParser.getName()))
					{
						NewInfo ni=new NewInfo(Integer.valueOf(pullParser.getAttributeValue("", "newsID")), 
											pullParser.getAttributeValue("", "title"), pullParser.getAttributeValue("", "summaryPic"), 
											"", cid, Integer.valueOf(pullParser.getAttributeValue("", "ifSpecial")), 
											Integer.valueOf(pullParser.getAttributeValue("", "viewCount")));
						body_list_pic.add(ni.guidImg.substring(ni.guidImg.lastIndexOf("/")+1));
						ni.abstracts=pullParser.nextText();
						if(number==1)body_list.add(ni);
						else _body_list.add(ni);
					}	
				}catch(Exception e){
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
	/**
	 * A centred spinner with a loading label. Each page adds it as its list footer, and the code
	 * treats its presence as the sign that more pages may follow.
	 */
	private View BuidFooter(){
		LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
             LinearLayout.LayoutParams.WRAP_CONTENT,
             LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        searchLayout.addView(textView, new LinearLayout.LayoutParams(
             LinearLayout.LayoutParams.FILL_PARENT,
             LinearLayout.LayoutParams.FILL_PARENT));
        searchLayout.setGravity(Gravity.CENTER);
        LinearLayout loadingLayout = new LinearLayout(this);
        loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
             LinearLayout.LayoutParams.WRAP_CONTENT,
             LinearLayout.LayoutParams.WRAP_CONTENT));
        loadingLayout.setGravity(Gravity.CENTER); 	
		return loadingLayout;
		
	}
	/**
	 * An empty content string means the channel's cached file, named by putting the channel id in
	 * place of "{0}".
	 */
	private void SetBodyList(int cid,String content,int number){
		if(content.equals("")){
			ReadXml(fileutil.GetFileContent(news_list_body_newslist_xml.replace("{0}", String.valueOf(cid))),BuidXmlCallBack(cid,number));
		}		
		else ReadXml(content,BuidXmlCallBack(cid,number));

	}
	/**
	 * Star runs on the task's worker thread and its result goes to End on the UI thread.
	 */
	public interface AsyncTaskCallBack{
		public String Star();
		public void End(String result);
		
	}
	public class GetListViewRefreshDataTask extends AsyncTask<Void, Void, String> {	
		AsyncTaskCallBack atcb;
		public GetListViewRefreshDataTask(AsyncTaskCallBack _atcb){
			atcb=_atcb;
		}
		@Override
		protected String doInBackground(Void... params) { 			 
			return atcb.Star();
		}
		@Override
		protected void onPostExecute(String result) {        	
			// onPostExecute runs on the UI thread, so End may touch views and the shared lists.
			atcb.End(result);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		MakeDic(xmlDic);
		// The head file is copied from assets only when missing, so a file already cached is used
		// instead.
		if(!IsExitXml(news_list_head_txts_xml)){
			CopyAssetsFile(this,news_list_head_txts_xml_assets_name,news_list_head_txts_xml);
		}
		// Must precede InitHead, because InitHeadTxt reads the colour arrays and rss.
		Set_Themes_Parameters();
		rss=getResources();
		head_txts=(LinearLayout)findViewById(R.id.news_head_scroll_layout);
		head_scroll=(HorizontalScrollView)findViewById(R.id.news_head_scroll);
		// For example, a width of 480 gives a body_width of 460 for the adapters.
		head_txts_width=this.getWindowManager().getDefaultDisplay().getWidth();
		body_width=head_txts_width-20;
		news_list_body=(ScrollLayout)this.findViewById(R.id.news_list_body);
		// The lists and map must exist before InitHead and InitBody fill them.
		head_list=new ArrayList<ChannelInfo>();
		body_list=new ArrayList<NewInfo>();
		_body_list=new ArrayList<NewInfo>();
		body_list_pic=new ArrayList<String>();
		map=new HashMap<String,NewsListAdapter>();
		InitHead();	
		InitBody(current_channel);
		news_list_body.SetCallBack(new ScrollLayout.Callback(){

			@Override
			public View AddFirst() {
				View v;
				if(current_channel-2<0){
					v=LayoutInflater.from(getApplicationContext()).inflate(R.layout.blank, null);
					v.setTag(-1);
				}
				else{
					if(current_channel+1<head_list_length){
						ChannelInfo cl=head_list.get(current_channel+1);
						map.remove(String.valueOf(cl.id));
					}
					v=BuidView(current_channel-2);
				}
				return v;			
			}

			@Override
			public View AddLast() {
				// The mirror of AddFirst: moving right from c builds page c+2 and drops c-1's
				// adapter, or uses a blank page tagged -2 past the last channel.
				View v;
				if(current_channel+2>head_list_length-1){
					v=LayoutInflater.from(getApplicationContext()).inflate(R.layout.blank, null);
					v.setTag(-2);
				}
				else{
					if(current_channel-1>=0){
						ChannelInfo cl=head_list.get(current_channel-1);
						map.remove(String.valueOf(cl.id));;
					}
					
					v=BuidView(current_channel+2);
				}
				return v;	
			}

			@Override
			public boolean GetFirst() {					
				return current_channel==0;
			}

			@Override
			public boolean GetLast() {	
				return current_channel==head_list_length-1;
			}

			@Override
			public void SetCurrentView(int index) {
				if(index!=-1&&index!=-2){
				ChannelInfo ci=head_list.get(index);
				// A channel gets an automatic refresh on its first visit or while it has fewer
				// than 3 rows. The 200 ms delay lets the centred page settle before child 1 is
				// refreshed.
				if(ci.isRefresh==0||map.get(String.valueOf(ci.id)).getCount()<3){
					ci.isRefresh=1;
					final Handler handler = new Handler();
					final Runnable runnable=new Runnable(){
	                @Override
	                public void run() {
	                	PullToRefreshListView pv=(PullToRefreshListView) news_list_body.getChildAt(1).findViewById(R.id.pullToRefreshListView1);
	                	pv.onRefresh();
	                    handler.removeCallbacks(this);
	                }  
	            };
	            handler.postDelayed(runnable, 200); 
				}
				// current_channel is updated last because the old label must be found through it
				// first.
				if(index!=current_channel){
					  
						TextView tx1=(TextView) head_txts.getChildAt(current_channel).findViewById(R.id.list_head_txt);
						tx1.setBackgroundDrawable(null);
						tx1.setTextColor(rss.getColor(head_list_txt_color[0]));						
						View v2=head_txts.getChildAt(index);
						TextView tx2=(TextView) v2.findViewById(R.id.list_head_txt);
						tx2.setBackgroundResource(head_list_txt_background_img[1]);
						tx2.setTextColor(rss.getColor(head_list_txt_color[1]));
						int x=head_scroll.getScrollX();
						// Assumes every head item has the same width, so item index starts at
						// width*index. The strip scrolls left to show one item before the target, or
						// right by two items when the target is near the right edge.
						int length=v2.getWidth()*index;
						if(length<x){
							head_scroll.scrollTo((index==0?0:index-1)*v2.getWidth(),0);
						}	
						else{
							if(head_txts_width+x<length+v2.getWidth()*2){
								head_scroll.scrollTo(x+v2.getWidth()*2,0);
							}
						}
						current_channel=index;
					}		
				}					
			}

			@Override
			public int GetViewSize() {
				return head_list_length;
			}
			
			@Override
			public boolean GetScr() {
				return ifscr;
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,android.view.KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Returns to the main screen, then still lets the default back handling run.
			ctb.returnMain();
		}
		return super.onKeyDown(keyCode,event);
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		ctb.ShowOrHide();
		// Returning false keeps the menu from opening, so the menu key only toggles the bar
		// through ctb.
		return false;
	}	
	
	/**
	 * current_channel is the head_list index of the centred page and starts at the first channel.
	 */
	private int head_list_length,current_channel=0;
	private int head_txts_width,body_width;
	private HorizontalScrollView head_scroll;
	private LinearLayout head_txts;
	private ScrollLayout news_list_body;
	/**
	 * Starts false and is set true only when End finishes, so load-more waits for the first
	 * completed request.
	 */
	private boolean ifscr=false;
}
