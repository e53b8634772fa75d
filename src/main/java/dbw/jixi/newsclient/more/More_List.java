/*
 * Runs the news client's settings screen: a font-size dialog, the no-picture, night-mode and
 * flash-news switches, cache size and clearing, the login entry, and the app update check. Each
 * switch toggles its checkbox and writes the new 0/1 value through More_GetParam with the shared
 * XmlRead. An update check asks the server for the latest version and, if the user agrees,
 * downloads an APK on a worker thread. The worker shares its byte counts with zyb_handler through
 * fields and posts progress codes to it. After a finished download, the installer is launched only
 * if the archive is signed like the installed app.
 */
package dbw.jixi.newsclient.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CacheManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.GuideActivity;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.server.TService;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.user.UserInfoActivity;
import dbw.jixi.newsclient.user.UserMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;

public class More_List extends Activity
{
	/**
	 * Settings store handed to every More_GetParam setter; built in onCreate, so no handler may
	 * run before it.
	 */
	private XmlRead xr;
	private View body;

	private RelativeLayout font_sizeView;
	private LinearLayout clear_cacheView;
	private RelativeLayout wu_tuView;
	private RelativeLayout ye_jianView;
	private RelativeLayout kuai_xunView;
	private RelativeLayout update_view;
	private TextView txtCacheSize_view;
	private LinearLayout guide_View;
    public View.OnClickListener NameListener;
    public View.OnClickListener NoNameListener;
	
	private RelativeLayout zt_td;
	private RelativeLayout zt_d;
	private RelativeLayout zt_z;
	private RelativeLayout zt_x;
	private ImageView      zt_td_ck;
	private ImageView      zt_d_ck;
	private ImageView      zt_z_ck;
	private ImageView      zt_x_ck;
	private LinearLayout   systemsetting_productInf;
    private RelativeLayout user;//个人中心

	/**
	 * Expected download length from the response header; the worker thread writes it and
	 * zyb_handler reads it for message 0.
	 */
	private int jcgx_fileSize;
	/**
	 * Running byte count written by the download thread and read by zyb_handler for messages 0 and
	 * 1.
	 */
	private int jcgx_downLoadFileSize;
	/**
	 * Exception message kept for zyb_handler to show when it gets code -2.
	 */
	private String jcgx_error1 = "";
	private boolean flag;
    private String name;
	private ProgressBar jcgx_pb;

	private Dialog dia1;
	private View font_sizeView_layout;
	/**
	 * Indexed by font-size level 0 to 3, in the same order as zt_arr, so one index selects both a
	 * row and its check mark.
	 */
	private ImageView[] zt_arr_ck;
	private RelativeLayout[] zt_arr;
	
	private Handler dHandler = new Handler();

