/*
 * Registration form shown as the second tab of UserMainActivity. On submit, whitespace is stripped
 * from the four fields, the device id is read through fileutil.ReadSheBeiFile, and zhuceForm
 * checks the input, toasting all failed rules at once. When the passwords match, the agreement box
 * is checked and the lengths pass, it builds a URL holding the device id, user name and nickname
 * and posts the password in the body. It then parses the Register reply. A positive code stores
 * the user name and nickname in UserMainActivity.bundle, clears the fields and switches the host
 * to the login tab. The request runs on the thread that handles the click.
 */
package dbw.jixi.newsclient.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.fileutil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZhuceActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	private Button zhuce_btn;
	private EditText zhuce_user, zhuce_pass, zhuce_name, zhuce_passTwo;
	private CheckBox agree_btn;
	private ImageView zhuce_agree;
	private RelativeLayout zhuce_lay;
	private UserService userService = new UserServiceImpl();

	private ImageView zhuce_back;
	private String android_id;
	private TextView tx;
	private UserZhuCeUtil result;
	Drawable mIconSearchDefault;
	Drawable mIconSearchClear;
	int flag;

	private View.OnClickListener zhuceAgreeListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent it = new Intent(ZhuceActivity.this,
					UserAgreeActivity.class);
			startActivity(it);
		}
	};

	private View.OnClickListener ZhuceSubmitListener = new View.OnClickListener() {

		public void onClick(View v) {
			String user = zhuce_user.getText().toString();
			String pass = zhuce_pass.getText().toString();
			String sea = zhuce_passTwo.getText().toString();
			String na = zhuce_name.getText().toString();
			Boolean ischeck = agree_btn.isChecked();
			String userName = replaceBlank(user);
			String password = replaceBlank(pass);
			String search = replaceBlank(sea);
			String name = replaceBlank(na);

			// The device id is read again on each submit and kept in android_id.
			android_id = fileutil
					.ReadSheBeiFile();

			zhuceForm(userName, password, android_id, search, name, ischeck);
		}
	};

	private View.OnClickListener zhuceBackListener = new View.OnClickListener() {

		public void onClick(View v) {
			ZhuceActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_zhuce);
		findViewsZhuce();
	}

	private void findViewsZhuce() {
		zhuce_user = (EditText) findViewById(R.id.zhuce_user);
		zhuce_pass = (EditText) findViewById(R.id.zhuce_password);
		zhuce_name = (EditText) findViewById(R.id.zhuce_name);
		zhuce_passTwo = (EditText) findViewById(R.id.zhuce_search);
		zhuce_btn = (Button) findViewById(R.id.zhuce_btn);
		agree_btn = (CheckBox) findViewById(R.id.agree_btn);
		zhuce_back = (ImageView) findViewById(R.id.zhuce_Back);
		zhuce_agree = (ImageView) findViewById(R.id.xieyi_agree);

		tx = (TextView) findViewById(R.id.xieyi);
		tx.setOnClickListener(zhuceAgreeListener);
		zhuce_btn.setOnClickListener(ZhuceSubmitListener);

		zhuce_back.setOnClickListener(zhuceBackListener);
	}

	/**
	 * 
	 * 验证用户信息，通过后提交注册
	 */
	private void zhuceForm(String userName, String password, String id,
			String search, String name, Boolean check) {
		StringBuilder suggest = new StringBuilder();

		Log.d(this.toString(), "validate");
		// Lengths are counted after blank removal, and 3 or fewer characters are rejected: "abc"
		// fails, "abcd" passes.
		if (userName.length() <= 3) {
			suggest.append(this.getText(R.string.suggust_userNameLength) + "\n");
		}

		if (password.length() <= 3) {
			suggest.append(this.getText(R.string.suggust_passwordLength) + "\n");
		}
		if (name.length() < 1) {
			suggest.append(this.getText(R.string.suggust_nameNotEmpty) + "\n");
		}

		if (check == false) {
			suggest.append(this.getText(R.string.suggust_agreeNotEmpty) + "\n");
		}
		// An empty confirmation with a non-empty password adds both this message and the mismatch
		// message below.
		if (search.equals("")) {
			suggest.append(this.getText(R.string.suggust_searchNotEmpty) + "\n");
		}
		if (!search.equals(password)) {
			suggest.append(this.getText(R.string.suggust_searchNot) + "\n");
		}

		// The messages are joined with "\n", and the last character is cut so the toast does not
		// end with an empty line.
		if (suggest.length() > 0) {
			Toast.makeText(this,
					suggest.subSequence(0, suggest.length() - 1), Toast.LENGTH_SHORT).show();

		}

		// 两次密码一致后才进行信息注册
		if (search.equals(password)) {

			// 同意协议后才注册
			if (check == true) {
				// Once the first two conditions hold, the bracketed OR group is true, so the test
				// reduces to user name and password longer than 3 and a non-empty nickname.
				if (userName.length() > 3
						&& password.length() > 3
						&& (userName.length() > 3
								|| password.length() > 3
								|| id != null
								|| name != null) && name.length() > 0) {
					// 注册

					String path = getPath(id, userName, name);

					// 参数
					// 密码放在请求体里, 不放进地址
					String[] canshu = { "password_" + password };

					result = new UserZhuCeUtil();

					// getWebService returns a fresh UserZhuCeUtil on any failure, so result is
					// never null here and flag reads that object's id.
					result = getWebService(path, canshu);

					flag = result.getId();
					Log.d("aa", String.valueOf(result.getPicUrl()));
					// Positive codes mean success; -1, -21, -22 and -23 each get their own toast,
					// and any other value, including zero, gets the generic failure toast.
					if (flag > 0) {

						UserMainActivity.bundle.putString("userLLL",
								userName);
						UserMainActivity.bundle.putString("nicheng",
								name);
						// The tab is found by tag, and the login tab's tag came from
						// R.string.btnLogin, so this switch only works if that string equals "登录".
						UserMainActivity.tabView
								.setCurrentTabByTag("登录");
						zhuce_user.getText().clear();
						zhuce_pass.getText().clear();
						zhuce_name.getText().clear();
						zhuce_passTwo.getText().clear();
					}
					else if(flag == -1){
						Toast.makeText(getApplicationContext(), "用户名已存在", Toast.LENGTH_SHORT).show();
					}
					else if(flag == -21){
						Toast.makeText(getApplicationContext(), "昵称已存在", Toast.LENGTH_SHORT).show();
					}
					else if(flag == -22){
						Toast.makeText(getApplicationContext(), "昵称长度大于2个字符", Toast.LENGTH_SHORT).show();
					}
					else if(flag == -23){
						Toast.makeText(getApplicationContext(), "昵称长度小于10个字符", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(getApplicationContext(), "用户注册失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen resumes, it writes 1 into the shared static
		// UserMainActivity.index.
		UserMainActivity.index = 1;
	}

	/**
	 * Each path part is percent-encoded, so a slash or space inside a value cannot split the path.
	 * With id "abc", user "tom" and name "T m", the URL is serverUrl + user_zhuce +
	 * "/abc/tom/T%20m" + ApplicationsID.
	 */
	String getPath(String id, String user, String name) {
		return new StringBuilder(String.valueOf(BaseConfig.serverUrl))
				.append(BaseConfig.user_zhuce).append("/").append(Uri.encode(id))
				.append("/").append(Uri.encode(user))
				.append("/").append(Uri.encode(name))
				.append(BaseConfig.ApplicationsID).toString();
	}

	/**
	 * Every exception from the post or the parse is caught and printed, and the caller then gets a
	 * default-constructed UserZhuCeUtil instead.
	 */
	private UserZhuCeUtil getWebService(String path, String[] canshu) {
		UserZhuCeUtil entityXmls = new UserZhuCeUtil();
		try {
			String keyResult = userService.executeHttpPost(path, canshu);

			entityXmls = userService.getWebServicePullXmlZhuCeUtil(keyResult);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return entityXmls;
	}

	// 取出回车键、空格符、换行符、制表符
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Because \s* also matches the empty string, replaceAll removes every whitespace run,
			// including inner ones: " a b " becomes "ab". A null input gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 
	 * 单击手机的返回键时关闭当前页面，其余按键均被拦截
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The method returns true for every key, so all key events are consumed here, and only
		// back closes the screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ZhuceActivity.this.finish();
			break;
		}
		return true;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean
	isChecked) {
	
	}

}
