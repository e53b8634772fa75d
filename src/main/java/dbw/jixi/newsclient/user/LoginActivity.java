/*
 * Signs a user in. The login button passes both fields through ZhuceActivity.replaceBlank and
 * stops with a toast if either is empty. Otherwise it posts to the URL from getPath and parses the
 * reply into a UserUtil, where a positive id means success. saveUser then writes the nickname and
 * id files, stores the name and the auto-login checkbox in preferences, and ends the hosting
 * parent with the name as result. onResume pre-fills a name that registration left in
 * UserMainActivity.bundle.
 */
package dbw.jixi.newsclient.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.fileutil;

import java.io.File;
import java.io.IOException;

/**
 * 登录 (UserMainActivity 的 "登录" 标签页). 成功后保存昵称、编号和 login 设置, 把帐号 (uName) 交回打开
 * UserMainActivity 的页面.
 */
public class LoginActivity extends Activity {
	private EditText login_user, login_pass;
	private CheckBox zidong_btn;
	private Button login_btn;
	private ImageView user_back;
	private UserService userService = new UserServiceImpl();

	private View.OnClickListener loginListener = new View.OnClickListener() {

		public void onClick(View v) {
			String userName = ZhuceActivity.replaceBlank(login_user.getText().toString());
			String password = ZhuceActivity.replaceBlank(login_pass.getText().toString());
			if (userName.equals("")) {
				Toast.makeText(LoginActivity.this, R.string.suggust_userName, Toast.LENGTH_SHORT).show();
			} else if (password.equals("")) {
				Toast.makeText(LoginActivity.this, R.string.suggust_passwordNotEmpty, Toast.LENGTH_SHORT).show();
			} else {
				// getWebService returns a fresh UserUtil with id 0 when the request or parse
				// throws, so a failed request shows the same wrong-password toast as a rejected
				// login.
				UserUtil user = getWebService(getPath(userName, password));
				if (user.getId() > 0) {
					saveUser(userName, user);
				} else {
					Toast.makeText(LoginActivity.this, R.string.suggust_passErro, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {

		public void onClick(View v) {
			LoginActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		login_user = (EditText) findViewById(R.id.login_user);
		login_pass = (EditText) findViewById(R.id.login_pass);
		zidong_btn = (CheckBox) findViewById(R.id.zidong_btn);
		login_btn = (Button) findViewById(R.id.login_btn);
		user_back = (ImageView) findViewById(R.id.user_Back);
		login_btn.setOnClickListener(loginListener);
		user_back.setOnClickListener(backListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserMainActivity.index = 0;
		// 注册成功后 ZhuceActivity 留下的用户名
		String userName = UserMainActivity.bundle.getString("userLLL");
		if (userName != null) {
			login_user.setText(userName);
			// Removed after use so a later resume does not overwrite what the user has typed
			// since.
			UserMainActivity.bundle.remove("userLLL");
		}
	}

	/**
	 * Name and password each become one Uri.encode'd path segment, e.g. user "a b" gives
	 * .../a%20b/...; ApplicationsID is appended right after the password with no separator added
	 * here.
	 */
	String getPath(String user, String pass) {
		return BaseConfig.serverUrl + BaseConfig.user_login + "/" + Uri.encode(user) + "/"
				+ Uri.encode(pass) + BaseConfig.ApplicationsID;
	}

	private UserUtil getWebService(String path) {
		UserUtil entityXml = new UserUtil();
		try {
			entityXml = userService.getWebServicePullXmlStringUserUtil(userService.executeHttpPost(path, new String[] {}));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityXml;
	}

	/** 保存登录信息; 结果交给 UserMainActivity (它是被 startActivityForResult 打开的) */
	private void saveUser(String userName, UserUtil user) {
		WriteFile("/userInfo_Name.txt", user.getNickname());
		WriteFile("/userInfo_ID.txt", String.valueOf(user.getId()));
		getSharedPreferences(UserMainActivity.SETTING_Infos, MODE_PRIVATE).edit().putString("name", userName)
				.putBoolean(UserMainActivity.isAuto, zidong_btn.isChecked()).commit();
		// Result and finish go to getParent(), so this needs LoginActivity to be running embedded
		// as a child of UserMainActivity.
		getParent().setResult(RESULT_OK, new Intent().putExtra("uName", userName));
		getParent().finish();
	}

	/** 把用户信息写入 BaseConfig.PATH 下的文件 */
	static void WriteFile(String fileName, String content) {
		try {
			fileutil.write(new File(BaseConfig.PATH + fileName), content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
