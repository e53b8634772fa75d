/*
 * Shows one picture set as a swipeable gallery, with the title, text, source, editor and comment
 * count of the selected picture. onCreate reads the set id, page count and comment count from the
 * intent extras and, after 200 ms, runs a loader that fetches every page of the set on a
 * background thread. The loader turns the parsed entries into PicImageUtil items and hands them to
 * PicImageGalleryAdapter on the main thread. The screen switches between a loading layout, an
 * error page in a WebView whose script can retry or open network settings, and the gallery
 * content. A static bitmap cache holds a placeholder that the adapter falls back to, plus pictures
 * that LoadImageTask loads when mHandler starts it. The back key and back button clear the picture
 * folder before finishing.
 */
package dbw.jixi.newsclient.picture;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.comment.Comment_AddActivity;
import dbw.jixi.newsclient.comment.Comment_XxActivity;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.picture.service.PictureService;
import dbw.jixi.newsclient.picture.service.PictureServiceImpl;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.video.service.VideoService;
import dbw.jixi.newsclient.video.service.impl.VideoServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicImageActivity extends Activity implements View.OnTouchListener{

	/**
	 * Static, so every instance shares it; keyed by picture URL, plus the fixed key
	 * "background_non_load" that the loader fills with the placeholder before any adapter is
	 * built, so the adapter's fallback always finds a bitmap.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	private PicMyGallery pic_gallery;
	
	/**
	 * Set id from the "PicNewId" extra; it goes into every page path, into the comment string and
	 * through Integer.valueOf into the gallery, so a non-numeric extra throws in onCreate.
	 */
	String PicNewId;
	
	private TextView pic_tv,pic_title,pic_pinglun,pic_tvcount;
	
	private LinearLayout pic_lay1, pic_lay2, pic_lay3, pinglunshuliang;
	
	private  Animation animation;
	
	private ImageView pic_ivback, pic_ivdown,pic_imageViewXX;
	
	private Intent intent;
	
	private PicImageGalleryAdapter adapter;
	
	// 图集的数据
	List<PicImageUtil> photoList = new ArrayList<PicImageUtil>();
	// 评论数量
	private String discount;
	
	// 屏幕的宽、高
	public static int screenWidth,screenHeight;

	//评论
	private EditText et_pl;
 	
	private WebView wv1;
	
	private LinearLayout r4;
	
	/**
	 * The "index" extra as text; it is both the number of pages fetched and the total shown in the
	 * "n/total" label.
	 */
	String index;
	
	String strRelease;
	
	private RelativeLayout r2;
	
	private RelativeLayout rl;
	
	/**
	 * Position whose picture and neighbours GalleryWhetherStop queues; starts at 0.
	 */
	private int num = 0;
	
	/**
	 * URLs waiting for LoadImageTask; filled on a worker thread by GalleryWhetherStop, then
	 * drained and cleared by mHandler's case 1.
	 */
	List<String> url = new ArrayList<String>();

	/**
	 * Created with the activity on the main thread, so anything posted to it may touch views.
	 */
	private Handler handler = new Handler(); 
	
	private PictureService picser = new PictureServiceImpl();
	
	int cuIndex = 1;
	
	PicMainUtil pu = new PicMainUtil();
	
	private VideoService vs = new VideoServiceImpl();
	
	/**
	 * Used only by onCreate, to delay the first load by 200 ms.
	 */
	private Handler handlers = new Handler();
	/**
	 * Runs 200 ms after onCreate, and again when the error page's refresh is tapped; the pages are
	 * fetched on a background thread and the views are updated back on the main thread.
	 */
	private Runnable runnable = new Runnable() {  
		@Override
		public void run() {
			handler.removeCallbacks(this);
			if (connectionserver.isNetworkAvailable(PicImageActivity.this.getApplicationContext())) {
				// The placeholder is cached before the worker starts, so it exists by the time the
				// adapter asks for it.
				Bitmap image= BitmapFactory.decodeResource(PicImageActivity.this.getResources(), R.drawable.pic_bg);
				imagesCache.put("background_non_load", image);
				new Thread() {
					public void run() {
						try {
							String[] canshu = new String[] {};
							String str = getPath(cuIndex);
							// Rebuilt on each run and filled page by page in order; for example,
							// count 3 fetches pages 1, 2 and 3. If any page throws, control leaves
							// before photoList is touched.
							lista = new ArrayList<Map<String, String>>();
							for (int i = 1; i <= count; i++) {
								lista.addAll(getWebService(getPath(i),canshu));
							}
							//对图集的数据进行解析
							for (int i = 0; i < lista.size(); i++) {
								PicImageUtil pu = new PicImageUtil();
								pu.setTitle(lista.get(i).get("title"));
								pu.setContent(lista.get(i).get("content"));
								pu.setPicUrl(lista.get(i).get("pictures"));
								pu.setCurrentIndex(lista.get(i).get("index"));
								pu.setDiscussCount(lista.get(i).get("count"));
								pu.setLaiyuan(lista.get(i).get("laiyuan"));
								pu.setUserName(lista.get(i).get("userName"));
								photoList.add(pu);
							}
							// Views may change only on the main thread, so the adapter swap and
							// the switch from loading (rl) and error (r2) to content (r4) are
							// posted.
							handler.post(new Runnable() {
								public void run() {
									adapter = new PicImageGalleryAdapter(photoList, PicImageActivity.this);
									pic_gallery.setAdapter(adapter);
									rl.setVisibility(View.GONE);
									r2.setVisibility(View.GONE);
									r4.setVisibility(View.VISIBLE);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							// A failed page shows the error view, as when there is no network.
							handler.post(new Runnable() {
								public void run() {
									rl.setVisibility(View.GONE);
									r2.setVisibility(View.VISIBLE);
									r4.setVisibility(View.GONE);
									pic_lay1.setVisibility(View.GONE);
									pic_lay3.setVisibility(View.GONE);
									BuidErrView(wv1);
								}
							});
						}
					}
				}.start();
			}else {
				// Without network the error page is shown straight away; this branch already runs
				// on the main thread.
				rl.setVisibility(View.GONE);
				r2.setVisibility(View.VISIBLE);
				r4.setVisibility(View.GONE);
				pic_lay1.setVisibility(View.GONE);
				pic_lay3.setVisibility(View.GONE);
				BuidErrView(wv1);
			}
		}
	};
	
	/**
	 * Raw page entries from getWebService, one map per picture.
	 */
	List<Map<String, String>> lista;
	
	/**捏合后图片缩放比例*/
	float beforeLenght = 0.0f, afterLenght = 0.0f;
	boolean isScale = false;
	float currentScale = 1.0f;

	private int downX,upX;
	
	/**更新Adapter或加载图片  */
	private Handler mHandler = new Handler()
	{
		// what 0 redraws the gallery after a picture lands in the cache; what 1 starts one
		// LoadImageTask per queued URL and empties the queue.
		public void handleMessage(Message msg) 
		{
			try{
				switch (msg.what){
					case 0:
						adapter.notifyDataSetChanged();
						break;
					case 1:
						for(int i = 0; i < url.size(); i++){
							LoadImageTask task = new LoadImageTask();
							task.execute(url.get(i));
			        					Log.i("mahua", url.get(i));
						}
						// Emptied after launching so the next GalleryWhetherStop does not start
						// the same URLs again.
						url.clear();
						break;
					}
				super.handleMessage(msg);
				}catch (Exception e) {
				e.printStackTrace();
				}
		}
	};

	/**
	 * 异步线程加载图片
	 * 
	 */
	
	class LoadImageTask extends AsyncTask<String, Void, Bitmap>{

		/**
		 * When Files.compare reports no saved copy, the bytes are downloaded with Net, decoded,
		 * cached and saved; otherwise the saved bytes are read and decoded. Either way a what 0
		 * message redraws the gallery; on an exception no message is sent and null is returned.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String url = params[0];
				boolean isExists = Files.compare(url);
				if(!isExists){
					Net net = new Net();
					byte[] data = net.downloadResource(PicImageActivity.this, url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
					Files.saveImage(url, data);
				}else {
					byte[] data = Files.readImage(url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					imagesCache.put(url, bitmap);
				}

				Message m = new Message();
				m.what = 0;
				mHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Number of pages to fetch, parsed from index.
	 */
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_image);
		// Makes the picture folder whose files the back button and back key delete.
		fileutil.MakeDic(BaseConfig.news_pic_Dic+"/d");
		
		pic_gallery = (PicMyGallery) findViewById(R.id.pic_mygallery);
		pic_gallery.setVerticalFadingEdgeEnabled(false);
		pic_gallery.setHorizontalFadingEdgeEnabled(false);
		
		pic_ivback = (ImageView) findViewById(R.id.pic_imageViewBack);
		pic_ivdown = (ImageView) findViewById(R.id.pic_imageViewDownLoad);
		pic_imageViewXX = (ImageView) findViewById(R.id.pic_imageViewXX);
		pic_title = (TextView) findViewById(R.id.pic_imageTitle);
		pic_tv = (TextView) findViewById(R.id.pic_textneirong);
		pic_pinglun = (TextView) findViewById(R.id.pic_pinglun);
		pic_tvcount = (TextView) findViewById(R.id.pic_textcount);
		
		pic_lay1 = (LinearLayout) findViewById(R.id.pic_lay1);
		pic_lay2 = (LinearLayout) findViewById(R.id.pic_lay2);
		pic_lay3 = (LinearLayout) findViewById(R.id.lay22222);
		
		pic_gallery.setVerticalFadingEdgeEnabled(false);
		pic_gallery.setHorizontalFadingEdgeEnabled(false);
		
		
		rl = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		r2 = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		wv1 = (WebView) findViewById(R.id.webView1);
		r4 = (LinearLayout) findViewById(R.id.layyyyyyy);
		
		pinglunshuliang = (LinearLayout) findViewById(R.id.pinglunshuliang);
		pinglunshuliang.setOnClickListener(new PlComment());
		
		Bundle bundle = getIntent().getExtras();
		PicNewId = bundle.getString("PicNewId");
		//图片的评论数量
		discount = bundle.getString("count");
		TextView tv_discount = (TextView) findViewById(R.id.textViewDiscussCount);
		tv_discount.setText(discount);
		
		pic_gallery.setPicNewsId(Integer.valueOf(PicNewId));
		index = bundle.getString("index");
		
		// A non-numeric "index" extra throws NumberFormatException here.
		count = Integer.valueOf(index);
		
		// The loading layout stays up until the loader shows content or the error page.
		rl.setVisibility(View.VISIBLE);
		
		handlers.postDelayed(runnable, 200);
		
		et_pl = (EditText) findViewById(R.id.editTextComment);
		et_pl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment screen receives "0;_;" followed by the id, e.g. "0;_;12" for id 12,
				// with request code 10.
				String comment = "0" + ";_;"+ PicNewId;
				Intent intent = new Intent(PicImageActivity.this,Comment_AddActivity.class);
				intent.putExtra("Comment", comment);
				startActivityForResult(intent, 10);
			}
		});
		
		pic_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// position indexes photoList, the same list the adapter shows.
				pic_title.setText(photoList.get(position).getTitle());
				// Source and editor lines are added only when at least one of them is non-empty;
				// otherwise just the text is shown.
				if(photoList.get(position).getUserName().equals("") && photoList.get(position).getLaiyuan().equals("")){
					pic_tv.setText(photoList.get(position).getContent());
				}else{
					pic_tv.setText(photoList.get(position).getContent() +
							"\n"+ BaseConfig.indentation +"来源："+ photoList.get(position).getLaiyuan() + "\n" + BaseConfig.indentation +"编辑："+ photoList.get(position).getUserName() + "\n");
				}
				pic_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
				pic_pinglun.setText(String.valueOf(photoList.get(position).getDiscussCount()));
				// For example, position 0 with index "5" shows "1/5".
				pic_tvcount.setText(String.valueOf(position + 1) + "/" +String.valueOf(index));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		/**
		 * 返回图集列表操作
		 */
		pic_ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除缓存的图片
				fileutil.DeleteCacheFiles(BaseConfig.news_pic_Dic+"/d");
				PicImageActivity.this.finish();
			}
		});
		
		//点击图片切换pic_lay1、pic_lay2的显示与隐藏
		pic_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Toggles both bars between VISIBLE and INVISIBLE; when pic_lay1 is GONE, as the
				// error branches leave it, neither branch runs.
				if(pic_lay1.getVisibility() == View.INVISIBLE){
					pic_lay1.setVisibility(View.VISIBLE);
					pic_lay2.setVisibility(View.VISIBLE);

				}
				else if(pic_lay1.getVisibility() == View.VISIBLE){
					pic_lay1.setVisibility(View.INVISIBLE);
					pic_lay2.setVisibility(View.INVISIBLE);				
				}
			}
		});

		// Screen size is stored in public statics once the views are set up.
		screenWidth = PicImageActivity.this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = PicImageActivity.this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

	}
	
	
	/**
	 * For example, id "12" and page 3 give serverUrl + pictures_DetailUrl + "/12/3".
	 */
	String getPath(int index){
		return BaseConfig.serverUrl+BaseConfig.pictures_DetailUrl+"/"+PicNewId+"/"+index;
	}
	
	
	/**
	 * 加载图片的信息
	 */
	public List<Map<String, String>> getWebService(String path,String[] canshu) throws Exception {
		// Posts to the page path, parses the reply into PicImageUtil items and copies each into a
		// map under the seven keys the loader reads back; an empty parse gives an empty list, and
		// exceptions go up to the loader's catch.
		String str = picser.executeHttpPost(path, canshu);
		List<PicImageUtil> list = picser.getWebServicePullXmlStringListPicImageUtil(str);
		Log.d("size", String.valueOf(list.size()));
		List<Map<String, String>> listmap = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> Map = new HashMap<String, String>();
			Map.put("title", list.get(i).getTitle());
			Map.put("content", list.get(i).getContent());
			Map.put("pictures", list.get(i).getPicUrl());
			Map.put("index", list.get(i).getCurrentIndex());
			Map.put("count", list.get(i).getDiscussCount());
			Map.put("laiyuan", list.get(i).getLaiyuan());
			Map.put("userName", list.get(i).getUserName());
			listmap.add(Map);
		}
		return listmap;
	}

	/**
	 * 
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			fileutil.DeleteCacheFiles(BaseConfig.news_pic_Dic+"/d");
			finish();
		}
		// Back is consumed by returning true without calling super; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		
		// Returns false, so the touch is left to other handlers.
		return false;
	}
	/**
	 * On a worker thread, queues the picture at num and its neighbours that exist, then sends what
	 * 1; for example, num 0 in a set of three queues pictures 0 and 1. An empty photoList throws
	 * on get(0), which is caught and logged.
	 */
	private void GalleryWhetherStop(){
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					int temp = num;
					if(temp == num){							
						url.add(photoList.get(num).getPicUrl());	
						if(num != 0){
							if(photoList.get(num - 1) != null){
								url.add(photoList.get(num- 1).getPicUrl());
							}
						}
						if(num != (photoList.size() - 1)){
							if(photoList.get(num + 1) != null){
								url.add(photoList.get(num+ 1).getPicUrl());
							}
						}
						Message m = new Message();
						m.what = 1;
						mHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Posts to the main thread and builds a new adapter over photoList.
	 */
	public void setListAdapter(final List<PicImageUtil> photos){
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter = new PicImageGalleryAdapter(photoList, PicImageActivity.this);
				pic_gallery.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new orientation; views and data are left as they are.
		try{
			super.onConfigurationChanged(newConfig);
			if( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){  
				Log.v("Himi", "onConfigurationChanged_ORIENTATION_LANDSCAPE");
			}else if( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){  
				Log.v("Himi", "onConfigurationChanged_ORIENTATION_PORTRAIT");
			}
		}catch(Exception e){}
	}
	
	/**
	 * 打开网络设置界面
	 */
	public void OpenNet() {
		Intent intent1 = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(intent1);
	}
	
	/**
	 * JavaScript is enabled so error.html can call the methods of the object registered under the
	 * name "demo".
	 */
	private void BuidErrView(WebView wv){
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);					//支持javascript  
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);	//set to NORMAL         
		ws.setSupportZoom(false);
		wv.addJavascriptInterface(new JavaScriptInterface(), "demo");  //JS调用Android方法
		wv.loadUrl("file:///android_asset/error.html");
	}
	
	public class JavaScriptInterface {  
		
		//刷新
		public void refresh(){
			// WebView calls these methods off the main thread, so the view changes are posted; the
			// loader then runs again.
			handler.post(new Runnable() {
				public void run() {
					// Brings back the loading view and the bars the error view hid, and fetches
					// the set again.
					rl.setVisibility(View.VISIBLE);
					r2.setVisibility(View.GONE);
					r4.setVisibility(View.GONE);
					pic_lay1.setVisibility(View.VISIBLE);
					pic_lay3.setVisibility(View.VISIBLE);
					handler.post(runnable);
				}
			});
		}
		//网络设置
		public void gotoSet(){
			// Posted to the main thread for the same reason as refresh.
			handler.post(new Runnable() {
				public void run() {
					OpenNet();
				}
			});
		}
	} 
	
	//打开评论
	class PlComment implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				// The comment list opens only when a connection exists; otherwise a toast is
				// shown.
				if(vs.isNetworkConnected(PicImageActivity.this)){
					String comment = "0" + ";_;"+ PicNewId;
					Intent intent = new Intent(PicImageActivity.this,Comment_XxActivity.class);
					intent.putExtra("Comment", comment);
					startActivityForResult(intent, 10);
				}else{
					Toast.makeText(PicImageActivity.this, "网络未连接", 2000).show();
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