	public static final String SETTING_Infos = "login";//文件保存
	private String userInfo_Name = "/userInfo_Name.txt";//本地存储用户登录昵称的文件
    private TextView userText;
    public static final String User = "name";
    public static final String auto = "isAutoLogin";
    /**
     * Set through SetContent; the no-picture, clear-cache and install paths call into it, so it
     * must be set before those run.
     */
    public ChannelTab ctb;
    public void SetContent(ChannelTab ctb) {
        this.ctb = ctb;
    }
    @Override
    protected void onRestart() {//用于发生页面跳转后改变“设置”页面中的个人中心状态
        String userNickName = fileutil.ReadFile(userInfo_Name);
        if(userNickName.equals("")){
            userText.setText("未登录");
            user.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(More_List.this,UserMainActivity.class);
                    startActivityForResult(intent, 0);
                }

            });
        }else{
            userText.setText(userNickName);
            user.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(More_List.this,UserInfoActivity.class);
                    intent.putExtra("Info", name);
                    startActivityForResult(intent, 0);

                }

            });
        }
        super.onRestart();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemsetting);
		// Strips "/files" from the files directory and appends the cache folder, e.g.
		// "<dir>/files" becomes "<dir>/.dbwNewsCache".
		BaseConfig.PATH = this.getFilesDir().getPath().replace("/files","")+"/.dbwNewsCache";
		body = findViewById(R.id.more_body);

		xr=new XmlRead(BaseConfig.more_set_xml);

		InitView();
	}
    public void meunGX() {
		// Runs the same check as tapping the update row.
		this.update_view.performClick();
    }
	protected void InitView()
	{
		font_sizeView = (RelativeLayout) this.findViewById(R.id.systemsetting_textSize);

		font_sizeView_layout = View
				.inflate(this, R.layout.font_size, null);

		zt_td_ck = (ImageView) font_sizeView_layout.findViewById(R.id.zt_td_ck);
		zt_d_ck = (ImageView) font_sizeView_layout.findViewById(R.id.zt_d_ck);
		zt_z_ck = (ImageView) font_sizeView_layout.findViewById(R.id.zt_z_ck);
		zt_x_ck = (ImageView) font_sizeView_layout.findViewById(R.id.zt_x_ck);
		zt_arr_ck = new ImageView[]{zt_td_ck,zt_d_ck,zt_z_ck,zt_x_ck};
		// More_GetParam.font_size must be 0 to 3 here, or indexing the check-mark array throws.
		zt_arr_ck[More_GetParam.font_size].setVisibility(View.VISIBLE);
		
		zt_td = (RelativeLayout) font_sizeView_layout.findViewById(R.id.zt_td);
		zt_d = (RelativeLayout) font_sizeView_layout.findViewById(R.id.zt_d);
		zt_z = (RelativeLayout) font_sizeView_layout.findViewById(R.id.zt_z);
		zt_x = (RelativeLayout) font_sizeView_layout.findViewById(R.id.zt_x);
		zt_arr = new RelativeLayout[]{zt_td,zt_d,zt_z,zt_x};
		
		
		dia1 = new Dialog(this);
		dia1.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		dia1.setContentView(font_sizeView_layout);
		dia1.setCanceledOnTouchOutside(true);
		font_sizeView.setOnClickListener(new OnClickListener() {

			public void onClick(View v){
				if(dia1.isShowing()){
					dia1.dismiss();
				}else{
					dia1.show();
				}	
			}

		});
		
		// Each row's tag holds its level, so one shared listener body can tell which was tapped;
		// e.g. tapping zt_z (tag 2) shows only zt_z_ck and saves 2.
		for (int i = 0; i < 4; i++) {
			zt_arr[i].setTag(i);
			zt_arr[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int sizeIndex=Integer.valueOf(v.getTag().toString());
					for (int i = 0; i < 4; i++) {
						zt_arr_ck[i].setVisibility(View.INVISIBLE);
					}
					zt_arr_ck[sizeIndex].setVisibility(View.VISIBLE);
					More_GetParam.setFont_size(sizeIndex,xr);
					dia1.dismiss();	
				}
			});
		}
//////////////// 无图模式////////////////
		wu_tuView = (RelativeLayout) this.findViewById(R.id.systemsetting_noPicModeSettingSetting);
		((CheckBox) wu_tuView.findViewById(R.id.chxnoPicModeSettingSetting)).setChecked(More_GetParam.nopic == 1);

		wu_tuView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v.findViewById(R.id.chxnoPicModeSettingSetting);
						// b is the state before the toggle, so the stored value is its inverse:
						// checked (b true) saves 0 and unchecked saves 1.
						boolean b = cb.isChecked();
						cb.setChecked(!b);
						More_GetParam.setNopic(b?0:1,xr);	
						ctb.InitNopic();
					}
				});

		
		///////////////是否是夜间模式//////////////
		ye_jianView = (RelativeLayout) this.findViewById(R.id.systemsetting_nightModeSetting);
		((CheckBox) ye_jianView.findViewById(R.id.chxNightModeSetting)).setChecked(More_GetParam.dayornight == 1);

		ye_jianView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v.findViewById(R.id.chxNightModeSetting);
						boolean b = cb.isChecked();
						cb.setChecked(!b);
						More_GetParam.setDayornight(b?0:1,xr);
					}
				});
		
		//////////////快讯更新/////////////
		
		kuai_xunView = (RelativeLayout) this.findViewById(R.id.systemsetting_flashSetting);
		((CheckBox) kuai_xunView.findViewById(R.id.chxFlashSetting)).setChecked(More_GetParam.sendmessage == 1);
		// Restarts the flash service at startup if the saved setting is on.
		if(More_GetParam.sendmessage == 1 ){
			startService();
		}
		kuai_xunView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v.findViewById(R.id.chxFlashSetting);
						boolean b = cb.isChecked();
						cb.setChecked(!b);	
						// Same inversion as above; switching off only saves 0 and does not touch a
						// running service.
						int i = !b?1:0;
						More_GetParam.setSendmessage(i,xr);
						if(More_GetParam.sendmessage == 1 ){
							startService();
						}
					}
				});

