/*
 * Lets a user write a comment, posts it to the server and hands a result back to the starting
 * activity. onCreate reads the "Comment" extra, whose ;_;-separated fields set the video flag, the
 * target id used in the post URL and whether the typed text is returned. It also shows the
 * nickname read from a file and keeps a 500-character counter. The send button posts on a
 * background thread, and plJg pulls the result code from the XML reply, which the UI thread maps
 * to success, a 10-second resend limit or a login failure. Leaving by the back view or the back
 * key sets the result first, then closes directly or, with unsent text, asks through dialog 1.
 */
package dbw.jixi.newsclient.comment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.fileutil;
import dbw.jixi.newsclient.user.UserInfoActivity;
import dbw.jixi.newsclient.user.UserMainActivity;
import dbw.jixi.newsclient.video.service.VideoService;
import dbw.jixi.newsclient.video.service.impl.VideoServiceImpl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 评论内容输出
 *
 */
public class Comment_AddActivity extends Activity {
	private LinearLayout tv_back;
	private Button button1;
	private EditText et_plkuang;
	private Intent intent;
	private TextView tvCount;
	/**
	 * Field 2 of Comment, filled only for video comments and returned under "spjdu".
	 */
	public String jd = "";
	private boolean isVideo = false;
	/**
	 * Set when field 2 or field 3 of Comment is "456"; only then is the draft text returned.
	 */
	private boolean returnText = false;
	/**
	 * True after the server answers -1 or 0, which keeps the draft out of the result.
	 */
	private boolean postRefused = false;
	private VideoService vs = new VideoServiceImpl();
	private TextView tn;
	private LinearLayout denglu;
	private String userNickName;
	/**
	 * Nickname file read through fileutil; an empty read means no one is signed in.
	 */
	private String userInfo_Name = "/userInfo_Name.txt";


	@Override
	protected void onRestart() {
		// Re-read on return, so signing in from the opened screen updates the label and the
		// listener the row gets.
		userNickName = fileutil.ReadFile(userInfo_Name);
		if (userNickName.equals("")) {
			tn.setText("示例站客户端网友");
			denglu.setOnClickListener(NoNameListner);
		} else {
			tn.setText(userNickName);
			denglu.setOnClickListener(NameListner);

		}
		userNickName = "";
		super.onRestart();
	}

	/**
	 * Signed-in users go to their profile screen, with the nickname passed as "Info".
	 */
	private View.OnClickListener NameListner = new View.OnClickListener() {
		public void onClick(View v) {
			Intent guidIntent = new Intent();
			guidIntent.setClass(Comment_AddActivity.this, UserInfoActivity.class);
			guidIntent.putExtra("Info", userNickName);
			startActivity(guidIntent);
		}
	};

