/*
 * Personal-centre screen: shows the account passed as extra "Info" and the saved nickname, and
 * offers nickname change, password change and logout. Both changes open a dialog, build a URL from
 * the "name" preference LoginActivity saved, and post it through UserService. A positive id in the
 * parsed UserZhuCeUtil counts as success. Logout clears all the preferences, blanks the two files
 * LoginActivity wrote, and closes the screen.
 */
package dbw.jixi.newsclient.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.fileutil;

/** 个人中心 (extra "Info" = 显示的用户): 修改昵称、修改密码、注销 */
public class UserInfoActivity extends Activity {
	private TextView info_edi;
	private String userName;
	/**
	 * Same name LoginActivity.saveUser writes the nickname to; it is passed as is to
	 * fileutil.ReadFile here, and to LoginActivity.WriteFile, which prefixes BaseConfig.PATH.
	 */
	private String userInfo_Name = "/userInfo_Name.txt";
	private UserService userService = new UserServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// Read once when the screen is created, so the update URLs use the account saved at that
		// moment.
		userName = getSharedPreferences(UserMainActivity.SETTING_Infos, MODE_PRIVATE).getString("name", "");
		((TextView) findViewById(R.id.info_user)).setText(getIntent().getStringExtra("Info"));
		info_edi = (TextView) findViewById(R.id.info_edi);
		info_edi.setText(fileutil.ReadFile(userInfo_Name));

		findViewById(R.id.info_Back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ni_lay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateNiCheng();
			}
		});
		findViewById(R.id.update_pass).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updatePass();
			}
		});
		findViewById(R.id.zhuxiao).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 注销: 清除保存的登录信息
				getSharedPreferences(UserMainActivity.SETTING_Infos, MODE_PRIVATE).edit().clear().commit();
				// Both files are overwritten with empty text rather than removed.
				LoginActivity.WriteFile(userInfo_Name, "");
				LoginActivity.WriteFile("/userInfo_ID.txt", "");
				finish();
			}
		});
	}

	private void updateNiCheng() {
		final View view = getLayoutInflater().inflate(R.layout.user_updatenicheng, null);
		new AlertDialog.Builder(this).setTitle("修改昵称").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String nicheng = ZhuceActivity.replaceBlank(((EditText) view
								.findViewById(R.id.new_nicheng)).getText().toString());
						// Segments are the user name then the new nickname, each Uri.encode'd;
						// e.g. user "tom" and nickname "a/b" give .../tom/a%2Fb followed by
						// ApplicationsID.
						String path = BaseConfig.serverUrl + BaseConfig.user_updateNiCheng + "/"
								+ Uri.encode(userName) + "/" + Uri.encode(nicheng) + BaseConfig.ApplicationsID;
						// The file and the label change only after a positive id, so a failed
						// request leaves the old nickname shown.
						if (getWebService(path).getId() > 0) {
							LoginActivity.WriteFile(userInfo_Name, nicheng);
							info_edi.setText(nicheng);
							Toast.makeText(UserInfoActivity.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserInfoActivity.this, "昵称修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void updatePass() {
		final View view = getLayoutInflater().inflate(R.layout.user_updatepass, null);
		new AlertDialog.Builder(this).setTitle("修改密码").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String oldPass = ZhuceActivity.replaceBlank(((EditText) view
								.findViewById(R.id.old_pass)).getText().toString());
						String newPass = ZhuceActivity.replaceBlank(((EditText) view
								.findViewById(R.id.new_pass)).getText().toString());
						String once = ZhuceActivity.replaceBlank(((EditText) view
								.findViewById(R.id.once_new_pass)).getText().toString());
						// The new password and its repeat must match after blanks are removed; on
						// a mismatch nothing is sent and the dialog closes after the toast.
						if (!once.equals(newPass)) {
							Toast.makeText(UserInfoActivity.this, R.string.suggust_searchNot, Toast.LENGTH_SHORT).show();
							return;
						}
						// Old and new password travel as two more encoded segments after the user
						// name; the old one is not checked locally.
						String path = BaseConfig.serverUrl + BaseConfig.user_updatePass + "/"
								+ Uri.encode(userName) + "/" + Uri.encode(oldPass) + "/" + Uri.encode(newPass)
								+ BaseConfig.ApplicationsID;
						if (getWebService(path).getId() > 0) {
							Toast.makeText(UserInfoActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserInfoActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Same pattern as LoginActivity.getWebService but parsed with getWebServicePullXmlPassUtil; on
	 * any exception the default UserZhuCeUtil, whose id starts at 0, counts as failure.
	 */
	private UserZhuCeUtil getWebService(String path) {
		UserZhuCeUtil entityXml = new UserZhuCeUtil();
		try {
			entityXml = userService.getWebServicePullXmlPassUtil(userService.executeHttpPost(path, new String[] {}));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityXml;
	}
}
