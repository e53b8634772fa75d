/*
 * Shows one news article. After a 200 ms delay it fetches the article XML for newsID on a worker
 * thread, then fills the page on the UI thread: title, time and source, editor, body text, one
 * picture row per picUrl entry, up to three related-news links and up to three comments. The parse
 * callbacks add related news and comments to the semicolon-joined strings s1, s2 and p1–p5, which
 * are split and laid out once parsing ends. The layouts rl, r2 and r4 act as three states:
 * loading, error page and content. Pictures are cached in a local folder, and back() clears that
 * folder.
 */
package dbw.jixi.newsclient.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dbw.jixi.newsclient.MainActivity;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.comment.Comment_AddActivity;
import dbw.jixi.newsclient.comment.Comment_XxActivity;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.serverutils.fileutil.XmlCallback;
import dbw.jixi.newsclient.video.service.VideoService;
import dbw.jixi.newsclient.video.service.impl.VideoServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class News_Detail extends Activity {
	private WebView wv1;
	private RelativeLayout rl, r2, r4;
	/**
	 * Comes from the "id" extra, or from the settings XML when act is "ser". It is used in the
	 * detail URL, the count URL and the comment extras.
	 */
	private int newsID = 0;
	/**
	 * Copied from More_GetParam.nopic in onCreate. Pictures load by themselves only when this is 0
	 * and connectionserver.isWiFi is true; otherwise each picture loads when tapped.
	 */
	private int wu_Tu = 0;
	/**
	 * Chooses the paths in onCreate and back(). "ser" reads newsID from settings, and "list" makes
	 * back() just finish. Any other value makes back() open MainActivity first.
	 */
	private String act = "";
	private TextView t1, t2;
	private TextView bianji;
	private TextView t3, xg_l1_t1, xg_l2_t1, xg_l3_t1, xg_l1_t1PL,
			xg_l2_t1PL, xg_l3_t1PL, xg_l1_t1PLID, xg_l2_t1PLID, xg_l3_t1PLID,
			xg_l1_t1PLTM, xg_l2_t1PLTM, xg_l3_t1PLTM, xg_l1_t1PLNA,
			xg_l2_t1PLNA, xg_l3_t1PLNA;
	private ImageView iv_l1_t1PLNA, iv_l2_t1PLNA, iv_l3_t1PLNA;
	private LinearLayout xg_l1, xg_l2, xg_l3;
	
	private TextView textViewDiscussCount;
	
	private Button btn_dz;
	private EditText et_pl;
	
	private LinearLayout pinglunshuliang;
	
	private LinearLayout btn_back;
	/**
	 * s1 and s2 hold related-news ids and titles. p1–p5 hold comment id, content, username, date
	 * and headImage. Each value ends with ";", so after split the i-th piece of every string
	 * belongs to the same entry.
	 */
	private String s1 = "", s2 = "", p1 = "", p2 = "", p3 = "", p4 = "", p5 = "";
	private VideoService vs = new VideoServiceImpl();
	private File cache;
	/**
	 * Created during activity construction, so it runs on the UI thread and may set the count
	 * text.
	 */
	Handler handlerdiscussCount = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The count was fetched on the thread started in onRestart.
				String count = (String) msg.obj;
				textViewDiscussCount.setText(count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};	
	@Override
	protected void onRestart() {
		// onRestart runs when the activity comes back from being stopped, for example after a
		// comment screen. The count is fetched off the UI thread because it is a network call.
		new Thread(new Runnable() {
			public void run() {
				try {
					String[] strzu = new String[]{};
					String strCountXml = vs.executeHttpPost(BaseConfig.serverUrl + BaseConfig.comment_of_count_url + "/" + newsID, strzu);
					String count = vs.getOnlyPointXML(strCountXml, "result");
					// The handler ignores the what value 23 and reads only obj.
					handlerdiscussCount.sendMessage(handlerdiscussCount.obtainMessage(
							23,count));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();		
		super.onRestart();
	}


	private LinearLayout picContainer;
	/**
	 * Builds the cache path from the last "/" segment of src, so "a/b/x.jpg" maps to the
	 * "/d/x.jpg" file under the picture folder. Two sources with the same file name share one
	 * cache file. A cached file is decoded and sized through SetDr. Otherwise the file is
	 * downloaded while the percent is shown in tv2, and then this method is called again.
	 */
	private void BuidImp(ImageView iv, String src, TextView tv2) {
		String local_img = BaseConfig.PATH + BaseConfig.news_pic_Dic + "/d"
				+ src.substring(src.lastIndexOf("/"));
		File fl = new File(local_img);
		if (fl.exists()) {
			Bitmap d = BitmapFactory.decodeFile(local_img);
			SetDr(iv, d);		
		} else {
			// The download runs on its own thread; the picture is shown on the UI thread.
			new Thread() {
				public void run() {
					HttpURLConnection con = null;
					try {
						con = connectionserver.downFileConnection(src);
						if (con != null) {

							InputStream is = con.getInputStream();

							// Used only for the percent shown below. For example, 512 of 2048
							// bytes gives 25.
							int length = con.getContentLength();

							int temp = 0;
							int siz = 0;
							FileOutputStream fos = new FileOutputStream(local_img);
							byte buf[] = new byte[1024];

							do {
								temp = is.read(buf);
								if (temp == -1)
									break;
								fos.write(buf, 0, temp);
								siz += temp;
								// The worker thread may not touch views, so the percent goes into
								// the tag. sendMsg then has zyb_handler copy it into the text on
								// the UI thread. For example, siz 3072 and length 10240 give
								// "30%".
								tv2.setTag(siz * 100 / length + "%");
								sendMsg( tv2);

							} while (true);

							fos.close();
							is.close();
							// The method runs again on the UI thread, now finds the file, and
							// takes the decode branch. Decoding and layout therefore happen on the
							// UI thread.
							handler.post(new Runnable() {
								public void run() {
									BuidImp(iv, src, tv2);
								}
							});
						}

					} catch (Exception e) {
						// A download that fails midway leaves no partial file for the next load to decode.
						fl.delete();
						// On failure the loadingpic drawable is shown in place of the picture.
						handler.post(new Runnable() {
							public void run() {
								iv.setImageBitmap(BitmapFactory.decodeStream(getResources()
										.openRawResource(R.drawable.loadingpic), null, null));
							}
						});
					} finally {
						if (con != null)
							con.disconnect();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Used for comment avatars. It works like the overload above but shows no progress and does
	 * not resize the view. It falls back to the niming1 drawable.
	 */
	private void BuidImp(ImageView iv, String src) {
		String local_img = BaseConfig.PATH + BaseConfig.news_pic_Dic + "/d"
				+ src.substring(src.lastIndexOf("/"));
		File fl = new File(local_img);
		if (fl.exists()) {
			Bitmap d = BitmapFactory.decodeFile(local_img);
			iv.setImageBitmap(d);
		} else {
			// The download runs on its own thread; the picture is shown on the UI thread.
			new Thread() {
				public void run() {
					HttpURLConnection con = null;
					try {
						con = connectionserver.downFileConnection(src);
						if (con != null) {
							InputStream is = con.getInputStream();
					
							@SuppressWarnings("unused")
							int length = con.getContentLength();
							int temp = 0;
							int siz = 0;
							FileOutputStream fos = new FileOutputStream(local_img);
							byte buf[] = new byte[1024];
							do {
								temp = is.read(buf);
								if (temp == -1)
									break;
								fos.write(buf, 0, temp);
								siz += temp;
							} while (true);
							fos.close();
							is.close();
							handler.post(new Runnable() {
								public void run() {
									BuidImp(iv, src);
								}
							});
						}
					} catch (Exception e) {
						// A download that fails midway leaves no partial file for the next load to decode.
						fl.delete();
						handler.post(new Runnable() {
							public void run() {
								iv.setImageBitmap(BitmapFactory.decodeStream(getResources()
										.openRawResource(R.drawable.niming1), null, null));
							}
						});
					} finally {
						if (con != null) {
							con.disconnect();
						}
					}
				}
			}.start();
		}
	}
	/**
	 * Sends one message per downloaded chunk, so text updates come through in read order.
	 */
	private void sendMsg(TextView tv2){
		Message msg = new Message();
		msg.obj = tv2;
		zyb_handler.sendMessage(msg);
	}
	/**
	 * Runs on the UI thread and writes the progress tag set by the download thread into the label.
	 */
	private Handler zyb_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
			} else {
				TextView tv2 = (TextView)msg.obj;
				tv2.setText(""+tv2.getTag());
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sets the view to the full display width and scales the height to keep the bitmap's shape.
	 * For example, a 400×300 bitmap on a 1080-wide display becomes 1080×810.
	 */
	protected void SetDr(ImageView iv, Bitmap d) {
		iv.setImageBitmap(d);
		iv.setLayoutParams(new RelativeLayout.LayoutParams(getWindowManager()
				.getDefaultDisplay().getWidth(), getWindowManager()
				.getDefaultDisplay().getWidth()
				* d.getHeight() / d.getWidth()));
		iv.setAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		cache = new File(BaseConfig.PATH + BaseConfig.picDic + BaseConfig.videos_pic_Dic + BaseConfig.videos_pic_Dic_lm + "1");
		// Replaces the static, shared PATH with the parent of the app's files folder plus a hidden
		// folder. For example, ".../pkg/files" becomes ".../pkg/.dbwNewsCache". The cache line
		// above still used the PATH value from before this reset.
		BaseConfig.PATH = getFilesDir().getPath().replace("/files", "") + "/.dbwNewsCache";
		// Prepares the "/d" picture folder that BuidImp writes into, under the PATH just set.
		fileutil.MakeDic(BaseConfig.news_pic_Dic + "/d");
		wu_Tu = More_GetParam.nopic;
		rl = (RelativeLayout) this.findViewById(R.id.RelativeLayout1);
		r2 = (RelativeLayout) this.findViewById(R.id.RelativeLayout2);
		wv1 = (WebView) this.findViewById(R.id.webView1);
		r4 = (RelativeLayout) this.findViewById(R.id.RelativeLayout4);
		t1 = (TextView) this.findViewById(R.id.t1);
		t2 = (TextView) this.findViewById(R.id.t2);
		t3 = (TextView) this.findViewById(R.id.t3);

		xg_l1 = (LinearLayout) findViewById(R.id.xg_l1);
		xg_l2 = (LinearLayout) findViewById(R.id.xg_l2);
		xg_l3 = (LinearLayout) findViewById(R.id.xg_l3);
		xg_l1_t1 = (TextView) findViewById(R.id.xg_l1_t1);
		xg_l2_t1 = (TextView) findViewById(R.id.xg_l2_t1);
		xg_l3_t1 = (TextView) findViewById(R.id.xg_l3_t1);
		// The three footer layouts contain the same child ids, so each lookup below is scoped to
		// its footer to get the right instance.
		LinearLayout footLayout1 = (LinearLayout) this.findViewById(R.id.xg_l1_t1PL001);
		LinearLayout footLayout2 = (LinearLayout) this.findViewById(R.id.xg_l1_t1PL002);
		LinearLayout footLayout3 = (LinearLayout) this.findViewById(R.id.xg_l1_t1PL003);
		bianji = (TextView) this.findViewById(R.id.bianji);
		xg_l1_t1PL = (TextView) footLayout1.findViewById(R.id.text);
		xg_l2_t1PL = (TextView) footLayout2.findViewById(R.id.text);
		xg_l3_t1PL = (TextView) footLayout3.findViewById(R.id.text);

		xg_l1_t1PLID = (TextView) footLayout1.findViewById(R.id.textView1);
		xg_l2_t1PLID = (TextView) footLayout2.findViewById(R.id.textView1);
		xg_l3_t1PLID = (TextView) footLayout3.findViewById(R.id.textView1);

		xg_l1_t1PLTM = (TextView) footLayout1.findViewById(R.id.textViewTime);
		xg_l2_t1PLTM = (TextView) footLayout2.findViewById(R.id.textViewTime);
		xg_l3_t1PLTM = (TextView) footLayout3.findViewById(R.id.textViewTime);

		xg_l1_t1PLNA = (TextView) footLayout1
				.findViewById(R.id.textViewUserName);
		xg_l2_t1PLNA = (TextView) footLayout2
				.findViewById(R.id.textViewUserName);
		xg_l3_t1PLNA = (TextView) footLayout3
				.findViewById(R.id.textViewUserName);

		iv_l1_t1PLNA = (ImageView) footLayout1
				.findViewById(R.id.news_body_list_item_icon);
		iv_l2_t1PLNA = (ImageView) footLayout2
				.findViewById(R.id.news_body_list_item_icon);
		iv_l3_t1PLNA = (ImageView) footLayout3
				.findViewById(R.id.news_body_list_item_icon);

		
		textViewDiscussCount = (TextView) this
				.findViewById(R.id.textViewDiscussCount);
		
		btn_dz = (Button)findViewById(R.id.btn_dz);
		btn_dz.setOnClickListener(new PlComment());
		
		et_pl = (EditText)findViewById(R.id.editTextComment);
		// Tapping the comment box opens Comment_AddActivity with "0;_;" followed by the id, for
		// example "0;_;42". The refreshed count comes from onRestart when the user returns.
		et_pl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/**
				 * 参数 "0;_;信息ID"
				 */
				String str = "0;_;" + newsID;
				Intent intentComment = new Intent(News_Detail.this,
						Comment_AddActivity.class);
				intentComment.putExtra("Comment", str);
				startActivityForResult(intentComment, 10);
			}
		});

		pinglunshuliang = (LinearLayout) this
				.findViewById(R.id.pinglunshuliang);
		pinglunshuliang.setOnClickListener(new PlComment());
		picContainer = (LinearLayout) this.findViewById(R.id.c1);
		Intent inte = getIntent();
		newsID = inte.getIntExtra("id", 0);
		act = inte.getStringExtra("act");
		// In "ser" mode the id stored in the settings XML replaces the intent's id. The reader is
		// cleared after use.
		if (act.equals("ser")) {
			XmlRead xr = new XmlRead(BaseConfig.more_set_xml);
			newsID = More_GetParam.getNewsID(xr);
			xr.clear();
		}
		
		btn_back = (LinearLayout)this.findViewById(R.id.imageView1);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		});
		
		// The first load runs on the UI thread through runnable. refresh() reuses the same
		// runnable with a 1000 ms delay.
		handler.postDelayed(runnable, 200);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void BuidErrView(WebView wv) {
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		ws.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		ws.setSupportZoom(false);
		wv.addJavascriptInterface(new JavaScriptInterface(), "demo");
		wv.loadUrl("file:///android_asset/error.html");
	}

	@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
	private void BuidWebView(WebView wv) {
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		/**
		 * 开启webview缩放功能
		 */
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wv.getSettings().setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					handler.post(new Runnable() {
						public void run() {
							rl.setVisibility(View.GONE);
							r2.setVisibility(View.GONE);
							r4.setVisibility(View.VISIBLE);
						}
					});

				}
				super.onProgressChanged(view, progress);
			}
		});
	}

	/**
	 * Created on the UI thread, so anything posted to it from worker threads runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		public void run() {
			// Removes any other pending copy of this runnable, so a delayed refresh and an earlier
			// post do not both load the page.
			handler.removeCallbacks(this);

			if (connectionserver.isNetworkAvailable(getApplicationContext())) {
				// The request runs on its own thread; the page is filled on the UI thread.
				new Thread() {
					public void run() {
						// The reply "er" marks a failed request and is checked below on the UI
						// thread.
						String b = connectionserver.sendPostRequest(
								getApplicationContext(),
								null,
								BaseConfig.news_detailUrl + "/"
										+ newsID+BaseConfig.ApplicationsID, "");
						handler.post(new Runnable() {
							public void run() {
								if (b.equals("er")) {

									rl.setVisibility(View.GONE);
									r2.setVisibility(View.VISIBLE);
									r4.setVisibility(View.GONE);
									BuidErrView(wv1);
								} else {
									// The comment block after this call reads p1–p5. It therefore
									// relies on the callbacks having run before ReadXml returns.
									fileutil.ReadXml(b, new XmlCallback() {

										public void XmlStartDocument() {

										}

										public void XmlStartTag(XmlPullParser pullParser) {
											// The newsDetail element carries the header fields as
											// attributes and the body as its text.
											if ("newsDetail".equals(pullParser.getName())) {

												t1.setText(pullParser.getAttributeValue("",
														"title"));
												String str = "";
												// With time T and source S the line reads T, an
												// ideographic space (U+3000), then "来源:" and S. With
												// an empty source only T is shown.
												if (!pullParser.getAttributeValue("", "laiYuan")
														.equals("")) {
													str = pullParser.getAttributeValue("",
															"time")
															+ "\u3000来源:"
															+ pullParser.getAttributeValue("",
																	"laiYuan");
												} else {
													str = pullParser.getAttributeValue("",
															"time");
												}
												t2.setText(str);
                                
												if (!pullParser.getAttributeValue("",
				         								"userName").equals("")) {
													bianji.setText(BaseConfig.indentation + "编辑:"
															+ pullParser.getAttributeValue("", "userName") + "\n");
												} else {
												 bianji.setVisibility(View.GONE);
												 }

												// picUrl and picSummary are parallel ";" lists: the
												// i-th caption belongs to the i-th picture.
												final String pics = pullParser.getAttributeValue(
														"", "picUrl");
												final String smrs = pullParser.getAttributeValue(
														"", "picSummary");
												textViewDiscussCount.setText(pullParser.getAttributeValue(
														"", "discussCount"));

								
												try {
													// "!{}!" in the body marks a line break. If reading
													// the text fails, t3 keeps its layout text.
													String nt = pullParser.nextText();
													t3.setText(nt.replace("!{}!", "\n"));
												} catch (Exception e) {
												}

												if (!pics.equals("")) {
													// For example, picUrl "a.jpg;b.jpg" with picSummary
													// "one" gives two rows. The second row has no
													// caption because of the length check below.
													final String[] picss = pics.split(";");
													String [] smrss = smrs.split(";");
													for (int i = 0; i < picss.length; i++) {
														// A final copy of i, so the anonymous classes below
														// can read the index.
														final int j = i;
														View v = View.inflate(News_Detail.this, R.layout.n_p, null);
														final ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
														TextView tv = (TextView) v.findViewById(R.id.textView1);
														final TextView tv2 = (TextView) v.findViewById(R.id.textView2);
										
														if(smrss.length > i){
														tv.setText(smrss[i]);
														}
													  // Pictures load by themselves on Wi-Fi when
													  // no-picture mode is off. Otherwise the comment
													  // avatars are hidden and each picture loads on its
													  // first tap.
													  if (wu_Tu==0&&connectionserver.isWiFi) {
														handler.post(new Runnable() {
															@Override
															public void run() {
																BuidImp(iv, picss[j], tv2);
																tv2.setVisibility(View.GONE);
																// On the auto-load path, the avatar views are shown
																// again if any headImage entry read so far is
																// neither empty nor "0".
																String[] ss5 = p5.split(";");
																for (int i = 0; i < ss5.length; i++) {
																	if (!ss5[i].equals("") && !ss5[i].equals("0")) {
																		iv_l1_t1PLNA.setVisibility(View.VISIBLE);
																		iv_l2_t1PLNA.setVisibility(View.VISIBLE);
																		iv_l3_t1PLNA.setVisibility(View.VISIBLE);
																	}
																}
															}
														});
									
													  }else{
														  iv_l1_t1PLNA.setVisibility(View.GONE);
														  iv_l2_t1PLNA.setVisibility(View.GONE);
														  iv_l3_t1PLNA.setVisibility(View.GONE);
														  iv.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(View v) {
																BuidImp(iv, picss[j], tv2);
																tv2.setVisibility(View.GONE);
																// Turning off clicks after the first tap stops the
																// same picture from being downloaded again.
																v.setClickable(false);
															}
														});
														  }
													   picContainer.addView(v);
													}
												}
												// Returning here skips the name checks below for
												// this tag.
												return;
											}
						
											if ("relationNews".equals(pullParser.getName())) {
												s1 += pullParser.getAttributeValue("", "newsId") + ";";
												s2 += pullParser.getAttributeValue("", "title") + ";";
												return;
											}
											if("Discuss".equals(pullParser.getName())){
												p1 += pullParser.getAttributeValue("", "CommentID")+";";
												p2 += pullParser.getAttributeValue("", "content")+";";
												p3 += pullParser.getAttributeValue("", "username")+";";
												p4 += pullParser.getAttributeValue("", "publishDate")+";";
												p5 += pullParser.getAttributeValue("", "headImage")+";";
												return;
											}
										}

										// Rebuilds the rows from the full s1 and s2 each time it
										// is called, so repeated calls leave the same result.
										public void XmlEndTag() {

											if (!s1.equals("")) {
												LinearLayout xgpl1 = (LinearLayout) findViewById(R.id.xg_l1);
												LinearLayout xgpl2 = (LinearLayout) findViewById(R.id.xg_l2);
												LinearLayout xgpl3 = (LinearLayout) findViewById(R.id.xg_l3);

												String[] ss1 = s1.split(";");
												String[] ss2 = s2.split(";");
												// Only indexes 0–2 have cases, so ids after the
												// third are ignored. The last case that runs sets
												// the final visibility. With two ids, case 1 leaves
												// rows one and two shown and row three hidden.
												for (int i = 0; i < ss1.length; i++) {
													switch (i) {
													case 0:
														xgpl1.setVisibility(View.VISIBLE);
														xgpl2.setVisibility(View.GONE);
														xgpl3.setVisibility(View.GONE);
														xg_l1.setOnClickListener(new Xg_l1());
														xg_l1_t1.setText(ss2[i]);
														xg_l1_t1.setTag(ss1[i]);
														break;
													case 1:
														xgpl1.setVisibility(View.VISIBLE);
														xgpl2.setVisibility(View.VISIBLE);
														xgpl3.setVisibility(View.GONE);
														xg_l2.setOnClickListener(new Xg_l2());
														xg_l2_t1.setText(ss2[i]);
														xg_l2_t1.setTag(ss1[i]);
														break;
													case 2:
														xgpl1.setVisibility(View.VISIBLE);
														xgpl2.setVisibility(View.VISIBLE);
														xgpl3.setVisibility(View.VISIBLE);
														xg_l3.setOnClickListener(new Xg_l3());
														xg_l3_t1.setText(ss2[i]);
														xg_l3_t1.setTag(ss1[i]);
														break;
													}
												}
											} else {
												// With no related news the whole section is hidden.
												LinearLayout xgtjlayout = (LinearLayout) findViewById(R.id.xgtjlayout);
												xgtjlayout.setVisibility(View.GONE);
											}
										}

										public void XmlEndDocument() {
										}

									});
									LinearLayout xgtjlayout1 = (LinearLayout) findViewById(R.id.xgtjlayout1);
									if (!p1.equals("")) {
										LinearLayout xgpl1 = (LinearLayout) findViewById(R.id.xg_l1PL);
										LinearLayout xgpl2 = (LinearLayout) findViewById(R.id.xg_l2PL);
										LinearLayout xgpl3 = (LinearLayout) findViewById(R.id.xg_l3PL);
										xgtjlayout1.setVisibility(View.VISIBLE);
										String[] ss1 = p1.split(";");
										String[] ss2 = p2.split(";");
										String[] ss3 = p3.split(";");
										String[] ss4 = p4.split(";");
										String[] ss5 = p5.split(";");
										// When comments exist the button label changes to the "see
										// more comments" text. With none it shows the no-comments
										// prompt below.
										btn_dz.setText("查看更多评论");

										// The same up-to-three layout as the related news. Java's
										// split drops trailing empty strings: p3 "a;;" becomes
										// ["a"]. That is why the username arrays are
										// length-checked.
										for (int i = 0; i < ss1.length; i++) {
											switch (i) {
											case 0:
												xgpl1.setVisibility(View.VISIBLE);
												xgpl2.setVisibility(View.GONE);
												xgpl3.setVisibility(View.GONE);
												xg_l1_t1PL.setText(ss2[i]);
												xg_l1_t1PLID.setText(ss1[i]);
												xg_l1_t1PLNA.setText(ss3[i]);
												xg_l1_t1PLTM.setText(ss4[i]);
												// A headImage of "0" means no avatar. Any other
												// value is downloaded only on Wi-Fi with pictures
												// enabled.
												if (ss5[i].equals("0")) {
												} else {
													if(wu_Tu==0&&connectionserver.isWiFi){
													iv_l1_t1PLNA.setVisibility(View.VISIBLE);
													BuidImp(iv_l1_t1PLNA, ss5[i]);
													}
												}
												break;
											case 1:
												xgpl1.setVisibility(View.VISIBLE);
												xgpl2.setVisibility(View.VISIBLE);
												xgpl3.setVisibility(View.GONE);
												xg_l2_t1PL.setText(ss2[i]);
												xg_l2_t1PLID.setText(ss1[i]);
												if(ss3.length >= 2){
												xg_l2_t1PLNA.setText(ss3[i]);
												}else{
													xg_l2_t1PLNA.setText("");
												}
												xg_l2_t1PLTM.setText(ss4[i]);
												if (ss5[i].equals("0")) {
												} else {
													if(wu_Tu==0&&connectionserver.isWiFi){
													iv_l2_t1PLNA.setVisibility(View.VISIBLE);
													BuidImp(iv_l2_t1PLNA, ss5[i]);
													}
												}
												break;
											case 2:
												xgpl1.setVisibility(View.VISIBLE);
												xgpl2.setVisibility(View.VISIBLE);
												xgpl3.setVisibility(View.VISIBLE);
												xg_l3_t1PL.setText(ss2[i]);
												xg_l3_t1PLID.setText(ss1[i]);
												if(ss3.length >= 3){
												xg_l3_t1PLNA.setText(ss3[i]);
												}else{
												xg_l3_t1PLNA.setText("");
												}
												xg_l3_t1PLTM.setText(ss4[i]);
												if (ss5[i].equals("0")) {
												} else {
													if(wu_Tu==0&&connectionserver.isWiFi){
													iv_l3_t1PLNA.setVisibility(View.VISIBLE);
													BuidImp(iv_l3_t1PLNA, ss5[i]);
													}
												}
												break;
											}
										}
									} else {
									    btn_dz.setText("暂无评论，我来说两句");
										xgtjlayout1.setVisibility(View.GONE);
									}
									// Parsing and layout are done, so loading and error give way
									// to the content state.
									rl.setVisibility(View.GONE);
									r2.setVisibility(View.GONE);
									r4.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}.start();
			} else {
				// With no network the page goes straight to the error state without a request.
				rl.setVisibility(View.GONE);
				r2.setVisibility(View.VISIBLE);
				r4.setVisibility(View.GONE);
				BuidErrView(wv1);
			}
		}
	};

	/**
	 * The WebView calls these methods from page script off the UI thread, so each one posts its
	 * work to handler.
	 */
	public class JavaScriptInterface {
		public void refresh() {
			handler.post(new Runnable() {
				public void run() {
					rl.setVisibility(View.VISIBLE);
					r2.setVisibility(View.GONE);
					r4.setVisibility(View.GONE);
					// Shows the loading state, then reruns the full page load after one second.
					handler.postDelayed(runnable, 1000);
				}
			});
		}

		public void gotoSet() {
			handler.post(new Runnable() {
				public void run() {
					OpenNet();
				}
			});
		}
	}

	public void OpenNet() {
		// Opens the system wireless settings screen so the user can turn on a network.
		startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * The tag holds the related news id string set in XmlEndTag. It is parsed and a new detail
	 * screen is opened for it.
	 */
	class Xg_l1 implements OnClickListener {
		public void onClick(View v) {
			intentActivity(Integer.valueOf((String) xg_l1_t1.getTag()));

		}
	}

	class Xg_l2 implements OnClickListener {
		public void onClick(View v) {
			intentActivity(Integer.valueOf((String) xg_l2_t1.getTag()));
		}
	}

	class Xg_l3 implements OnClickListener {
		public void onClick(View v) {
			intentActivity(Integer.valueOf((String) xg_l3_t1.getTag()));
		}
	}

	public void back() {
		// Deletes the cached article pictures before leaving.
		fileutil.DeleteCacheFiles(BaseConfig.news_pic_Dic + "/d");
		// When the detail was opened from a list, or ifinit is 1, it only finishes. Otherwise
		// MainActivity is started first so the user lands on the main screen.
		if (act.equals("list")||More_GetParam.ifinit==1) {
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
		} else {
			Intent resultIntent = new Intent(this, MainActivity.class);
			startActivity(resultIntent);
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Blocks while reading, so it must not run on the UI thread. It uses a 6-second connect
	 * timeout and returns null on any failure.
	 */
	public Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;

		try {
			myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();

			conn.setConnectTimeout(6000);

			conn.setDoInput(true);

			conn.setUseCaches(false);

			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);

			is.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Opens the target as a "list" detail, so its back() just finishes. This screen is finished so
	 * the stack does not grow with each related link.
	 */
	public void intentActivity(int newsId) {
		Intent intent1 = new Intent();
		intent1.setClass(News_Detail.this, News_Detail.class);
		intent1.putExtra("id", newsId);
		intent1.putExtra("act", "list");
		startActivity(intent1);
		finish();
	}

	private void asyncImageLoad(ImageView imageView, String path) {
		final AsyncImageTask asyncImageTask = new AsyncImageTask(
				imageView);
		asyncImageTask.execute(path);
	}
	
	/**
	 * Fetches the image into the cache folder in the background and sets its Uri on the UI thread.
	 * A null result leaves the view unchanged.
	 */
	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {

		private ImageView imageView;

		public AsyncImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Uri doInBackground(String... params) {
			Uri image = null;
			try {
				image = vs.getImage(params[0], cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return image;
		}

		@Override
		protected void onPostExecute(Uri result) {
			if (result != null) {
				if (imageView != null) {
					imageView.setImageURI(result);
				}
			}
		}

	}

	class PlComment implements OnClickListener {

		/**
		 * Opens the comment list with the same "0;_;" plus id parameter when the device is
		 * connected. Otherwise a "network not connected" toast is shown.
		 */
		public void onClick(View v) {
			try {
				if (vs.isNetworkConnected(News_Detail.this)) {
					/**
					 * 参数 "0;_;信息ID"
					 */
					String str = "0;_;" + newsID;
					Intent intentComment = new Intent(News_Detail.this,
							Comment_XxActivity.class);
					intentComment.putExtra("Comment", str);
					startActivityForResult(intentComment, 10);
				} else {
					Toast.makeText(News_Detail.this, "网络未连接",
							2000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