////////清空缓存///////////
		this.clear_cacheView = (LinearLayout) this.findViewById(R.id.systemsetting_clearCache);

		this.txtCacheSize_view = (TextView) this.findViewById(R.id.txtCacheSize);

		this.txtCacheSize_view.setText("清除当前缓存数据，共" +
				fileutil.FormetFileSize(GetFilesSize()));
		
		this.clear_cacheView.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View arg0) {
				// Deletes the news cache, the WebView cache directory when it exists, and the app
				// data directory that holds the files directory, then drops both WebView
				// databases.
				fileutil.deleteFolderFile(BaseConfig.PATH,false);
				////获取一个File
				File file=CacheManager.getCacheFileBaseDir();
				if(file!=null)fileutil.deleteFolderFile(file.getPath(),false);
				fileutil.deleteFolderFile(getFilesDir().getPath().replace("/files",""),false);
				deleteDatabase("webview.db");//删除当前应用的 webview.db数据库
				deleteDatabase("webviewCache.db");///删除当前应用的 webviewCache.db数据库
					ctb.returnMain();
			}
		});
		
		//////////关于产品信息
		
		this.systemsetting_productInf = (LinearLayout) this.findViewById(R.id.systemsetting_productInf);
		this.systemsetting_productInf.setOnClickListener(new Systemsetting_productInfGuanYu());
		
		
		
		
		//////////////检查更新版本
		this.update_view = (RelativeLayout) this.findViewById(R.id.systemsetting_update);

		
		this.jcgx_pb = (ProgressBar) findViewById(R.id.download_progressBar2);
		
		this.jcgx_pb.setVisibility(View.INVISIBLE);

		update_view.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// The first post disables the row, and CheckVersion runs in a second, later post;
				// this stops repeat taps starting a second check.
				dHandler.post(new Runnable(){
					@Override
					public void run() {
						update_view.setClickable(false);
						
						dHandler.post(new Runnable(){
							public void run(){
								CheckVersion();
							}
						});
						
					}
				});
			}
		});
		guide_View = (LinearLayout)this.findViewById(R.id.guide);
		guide_View.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent guidIntent = new Intent();
				guidIntent.setClass(More_List.this,GuideActivity.class);
				guidIntent.putExtra("ly", "more");
				startActivity(guidIntent);
			}
		});
        this.user = (RelativeLayout)this.findViewById(R.id.ucenter_item);
        userText = (TextView)this.findViewById(R.id.login_state_tag);
        NoNameListener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(More_List.this,UserMainActivity.class);
                startActivityForResult(intent, 0);
            }

        };
        NameListener = new OnClickListener(){

            @Override
            public void onClick(View v) {

                // Passes the last known user name, which onActivityResult may replace, as the
                // "Info" extra.
                Intent intent = new Intent(More_List.this,UserInfoActivity.class);
                intent.putExtra("Info", name);
                startActivity(intent);
            }

        };
        // Saved login state; when auto-login is off, every saved login value is cleared and the
        // row leads to the login screen.
        SharedPreferences settings = getSharedPreferences(SETTING_Infos, MODE_PRIVATE);
        name = settings.getString(User, "");
        flag = settings.getBoolean(auto,false);
        if(flag){//若登录
            userText.setText(name+"");
            user.setOnClickListener(NameListener);
        }else{//若未登录
            userText.setText("未登录");
            settings.edit().clear().commit();
            user.setOnClickListener(NoNameListener);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK carries a result; its "uName" extra becomes the name later sent to
        // UserInfoActivity.
        switch (resultCode) {
            case RESULT_OK:
                name = data.getExtras().getString("uName");
                break;

            default:
                break;
        }
    }
	/**
	 * Sets the no-picture checkbox and the stored value together, keeping the screen and the saved
	 * setting in step.
	 */
	public void SetNopic(int v) {
		CheckBox cb = (CheckBox) this.findViewById(R.id.chxnoPicModeSettingSetting);
		cb.setChecked(v==1);
		More_GetParam.setNopic(v,xr);
	}
	public void SetAppThemes() {
		
	}
   /**
    * Adds the sizes of the news cache folder, the app data directory and the WebView cache
    * directory.
    */
   private long GetFilesSize() {
       return     fileutil.getFileSize(new File(BaseConfig.PATH))+
       fileutil.getFileSize(new File(this.getFilesDir().getPath().replace("/files","")))+
       fileutil.getFileSize(CacheManager.getCacheFileBaseDir());
   }
