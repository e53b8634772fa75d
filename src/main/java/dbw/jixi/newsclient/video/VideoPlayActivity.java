/*
 * Loads one video's details from the server and plays it in an embedded Vitamio view, with its
 * title, body text and comment count around it. Start-up runs through handlerTimer. Message 1
 * checks the network and starts a background fetch. Message 2 stores the video URL and id, then
 * hands the list to three handlers that fill the player, header and footer on the main thread. The
 * comment and full-screen screens are started with the current playback position packed into a
 * ";_;"-joined string, and on return the comment count is fetched again and the position restored.
 */
package dbw.jixi.newsclient.video;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.comment.Comment_AddActivity;
import dbw.jixi.newsclient.comment.Comment_XxActivity;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.video.entity.VideoDetailEntity;
import dbw.jixi.newsclient.video.parents.VideoParentsActivity;
import dbw.jixi.newsclient.video.service.VideoService;
import dbw.jixi.newsclient.video.service.impl.VideoServiceImpl;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one news video inside the article page, with its title, text, comment count and links to
 * the comment screens. Start-up waits for a network check, and the detail list is fetched on a
 * background thread and shown by the timer handler.
 */
public class VideoPlayActivity extends VideoParentsActivity{
	/**
	 * Written on the fetch thread. The main thread reads it only in handleMessage case 2, and that
	 * thread sends message 2 after the write.
	 */
	private List<VideoDetailEntity> listVideoDetailEntity;
	
	private String ZETRY = "zE-try";
	private RelativeLayout loading_view,eorry_view;
	private WebView webv;
	
	private VideoView mVideoView;
	private Button btn_ok ;
	private ToggleButton btn_jzok ;
	/**
	 * path is the video URL of the first detail entry and id is the "videoNewId" extra. Both are
	 * set in message 2 and stay empty until then, so a comment screen opened earlier gets a string
	 * like "1;_;;_;0".
	 */
	private String path = "",id = "";
	private VideoService vs = new VideoServiceImpl();
	private PopupWindow popupWindow;
	private LinearLayout scrollView1 ;
	private LinearLayout splljzz ;
	private LinearLayout videoLayout;
	private LinearLayout vl,footLayout;
	private EditText et_Comment;
	private TextView discussCount,tv_textViewDiscussCount ;
	private LinearLayout pinglunshuliang,edLinearLayoutDiscussCount;
	/**
	 * Holds the launch intent whose extras the fetch and message 2 read. BtnOk reuses this field
	 * for the full-screen intent, and addInternetOnCreate sets it back to getIntent() on each
	 * retry.
	 */
	private Intent intent;
	
	
	/**
	 * Created while the activity is built on the main thread, so runnables posted through it run
	 * on the UI thread, which the JavaScript bridge relies on.
	 */
	private Handler handler =new Handler();

	/**
	 * Stops any player when the activity comes back into view; the catch covers the case where no
	 * video view has been set up yet.
	 */
	protected void onRestart() {
		try{
			mVideoView.stopPlayback();
		}catch(Exception e){
			
		}
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_a);
		vl = (LinearLayout) findViewById(R.id.video_ll);
		loading_view = (RelativeLayout)findViewById(R.id.RelativeLayout1);
		eorry_view = (RelativeLayout)findViewById(R.id.RelativeLayout2);
		webv = (WebView) findViewById(R.id.webView1);
		// The error page is loaded at once, before any failure, so it is ready whenever the error
		// layout is made visible.
		BuidErrView(webv);
		// Only starts the sequence; the network check and the fetch happen later through message
		// 1.
		video_timer();
		