	/**
	 * Users who are not signed in go to the main user screen.
	 */
	private View.OnClickListener NoNameListner = new View.OnClickListener() {
		public void onClick(View v) {
			Intent guidIntent = new Intent();
			guidIntent.setClass(Comment_AddActivity.this, UserMainActivity.class);
			startActivity(guidIntent);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_main);


		intent = this.getIntent();

		tvCount = (TextView) findViewById(R.id.tvCount);

		// Comment 参数各段以 ;_; 分隔
		try {
			// Each check is wrapped so that a Comment value with too few fields leaves returnText
			// false; "1;_;88;_;35;_;456" matches at field 3 and "0;_;88;_;456" matches at field 2.
			if ("456".equals(intent.getExtras().getString("Comment").split(";_;")[2])) {
				returnText = true;
			}
		} catch (Exception e) {
		}
		try {
			if ("456".equals(intent.getExtras().getString("Comment").split(";_;")[3])) {
				returnText = true;
			}
		} catch (Exception e) {

		}
		// Field 0 equal to "1" marks a video comment, and its field 2 becomes jd: "1;_;88;_;35"
		// gives jd "35".
		if ("1".equals(intent.getExtras().getString("Comment").split(";_;")[0])) {

			isVideo = true;
			jd = intent.getExtras().getString("Comment").split(";_;")[2];
		}


		denglu = (LinearLayout) findViewById(R.id.denglu);
		tn = (TextView) findViewById(R.id.textView2);
		userNickName = fileutil.ReadFile(userInfo_Name);
		if (userNickName.equals("")) {
			tn.setText("示例资讯客户端网友");
			denglu.setOnClickListener(NoNameListner);

		} else {
			tn.setText(userNickName);
			denglu.setOnClickListener(NameListner);


		}

		tv_back = (LinearLayout) findViewById(R.id.imageViewBack);
		tv_back.setOnClickListener(new ViewBack());
		et_plkuang = (EditText) findViewById(R.id.editText2);
		// Focus is requested so typing can start in the comment box at once.
		et_plkuang.setFocusable(true);
		et_plkuang.setFocusableInTouchMode(true);
		et_plkuang.requestFocus();

		et_plkuang.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Remaining count is 500 minus the current length, so 120 typed characters give
				// 380; it is recomputed only while still positive.
				if (Rest_Length > 0) {
					Rest_Length = MAX_LENGTH - et_plkuang.getText().length();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				// Runs before onTextChanged and shows the old count; afterTextChanged then shows
				// the new one, for example "(380/500)".
				tvCount.setText("(" + Rest_Length + "/" + MAX_LENGTH + ")");
			}

			@Override
			public void afterTextChanged(Editable s) {
				tvCount.setText("(" + Rest_Length + "/" + MAX_LENGTH + ")");

			}
		});


		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new ViewBackOK());


	}

	final int MAX_LENGTH = 500;
	int Rest_Length = MAX_LENGTH;

	class ViewBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			try {
				// videoFinish can throw, for instance when no view has focus; setResult has
				// already run by then, so closing goes on.
				videoFinish();
			} catch (Exception e) {
			}
			colosePl();

		}


	}

	class ViewBackOK implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String ss = et_plkuang.getText().toString();
			// An empty box only shows a toast and sends nothing.
			if ("".equals(ss)) {
				Toast.makeText(Comment_AddActivity.this, "请输入内容在发布", 2000).show();
			} else {
				insertPlContent(ss);
			}

		}


	}

	/**
	 * Sets the result returned to the caller. The draft text is included only when requested and
	 * the last send did not fail with -1 or 0 (postRefused).
	 */
	public void videoFinish() throws Exception {
		Intent _Intent = new Intent();
		Bundle _Bundle = new Bundle();
		if (isVideo) {
			_Bundle.putString("spjdu", String.valueOf(jd));
		}
		if (returnText) {
			if (!postRefused) {
				_Bundle.putString("qwe", et_plkuang.getText().toString());
			}

		}
		_Intent.putExtras(_Bundle);
		// RESULT_OK is used on every exit, including after a refused post.
		setResult(Activity.RESULT_OK, _Intent);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, and the event is consumed; other keys return false
		// without reaching the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			try {
				videoFinish();
			} catch (Exception e) {
			} finally {
				colosePl();
			}
			return true;
		}
		return false;

	}

	private void colosePl() {

		String ss = et_plkuang.getText().toString();
		if ("".equals(ss)) {

			finish();
		} else {
			// Unsent text opens the confirm dialog built in onCreateDialog instead of closing.
			showDialog(1);
		}

	}

	public void insertPlContent(String content) {

		String imei = "";
		try {
			// The device id goes into the URL; fixed fallback strings are used when reading throws
			// or yields an empty string.
			imei = fileutil.ReadSheBeiFile();
		} catch (Exception e) {
			imei = "shebeiIDmeiyouquchulai";
		} finally {
			if (imei.equals("")) {
				imei = "shebeiIDmeiyouquchulaikongzhi";
			}
		}
		String readUserId = fileutil.ReadFile("/userInfo_ID.txt");
		String userId;
		if (readUserId.equals("")) {
			// User id 0 is sent when no id is stored.
			userId = "0";
		} else {
			userId = readUserId;
		}

		// URL is serverUrl + comment_iod + "/" + Comment field 1 + "/" + device id + "/" + user id
		// + comment_Android; field 1 "88" and user 0 give .../88/<device>/0 followed by the
		// suffix.
		String uriAPI = BaseConfig.serverUrl+BaseConfig.comment_iod+"/" + intent.getExtras().getString("Comment").split(";_;")[1] + "/" + imei + "/" + userId + BaseConfig.comment_Android;
		HttpPost httpRequest = new HttpPost(uriAPI);
		//List集合存放要提交的参数，List中的数据类型为NameValuePair表示键值对
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The text travels as a UTF-8 form field, so the URL carries only ids.
		params.add(new BasicNameValuePair("content", content));

		// The post runs on its own thread; the answer is shown back on the UI thread.
		new Thread() {
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					//send请求和等待响应
					httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					//取得HttpResponse
					HttpResponse httpResponse = client.execute(httpRequest);
					// Non-200 replies and any thrown exception end without a toast, and the
					// activity stays open.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = plJg(EntityUtils.toString(httpResponse.getEntity()));
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									// plJg keeps the text inside the result tags with its
									// newlines, which is why the codes are padded; 1 and -2 both
									// count as success.
									if ("\n1\n".equals(strResult) || "\n-2\n".equals(strResult)) {

										Toast.makeText(Comment_AddActivity.this, "发布成功 ", 2000).show();
										try {
											// Cleared before videoFinish so that a success returns
											// the draft text when returnText is set.
											postRefused = false;
											videoFinish();
										} catch (Exception e) {
										}
										finish();
									} else if ("\n-1\n".equals(strResult)) {

										Toast.makeText(Comment_AddActivity.this, "10秒内不能再次提交评论 ", 2000).show();
										postRefused = true;
										// The result is refreshed without the text, but the
										// activity stays open so the user can retry.
										videoFinish();

									} else if ("\n0\n".equals(strResult)) {

										Toast.makeText(Comment_AddActivity.this, "用户登录失败 ", 2000).show();
										postRefused = true;
										videoFinish();

									}
								} catch (Exception e) {
								}
							}
						});
					}
				} catch (Exception e) {
				} finally {
					// Runs in finally so the connection manager is shut down on every path.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * Returns the text of the last result element, or "" when there is none, because parsing
	 * starts at START_DOCUMENT; <r><result>\n1\n</result></r> gives "\n1\n".
	 */
	public String plJg(String xml) throws Exception {
		String str = null;
		//创建xml解析器
		XmlPullParser xmlPullParser = Xml.newPullParser();
		//为xml解析器设置缓冲区数据
		xmlPullParser.setInput(new StringReader(xml));
		//获取事件类型
		int event = xmlPullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_DOCUMENT://开始文档事件
					str = "";
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if ("result".equals(tag)) {

						// nextText reads the element's text and moves to its end tag, and the loop
						// continues from there.
						str = xmlPullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG://结束元素事件
					break;
			}
			event = xmlPullParser.next();
		}
		return str;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		if (id == 1) {
			// Prompt for unsent text; because it cannot be cancelled, only its buttons close it:
			// one finishes the activity, the other returns to editing.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您有没发布的评论！")
					.setCancelable(false)
					.setPositiveButton("不发布了",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									Comment_AddActivity.this.finish();
								}
							})
					.setNegativeButton("继续编辑",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
		}
		// Any id other than 1 yields null.
		return dialog;
	}


}