/**
 * Refreshes the cache-size label.
 */
public void InitCache() {
	this.txtCacheSize_view.setText("清除当前缓存数据，共" +
			fileutil.FormetFileSize(GetFilesSize()));
}
	
	/**
	 * Runs on the UI thread via dHandler. Each path that does not start a download re-enables the
	 * update row so it can be tapped again.
	 */
	private void CheckVersion() {
		try {
			final String versionName = getVersionName();
			if (connectionserver.isNetworkAvailable(getApplicationContext())) {
				String versionName_net = connectionserver.sendPostRequest(getApplicationContext(),null,BaseConfig.appVersionUrl + BaseConfig.ApplicationsID,"");

				// A reply of "er" is handled the same way as having no network.
				if (!versionName_net.equals("er")) {
					fileutil.ReadXml(versionName_net, new fileutil.XmlCallback(){
							@Override
							public  void XmlStartDocument(){}
							@Override
							public  void XmlEndDocument(){}
							@Override
							public  void XmlStartTag(XmlPullParser pullParser){
								if ("PlateformVersion".equals(pullParser.getName())) {
									final String v = pullParser.getAttributeValue("", "version");
									final String u = pullParser.getAttributeValue("", "url");
									// Versions are compared as plain strings: an empty or
									// identical version means up to date, and any other text
									// offers the update.
									if (v.equals("") || v.equals(versionName)) {
										update_view.setClickable(true);
										Toast.makeText(More_List.this, "当前是最新版本",Toast.LENGTH_LONG).show();
									} else {
										AlertDialog.Builder ad = new AlertDialog.Builder(More_List.this);
										ad.setTitle("软件更新");
										ad.setMessage("当前版本为" + versionName + "，网络版本为"+ v + "，是否更新软件?");
										ad.setPositiveButton("是",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// Removes any earlier download first, so the new
												// file is not confused with a leftover.
												File fl = new File(BaseConfig.PATH1 + "/dbw.apk");
												if (fl.exists()) {
													fl.delete();
												}
												new Thread() {
													@Override
													public void run() {
														try {
															down_file(u);
														} catch (Exception e) {
															jcgx_error1 = e.getMessage();
															sendMsg(-2);
														}												
														
													}
												}.start();
											}
										});
										ad.setNegativeButton("否",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												update_view.setClickable(true);
											}
										});

										ad.show();

									}
								}
							}
							@Override
							public  void XmlEndTag(){}
						});

				} else {
					update_view.setClickable(true);
					Toast.makeText(this, "请检查网络！", Toast.LENGTH_LONG).show();
				}
			} else {
				update_view.setClickable(true);
				Toast.makeText(this, "请检查网络！", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			update_view.setClickable(true);
		}
	}
	/**
	 * Streams the file in reads of up to 1024 bytes, posting 0 before the loop, 1 after each read,
	 * 2 at the end and -2 on an exception. For example, a 2500-byte body read as 1024, 1024 and
	 * 452 posts three 1 messages, then 2.
	 */
	public void down_file(String url) {
		HttpURLConnection conn = null;
		try {
			conn = connectionserver.downFileConnection(url);
			InputStream is = conn.getInputStream();

			jcgx_fileSize = conn.getContentLength();// 根据响应获取文件大小
			// getContentLength gives -1 when the length is not known, which is reported as code
			// -1.
			if (jcgx_fileSize <= 0) {
				update_view.setClickable(true);
				// down_file runs on the download thread: the message goes through zyb_handler.
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("error", "无法获知文件大小");
				zyb_handler.sendMessage(msg);
			}

			FileOutputStream fos = new FileOutputStream(BaseConfig.PATH1
					+ "/dbw.apk");
			// 把数据存入路径+文件名
			byte buf[] = new byte[1024];
			jcgx_downLoadFileSize = 0;
			sendMsg(0);
			do {
				// 循环读取
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
				jcgx_downLoadFileSize += numread;
				sendMsg(1);
			} while (true);
			fos.close();
			sendMsg(2);

			is.close();
		} catch (Exception ex) {
			update_view.setClickable(true);
			jcgx_error1 = ex.getMessage();
			sendMsg(-2);
			return;
		} finally {
			// Releases the connection on success and on failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		zyb_handler.sendMessage(msg);
	}
	
	/**
	 * Created with the activity on the UI thread, so message handling can touch views. Codes: -2
	 * shows jcgx_error1, -1 shows the bundled error, 0 and 1 update the progress bar, 2 checks and
	 * installs the APK.
	 */
	private Handler zyb_handler = new Handler() {
		public void handleMessage(Message msg){
			if(!Thread.currentThread().isInterrupted())
			{
				switch (msg.what)
				{
				case -2:
					Toast.makeText(More_List.this,jcgx_error1, Toast.LENGTH_LONG).show();
					jcgx_pb.setVisibility(View.INVISIBLE);
					break;
				case -1:
					Bundle b = msg.getData();
					String error = b.getString("error");
					Toast.makeText(More_List.this,error, Toast.LENGTH_LONG).show();
					jcgx_pb.setVisibility(View.INVISIBLE);
					break;
				case 0:
					jcgx_pb.setMax(jcgx_fileSize);
					jcgx_pb.setVisibility(View.VISIBLE);				
					jcgx_pb.setProgress(jcgx_downLoadFileSize);
					break;
				case 1:				
					jcgx_pb.setProgress(jcgx_downLoadFileSize);
					
					break;
				case 2:
					
					File fl = new File(BaseConfig.PATH1 + "/dbw.apk");
					// A downloaded file whose signature does not match is deleted and the update
					// row reset, so it is never offered to the installer.
					if (fl.exists() && !isSignedLikeThisApp(fl)) {
						fl.delete();
						update_view.setClickable(true);
						jcgx_pb.setVisibility(View.INVISIBLE);
					} else if (fl.exists()) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						// The file URI with the package-archive MIME type opens the system
						// installer; ctb.close() then runs after the intent is started.
						intent.setDataAndType(Uri.fromFile(fl),
								"application/vnd.android.package-archive");
						startActivity(intent);
                        ctb.close();
					}
					break;
				default :break;
				}
			}
			super.handleMessage(msg);
		}
		
	};
	/**
	 * True only if the archive has this app's package name and the same set of signatures as the
	 * installed package. The sets ignore order and duplicates, so one matching certificate on each
	 * side passes. A parse failure, no signatures or any exception returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Reads the installed versionName, which CheckVersion compares to the server's version string.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		return packInfo.versionName;
	}
	/**
	 * Starts the flash-news service; a service already running just gets the new start request.
	 */
	private void startService() {
		Intent i = new Intent(this, TService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(i);
	}

	/**
	 * Stops the same service that startService starts.
	 */
	private void stopService() {
		Intent i = new Intent(this, TService.class);
		stopService(i);
	}
	
	/**
	 * Opens the About screen from the product information row.
	 */
	class Systemsetting_productInfGuanYu implements View.OnClickListener
	{
		public void onClick(View v)
		{
			Intent intentAbout=new Intent(More_List.this,More_About.class);
			startActivity(intentAbout);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	
}