		footLayout =  (LinearLayout) findViewById(R.id.foot);
		ImageButton btn_back = (ImageButton)footLayout.findViewById(R.id.imageViewBack);
		btn_back.setOnClickListener(new BtnBack());
		et_Comment = (EditText) footLayout.findViewById(R.id.editTextComment);
		edLinearLayoutDiscussCount = (LinearLayout) footLayout.findViewById(R.id.edLinearLayoutDiscussCount);
		tv_textViewDiscussCount = (TextView) footLayout.findViewById(R.id.textViewDiscussCount);
		// Left blank until addFootView or a returning screen writes the real count.
		tv_textViewDiscussCount.setText("");
		pinglunshuliang = (LinearLayout) footLayout.findViewById(R.id.pinglunshuliang);
		pinglunshuliang.setOnClickListener(new PlComment());
		et_Comment.setOnClickListener(new EtComment());
		// The text box and the count area both open Comment_AddActivity, while pinglunshuliang
		// opens Comment_XxActivity.
		edLinearLayoutDiscussCount.setOnClickListener(new EtComment());
	}
	// Shows the video when the network is available, otherwise the error page
	Handler handlerTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
				case 1:
					// Message 1 starts the detail fetch when the network is reachable, otherwise only
					// the error page is shown. Message 2 comes when the fetch ends; it builds the
					// video and shows the video area.
					if (connectionserver.isNetworkAvailable(getApplicationContext())) {
						addInternetOnCreate();
					} else {
						vl.setVisibility(View.GONE);
						loading_view.setVisibility(View.GONE);
						eorry_view.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					// path must be set before small(), because addVideo reads it from the field
					// when its message arrives.
					path = listVideoDetailEntity.get(0).getVideoUrl();
					id = intent.getExtras().getString("videoNewId");
					// small() sends three messages from other threads, so the views are filled
					// shortly afterwards and in no fixed order; the video area is made visible
					// here at once.
					small(listVideoDetailEntity);
					vl.setVisibility(View.VISIBLE);
					loading_view.setVisibility(View.GONE);
					eorry_view.setVisibility(View.GONE);
					break;
				default:
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				vl.setVisibility(View.GONE);
				loading_view.setVisibility(View.GONE);
				eorry_view.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * The fetch starts only if Vitamio's libraries pass the check; otherwise nothing more happens
	 * on this path, and neither message 2 nor the error page follows.
	 */
	private void addInternetOnCreate(){
		intent = getIntent();
		if (LibsChecker.checkVitamioLibs(this)){
	      
	        listVideoDetailEntity = new ArrayList<VideoDetailEntity>();
	        // The first list is replaced once the background fetch ends. On any fetch or parse
	        // failure the list may be empty or null, and get(0) then throws into the handler's
	        // catch, which shows the error page.
	        new Thread(new Runnable() {
				@Override
				public void run() {
					listVideoDetailEntity = pullVideoDeatilXml();
					handlerTimer.sendEmptyMessage(2);
				}
			}).start();
		}
	}
	/**
	 * JavaScript is enabled so the bundled error.html can call refresh and gotoSet on the object
	 * registered as "demo".
	 */
	private void BuidErrView(WebView wv) {
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setSupportZoom(false);
		wv.addJavascriptInterface(new JavaScriptInterface(), "demo");
		wv.loadUrl("file:///android_asset/error.html");
	}
	public class JavaScriptInterface {
		/**
		 * Bridge calls arrive off the UI thread, so the view changes are posted to handler. After
		 * one second, MyThread runs on the main thread (postDelayed runs it there, not on a new
		 * thread) and sends message 1, which repeats the start-up check.
		 */
		public void refresh() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loading_view.setVisibility(View.VISIBLE);
					eorry_view.setVisibility(View.GONE);
					vl.setVisibility(View.GONE);
					handler.postDelayed(new MyThread(), 1000);
				}
			});
		}
		/**
		 * Opens the wireless settings screen through OpenNet, posted to the main thread like
		 * refresh.
		 */
		public void gotoSet() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					OpenNet();
				}
			});
		}
	}
	public void OpenNet() {
		Intent it = new Intent("android.settings.WIRELESS_SETTINGS");
		startActivity(it);
	}
	/**
	 * Only sends message 1. It serves both as a thread body in video_timer and as a delayed
	 * runnable in refresh.
	 */
	public class MyThread implements Runnable {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handlerTimer.sendMessage(message);
		}
	}
	private void video_timer() {
		new Thread(new MyThread()).start();
	}
	
	
	/**
	 * Posts with an empty parameter array to serverUrl + videos_DetailUrl + "/" + the videoNewId
	 * extra; for example, id "42" requests ".../42". The reply is parsed into entities. Any
	 * exception is printed and list is returned as it stands, which is the empty list if the
	 * request failed. The method reads intent, so addInternetOnCreate must set it first.
	 */
	private List<VideoDetailEntity> pullVideoDeatilXml(){
		List<VideoDetailEntity> list = new ArrayList<VideoDetailEntity>();
		try{
			String strVideoDateXml = vs.executeHttpPost(
					BaseConfig.serverUrl+BaseConfig.videos_DetailUrl+"/"+intent.getExtras().getString("videoNewId"),
					strzu);
			
			list = vs.getWebServicePullXmlStringListVideoDetailEntity(strVideoDateXml);
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Empty parameter array shared by both POST calls. Field initializers run at construction, so
	 * it is ready even though it is declared below the method that uses it.
	 */
	private String[] strzu = new String[0];
	private TextView textViewParticular,textViewWindow,textViewDateTitle,textViewVideoTime;
	private View view;
	
	/**
	 * These three handlers are built on the main thread, so their messages run there even though
	 * small() sends them from worker threads. The what codes 22 and 23 are never checked.
	 */
	Handler handlerOnCreate = new Handler(){
		public void handleMessage(Message msg) {
			addVideo((List<VideoDetailEntity>) msg.obj);
		}
	};
	Handler handlerOnCreateFoot = new Handler(){
		public void handleMessage(Message msg) {
			addFootView((List<VideoDetailEntity>) msg.obj);
  		}
   	};
   	Handler handlerOnCreateBiaoTi = new Handler(){
   		public void handleMessage(Message msg) {
			addVideoDate((List<VideoDetailEntity>) msg.obj);
  		}
   	};
   	/**
   	 * Needs videoLayout and btn_ok, which small() assigns before sending its messages. The URL
   	 * comes from the path field, not from the list.
   	 */
   	private void addVideo(List<VideoDetailEntity> lvde){
   		mVideoView = (VideoView) videoLayout.findViewById(R.id.surface_view);
   		
   		mVideoView.setVideoPath(path,0, btn_ok,null, null,this);
   		
		mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPlayActivity.this, "视频连接出错", Toast.LENGTH_SHORT).show();
				// Following the media player's listener contract, returning false marks the error
				// as not handled here; the toast is this class's only reaction to it.
				return false;
			}
		});
		mVideoView.setBufferSize(512);
		mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_LOW);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to 0 on completion, so the next start plays from the beginning.
				mVideoView.seekTo(0);
				Toast.makeText(VideoPlayActivity.this, "视频播放完毕!", 2000).show();
			}
		});
   	}
   	/**
   	 * Finds the views that addVideo and addFootView use before any thread starts, because their
   	 * handlers read videoLayout, btn_ok and btn_jzok. Each message carries the same list as obj.
   	 */
   	private void small(final List<VideoDetailEntity> lvde){
   		videoLayout = (LinearLayout) findViewById(R.id.videoInclude);
   		btn_ok = (Button) findViewById(R.id.btn_ok);
   		btn_jzok = (ToggleButton) findViewById(R.id.btn_jzdok);
        splljzz = (LinearLayout) findViewById(R.id.splljzz);
        
        new Thread(new Runnable() {
			@Override
			public void run() {
				handlerOnCreate.sendMessage(handlerOnCreate.obtainMessage(22,lvde));
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				handlerOnCreateBiaoTi.sendMessage(handlerOnCreateBiaoTi.obtainMessage(23, lvde));
			}
		}).start();
        new Thread(new Runnable() {
			@Override
			public void run() {
				handlerOnCreateFoot.sendMessage(handlerOnCreateFoot.obtainMessage(23, lvde));
			}
		}).start();
   	}
   	private void addFootView(List<VideoDetailEntity> lvde){
        btn_ok.setOnClickListener(new BtnOk());
		btn_jzok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			}
		});
		// Assumes the list has an index 0. This text is replaced again on every return through
		// onActivityResult.
		tv_textViewDiscussCount.setText(lvde.get(0).getDissussCount());
		ImageView iv_XX = (ImageView) footLayout.findViewById(R.id.imageViewXX);
		iv_XX.setOnClickListener(new IvXX());
		textViewParticular = ((TextView) findViewById(R.id.textViewParticular));
		// Body text, then a line with BaseConfig.indentation, a label and the editor's name; each
		// part ends with a newline.
		textViewParticular.setText(lvde.get(0).getcData().trim()+"\n"+BaseConfig.indentation+"编辑:"+lvde.get(0).getBianji()+"\n");
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.scrollLinearLayout);
		ViewGroup.LayoutParams lp = ll.getLayoutParams();
		// The integer division runs first. For a 1280-pixel height, 1280/28 = 45 and 45*5 = 225
		// pixels, slightly under 5/28 of the screen.
		lp.height = getDistinguishabilityScreenHeight()/28*5; 
		 
		CenterLayout ivvwc = (CenterLayout) findViewById(R.id.ivvwc);
		ViewGroup.LayoutParams lpa = ivvwc.getLayoutParams();
		// Same pattern for the video container: 1280/35 = 36, and 36*11 = 396 pixels.
		lpa.height = getDistinguishabilityScreenHeight()/35*11; 
		textViewParticular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
   	}
   	/**
   	 * The source is appended after the time only when it is non-empty; for example, time "10:00"
   	 * with an empty source shows just "10:00". getLaiyuan() must not return null, because equals
   	 * is called on it.
   	 */
   	private void addVideoDate(List<VideoDetailEntity> lvde){
   		textViewDateTitle = (TextView) findViewById(R.id.textViewDateTitle);
		textViewDateTitle.setText(lvde.get(0).getTitle());
		textViewVideoTime = (TextView) findViewById(R.id.textViewVideoTime);
		if (!lvde.get(0).getLaiyuan().equals("")) {
			textViewVideoTime.setText(lvde.get(0).getTime()+BaseConfig.indentation+"来源："+ lvde.get(0).getLaiyuan());
		}else {
			textViewVideoTime.setText(lvde.get(0).getTime());
		}
		discussCount = (TextView) findViewById(R.id.discussCount);
		// The same count as in the footer, shown in the header.
		discussCount.setText(lvde.get(0).getDissussCount());
   	}
	/**
	 * The popup and its view are created once and then reused; each call only resets the text and
	 * shows the popup again. Its width is the screen width and its height a fifth of the screen
	 * height, e.g. 1280/5 = 256 pixels.
	 */
	private void showWindow(View parent) {  
		if (popupWindow == null) {  
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
            view = layoutInflater.inflate(R.layout.video_play_window, null); 
            popupWindow = new PopupWindow(view, getDistinguishabilityScreenWidth(), getDistinguishabilityScreenHeight()/5);
        }
		
		textViewWindow = (TextView)view.findViewById(R.id.textViewWindow);
		textViewWindow.setText("要比较中国与欧洲两地生活水平的真实差距并不需要把两种货币换算来换算去，只要以1:1的比率来算一算各自的收入与支出就能够看出中国老百姓与欧洲老百姓在生活水平上的真实差距了。假设一个中国人的收入是1000元人民币，一个欧洲人的收入刚好也是1000元欧元，正好可以比较。");
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Centres the popup horizontally: half the display width minus half the popup width.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;

		// Shows the popup below parent, shifted up 250 pixels so that it overlaps the anchor.
		popupWindow.showAsDropDown(parent, xPos, -250);
	}
    /**
     * Every returning screen is handled the same way: requestCode 1 (full screen) and 10
     * (comments) are not told apart, and resultCode is not checked.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	String spjdu = (data != null && data.getExtras() != null) ? data.getExtras().getString("spjdu") : null;
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				// The count is refreshed after every returning screen. The network call runs
    				// here and handlerdiscussCount only shows the result.
    				String strCountXml = vs.executeHttpPost(
    						BaseConfig.serverUrl+BaseConfig.comment_of_count_url+"/"+id,
    						strzu);
    				String count = vs.getOnlyPointXML(strCountXml, "result");
    				handlerdiscussCount.sendMessage(handlerdiscussCount.obtainMessage(23, count));
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}).start();
    	try{
    		// Only the full-screen player returns "spjdu". For comment screens spjdu is null,
    		// parseLong throws, and the catch skips the seek. A value such as "15300" seeks to
    		// 15.3 seconds.
    		long searcherInput = Long.parseLong(spjdu);
        	mVideoView.seekTo(searcherInput);
    	}catch(Exception e){
    	}
    } 
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Only the first back press (repeat count 0) is handled. Playback stops, and finally makes
		// sure the activity finishes even if stopping throws; returning true consumes the key.
		// Other keys return false without calling super.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){  
	        try{
	        	mVideoView.stopPlayback();
	        }catch(Exception e){
	        }finally{
	        	finish();
	        }
	        return true;
		}
		return false;  
	}
	class BtnBack implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try{
	        	mVideoView.stopPlayback();
	        }catch(Exception e){
	        }
			finish();
		}
	}
	class EtComment implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Stays 0 if no player exists yet, because the exception from the missing view is
			// caught.
			long l = 0;
	        try{
	        	l = mVideoView.getCurrentPosition();
	        	mVideoView.stopPlayback();
	        }catch(Exception e){
	        }
	        // Packs type "1", the video id and the position in milliseconds with ";_;" separators;
	        // id "42" at 15300 ms gives "1;_;42;_;15300". Request code 10 brings control back to
	        // onActivityResult.
	        String str = "1"+";_;"+id+";_;"+l;
	        Intent intentComment = new Intent(VideoPlayActivity.this, Comment_AddActivity.class);
	        intentComment.putExtra("Comment", str);
	        startActivityForResult(intentComment, 10);
		}
	}
    /**
     * Runs on the main thread, so the count that onActivityResult's worker thread fetched can be
     * written to the view here.
     */
    Handler handlerdiscussCount = new Handler(){
    	public void handleMessage(Message msg) {
			try {
				String count = (String) msg.obj;
				tv_textViewDiscussCount.setText(count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };
    /**
     * Playback stops here, and the full-screen player resumes from l. The string is the position
     * followed by the URL, e.g. "15300;_;" + path, which VideoPlayFullActivity splits back at
     * ";_;".
     */
    class BtnOk implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			long l = mVideoView.getCurrentPosition();
			mVideoView.stopPlayback();
			// Reuses the intent field; addInternetOnCreate restores the launch intent on the next
			// retry.
			intent = new Intent(VideoPlayActivity.this,VideoPlayFullActivity.class);
			
	        String str = l+";_;"+path;
			intent.putExtra("full1", str);
			startActivityForResult(intent, 1);
		}
    }
    class IvXX implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Toast.makeText(VideoPlayActivity.this, "XX!", 2000).show();
		}
    }
    class IvDownLoad implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Toast.makeText(VideoPlayActivity.this, "点击下载!", 2000).show();
		}
    }
    class PlComment implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				// Leaves for the comment list only when connected. Otherwise a toast is shown and
				// playback is not touched.
				if (vs.isNetworkConnected(VideoPlayActivity.this)) {
					long l = 0;
	    	        try{
	    	        	l = mVideoView.getCurrentPosition();
	    	        	mVideoView.stopPlayback();
	    	        }catch(Exception e){
	    	        }
					String str = "1"+";_;"+id+";_;"+l;
					Intent intentComment = new Intent(VideoPlayActivity.this, Comment_XxActivity.class);
					intentComment.putExtra("Comment", str);
			        startActivityForResult(intentComment, 10);
				}else {
					Toast.makeText(VideoPlayActivity.this, "网络未连接", 2000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
