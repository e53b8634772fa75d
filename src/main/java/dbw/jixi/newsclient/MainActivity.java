/*
 * Runs the app's start screen: it builds the local cache folders, seeds missing XML files from
 * bundled assets, loads the saved settings into the static fields of More_GetParam, and then
 * either waits for a tap or moves on after a delay. GetHeadRefreshDataTask does the network work
 * off the UI thread. It calls BuidDIB once for each of three channel lists and then GetPic for the
 * cover image. GetPic writes the "set.txt" flag and the cover file that onCreate reads on the next
 * launch. The static More_GetParam.ifinit picks between the tap-driven path and the timed path.
 */
package dbw.jixi.newsclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.server.TService;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.dialogutil;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.video.service.VideoService;
import dbw.jixi.newsclient.video.service.impl.VideoServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

/**
 *起始页面
 */
public class MainActivity extends Activity {
	//定义启动页面的组件
	private RelativeLayout rl;//封面背景视图
	private ImageView enterButton;//“进入”按钮
	private Context mContext;
	private VideoService videoService = new VideoServiceImpl();
	/**
	 * Stays -1 when "set.txt" is missing or unreadable. GetPic writes "1" to that file after it
	 * saves a cover, so any other value means a downloaded cover should be shown.
	 */
	private int setFlag=-1;
	private String android_id;//设备识别号
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Setting ifinit to 0 makes the next onCreate in this process take the timed path instead
		// of waiting for a tap.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			More_GetParam.ifinit=0;
			this.finish();			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main);
		
		// The cache root is a sibling of the app's files folder. For example,
		// "/data/data/pkg/files" becomes "/data/data/pkg/.dbwNewsCache".
		BaseConfig.PATH = getFilesDir().getPath().replace("/files", "")+ "/.dbwNewsCache";
		//---定义新闻缓存文件的目录路径
		if(!fileutil.MakeDic("")){
			dialogutil.dbwToast(MainActivity.this, "未检测到sd卡，无法创建文件！",
					Toast.LENGTH_LONG);
		}
		//---建立设备管理唯一识别ID
		if(!fileutil.MakeDic("", BaseConfig.PATH1)){
			dialogutil.dbwToast(MainActivity.this, "未检测到sd卡，无法创建文件！",
					Toast.LENGTH_LONG);
		}else{
			// The device ID is generated and saved only when this file is absent under PATH1. Any
			// failure is printed and ignored, so startup goes on.
			File createdbwFile = new File(BaseConfig.PATH1,"/sfdsgdgfsdfds");
			if(!createdbwFile.exists()){
				try {
					android_id = videoService.androidIdentityCard(mContext);
					fileutil.SaveFile(android_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		
		//---删除本地的升级安装包
		if(fileutil.IsExitXml("/dbw.apk", BaseConfig.PATH1)){
			fileutil.DeleteFile("/dbw.apk");
		}
		//---定位启动页面的组件
		rl = (RelativeLayout) findViewById(R.id.start_imageView1);
		enterButton = (ImageView) findViewById(R.id.imageView1);

		//建立文字新闻XML文件夹
		fileutil.MakeDic(BaseConfig.xmlDic);
		// A bundled default is copied only when no list file exists yet, so a list already
		// refreshed by BuidDIB is kept.
		if (!fileutil.IsExitXml(BaseConfig.news_list_head_txts_xml)) {
			fileutil.CopyAssetsFile(MainActivity.this,
					BaseConfig.news_list_head_txts_xml_assets_name,
					BaseConfig.news_list_head_txts_xml);
		}
		
		//---删除本地的升级安装包
		if(fileutil.IsExitXml("/dbw.apk")){
			fileutil.DeleteFile("/dbw.apk");
		}
		
		//建立视频新闻XML文件夹
		fileutil.MakeDic(BaseConfig.picDic+BaseConfig.videos_pic_Dic);
		fileutil.MakeDic(BaseConfig.xmlDicVideo);
		if (!fileutil.IsExitXml(BaseConfig.videos_list_head_txts_xml)) {
			fileutil.CopyAssetsFile(MainActivity.this,
					BaseConfig.videos_list_head_txts_xml_assets_name,
					BaseConfig.videos_list_head_txts_xml);
		}
		
		//建立图片新闻XML文件夹
		fileutil.MakeDic(BaseConfig.xmlDicPictures);
		if (!fileutil.IsExitXml(BaseConfig.pictures_list_head_txts_xml)) {
			fileutil.CopyAssetsFile(MainActivity.this,
					BaseConfig.pictures_list_head_txts_xml_assets_name,
					BaseConfig.pictures_list_head_txts_xml);
		}
		
		//定义更换封面背景的标志
		try {
			// A missing "set.txt" throws IOException, which is swallowed, so setFlag stays -1.
			String s = fileutil.ReadTextFile(openFileInput("set.txt"));
			setFlag = Integer.valueOf(s);
		} catch (IOException e) {
		}
		// With no cover flag, the settings file is deleted so that the copy step below restores
		// the bundled defaults. That copy must come after this step.
		if(setFlag==-1){
			fileutil.DeleteFile(BaseConfig.more_set_xml);
		}else{
			// The cover is applied only when the downloaded image file exists, even if the flag is
			// set.
			if (fileutil.IsExitXml(BaseConfig.coverPath)) {
				Drawable d = new BitmapDrawable(
						BitmapFactory.decodeFile(BaseConfig.PATH
								+ BaseConfig.coverPath));
				rl.setBackgroundDrawable(d);
			}	
		}
		
		
		
		
		
		//定义更多设置XML文件
		if (!fileutil.IsExitXml(BaseConfig.more_set_xml)) {
			fileutil.CopyAssetsFile(MainActivity.this,
					BaseConfig.more_set_xml_assets_name, BaseConfig.more_set_xml);
		}
		//定义封面背景XML文件
		if (!fileutil.IsExitXml(BaseConfig.coverXml)) {
			fileutil.CopyAssetsFile(MainActivity.this, BaseConfig.coverXml_assets_name,
					BaseConfig.coverXml);
		}
		// This must run after the asset copies so the settings file exists. It fills the static
		// fields that control fonts, images, night mode, the service, the guide screen and the
		// news ID.
		XmlRead xr = new XmlRead(BaseConfig.more_set_xml);
		More_GetParam.getFont_size(xr);
		More_GetParam.getNopic(xr);
		More_GetParam.getDayornight(xr);
		More_GetParam.getSendmessage(xr);
		More_GetParam.getGuide(xr);

		//---获取新闻编号
		More_GetParam.getNewsID(xr);
		fileutil.MakeDic(BaseConfig.coverDic);
		xr.clear();

		//启动服务
	if (More_GetParam.sendmessage == 1)
	{
		// The background service runs only when the sendmessage setting is 1.
		startService();
	}
		

		
	
		
		// The network refresh runs in the background, and onCreate goes on without waiting for it.
		GetHeadRefreshDataTask task = new GetHeadRefreshDataTask();
		task.execute(new Void[]{});		

		// ifinit is set to 1 by the timed path below, so a later visit in the same process waits
		// for the enter button instead.
		if (More_GetParam.ifinit!=0) {

			enterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// A guide value of 1 means the guide has been seen, so the user goes straight
					// to the channels. Otherwise GuideActivity opens with "ly" set to "main".
					if (More_GetParam.guide == 1) {
						intent.setClass(MainActivity.this, ChannelTab.class);
					} else {
						intent.setClass(MainActivity.this, GuideActivity.class);
						intent.putExtra("ly", "main");
					}

					MainActivity.this.startActivity(intent);
					MainActivity.this.finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});

			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					XmlRead xr = new XmlRead(BaseConfig.coverXml);
					Element el = xr.read("/FM/url[1]");
					String url=el.getTextContent();
					if(!url.equals("")){
						if(url.contains("http://")){
							try {
								Uri uri = Uri.parse(url);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
                              } catch (Exception e) {
							}
								
						}
					}	
				}
			});

		} else {

			Handler handler = new Handler();
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					// Back during the splash has already closed the page: go nowhere.
					if (MainActivity.this.isFinishing()) {
						return;
					}
					More_GetParam.ifinit = 1;
					Intent intent = new Intent();

					// The timed path needs both a saved cover flag and a non-zero guide value to
					// skip the guide. The tap path checks only that guide equals 1.
					if (setFlag!=-1&&More_GetParam.guide != 0) {
						intent.setClass(MainActivity.this, ChannelTab.class);
					} else {
						intent.setClass(MainActivity.this, GuideActivity.class);
						intent.putExtra("ly", "main");
					}

					MainActivity.this.startActivity(intent);
					MainActivity.this.finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			};
			// The splash screen stays for 2000 ms before the runnable navigates.
			handler.postDelayed(runnable, 2000);
		} // end else
	}

	//启动服务
	private void startService() {
		Intent i = new Intent(this, TService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(i);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}
	
	/**
	 * GetPic runs on the task's background thread. It skips the download when the date stored
	 * under /FM/date matches the current time to the minute, as formatted by the pattern below.
	 */
	private void GetPic(){
		/* 获取当前发送时间 */
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINESE);
		final String date = sDateFormat.format(Calendar.getInstance().getTime());
		
		XmlRead xr = new XmlRead(BaseConfig.coverXml);
		Element el = xr.read("/FM/date[1]");
		if(date.equals(el.getTextContent())){
			xr.clear();
		}else{
		
		// The response is parsed by ReadXml, which calls XmlStartTag for each start tag. Only an
		// "FM" tag triggers the download.
		String b = connectionserver.sendPostRequest(
				getApplicationContext(), null, BaseConfig.coverUrl+BaseConfig.ApplicationsID,
				"");
		
		
		fileutil.XmlCallback xmlcallback = new fileutil.XmlCallback(){
			//---XML开始
					public void XmlStartDocument() {
						
					}
					
					//---XML开始标签
					public void XmlStartTag(XmlPullParser pullParser) {
						if ("FM".equals(pullParser.getName())) {
							
							// This turns, for example, "cover_1.jpg" into "cover_0.jpg" before the
							// download.
							final String picUrl = pullParser.getAttributeValue("", "picUrl").replace("_1.", "_0.");
							final String targetUrl = pullParser.getAttributeValue("", "targetUrl");
							
							HttpURLConnection httpUrl=null;
							try {  
								httpUrl = connectionserver.downFileConnection(picUrl);
				                if (httpUrl!=null){  
				                    InputStream ins=httpUrl.getInputStream();                      
				                    // The download overwrites the previous cover image at the same
				                    // path that onCreate decodes.
				                    FileOutputStream fos = new FileOutputStream(BaseConfig.PATH+BaseConfig.coverPath);  
				                    try {
				                    	byte[] buffer = new byte[1024];  
				                    	int numread = 0;  
				                    	while((numread=ins.read(buffer))!=-1){  
				                    		fos.write(buffer,0,numread);  
				                    	}  	
				                    } finally {
				                    	// closed on a read or write error too
										fos.close();
										ins.close();
				                    }
				                } else {
				                	// no image saved: keep the old date and flag so a later run retries
				                	return;
				                }
				                
				                
				
				    	
				    	// This reuses the reader opened above, which is cleared only in the
				    	// matching-date branch. The date is stored so a second run in the same
				    	// minute skips the download.
				    	Element el = xr.read("/FM/url[1]");
				    	Element el1 = xr.read("/FM/date[1]");

				    	el1.setTextContent(date);
				    	el.setTextContent(targetUrl);
			            xr.save(xr.filepath);
			            xr.clear();
				
			            // Writing "1" marks that a cover exists, which lets the next onCreate show
			            // it and take the ChannelTab path.
			            FileOutputStream fout=getApplicationContext().openFileOutput("set.txt", Context.MODE_PRIVATE);
			            byte[] buffer=("1").getBytes();
			            fout.write(buffer);			            
						fout.close();

				                
				            }catch(Exception ex){  
				                // Any error leaves the old date and flag in place, and nothing is
				                // reported.
				                ex.getMessage();  
				            }finally{
				            	if(httpUrl!=null)
				                httpUrl.disconnect();  
				            }

						}
						}

					public void XmlEndTag() {
					}

					
					public void XmlEndDocument() {
					}

		};
		

		
		fileutil.ReadXml(b, xmlcallback);
		}
	}
	
	
	/**
	 * BuidDIB compares the server's list version with the "Version" attribute on /result in the
	 * local file. It fetches the list only when the two differ. It always returns "".
	 */
	private String BuidDIB(String VersionUrl, String exxml, String ListUrl) {
		String b = connectionserver.sendPostRequest(
				getApplicationContext(), null, VersionUrl, "");

		XmlRead xr = new XmlRead(exxml);
		Element el = xr.read("/result[1]");
		String v1 = el.getAttribute("Version");
		// The response must start with "<", followed by a run without "<" and then
		// "<result>digits</result>". For example, '<?xml version="1.0"?><result>12</result>'
		// yields "12". A response that does not match changes nothing.
		Pattern p = Pattern.compile("^<([^<]*?)<result>(\\d+)</result>([\\s\\S]*?)$");
		Matcher m = p.matcher(b);
		if (m.matches()) {
			String v2 = m.group(2);
			if (!v2.equals(v1)) {
				v1 = v2;
				// exxml is passed as the last argument, and the file is then reread so the new
				// version number is stamped on the freshly written content.
				b = connectionserver.sendPostRequest(
						getApplicationContext(), null, ListUrl, exxml);
				xr.ReRead(exxml);
				el = xr.read("/result[1]");
				el.setAttribute("Version", v1);
				xr.save(exxml);
			}
		}

		return "";

	}

	
	
	/**
	 * 异步加载频道列表数据和封面图片
	 */
	public class GetHeadRefreshDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			
			// The result is always "", and onPostExecute does nothing with it.
			String b = "";
			// All network steps are skipped when no network is available.
			if (connectionserver.isNetworkAvailable(MainActivity.this
					.getApplicationContext())) {
				//---向结点服务器发送统计信息
				connectionserver.sendPostRequest(
						getApplicationContext(), null,
						"/loginTimes" + "/" + 104 + "/"
								+ fileutil.ReadSheBeiFile()
								+ BaseConfig.ApplicationsID, "");

				// The codes /1, /3 and /2 select the news, video and picture channel lists, and
				// each is written to its own XML file.
				MainActivity.this.BuidDIB(BaseConfig.channelListVersionUrl+ "/1",
						BaseConfig.news_list_head_txts_xml, BaseConfig.channelListUrl+ "/1"
								+ BaseConfig.ApplicationsID);
				MainActivity.this.BuidDIB(BaseConfig.channelListVersionUrl+ "/3",
						BaseConfig.videos_list_head_txts_xml, BaseConfig.channelListUrl+ "/3"
								+ BaseConfig.ApplicationsID);
				MainActivity.this.BuidDIB(BaseConfig.channelListVersionUrl+ "/2",
						BaseConfig.pictures_list_head_txts_xml, BaseConfig.channelListUrl+"/2"
								+ BaseConfig.ApplicationsID);
				// The cover check runs last, after all three channel lists.
				MainActivity.this.GetPic();
			}// end if
			return b;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
		}
	}
	
}
