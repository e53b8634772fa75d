/*
 * Drives registration, login and the user centre. UserMainActivity hosts the 登录 and 注册 tabs, and
 * the settings row in ChannelTab's More tab starts that screen when no user is logged in and
 * UserInfoActivity once one is. Helpers tap the row and capture the started intent, build screens
 * from such intents, and hand a closed screen's result back to the row through ActivityGroup's
 * dispatchActivityResult. K, a six-digit suffix taken from the clock, keeps the user names and
 * nicknames of one run apart from those already taken on the server.
 */
package dbw.jixi.newsclient.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.ChannelTab;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.serverutils.fileutil;

/** Register, login from the settings row and the user centre, against the news-server stand-in. */
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class UserJobsTest extends AppTestBase {
	// System.nanoTime() is reduced to its last six digits and zero-padded; for example,
	// 123456000042 gives 000042.
	private static final String K = String.format("%06d", System.nanoTime() % 1000000);

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The login/register screen; its tabs' parent is set as the framework does (Robolectric's getParent() is its own field). */
	private static UserMainActivity userMain(Intent i) throws Exception {
		fileutil.SaveFile("atest" + K);
		UserMainActivity m = Robolectric.buildActivity(UserMainActivity.class, i).setup().get();
		shadowOf(m.getLocalActivityManager().getActivity("登录")).setParent(m);
		return m;
	}

	/** The settings screen as the program shows it: ChannelTab opens the More tab (no Wi-Fi). */
	private static ActivityController<ChannelTab> settings() {
		return Robolectric.buildActivity(ChannelTab.class).setup();
	}

	private static Activity more(ActivityController<ChannelTab> c) {
		return c.get().getLocalActivityManager().getActivity("news_more");
	}

	/** Taps the settings row, which starts the next screen; returns its intent. */
	private static Intent tapRow(ActivityController<ChannelTab> c) {
		more(c).findViewById(R.id.ucenter_item).performClick();
		// pause().stop() takes ChannelTab off screen as the started screen would, which back()
		// then undoes with restart().resume().
		c.pause().stop();
		// The started screen's intent is read from the application context.
		return shadowOf(context()).getNextStartedActivity();
	}

	/**
	 * The screen opened from the row closed: its result goes back to the row's child through ActivityGroup's
	 * six-argument dispatchActivityResult (the one it overrides on SDK 35), then the tab comes back.
	 */
	private static void back(ActivityController<ChannelTab> c, Activity closed) {
		// The arguments are the child id news_more, request code 0, the closed screen's result
		// code and data, no caller, and a reason string.
		ReflectionHelpers.callInstanceMethod(c.get(), "dispatchActivityResult", ClassParameter.from(String.class, "news_more"),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, shadowOf(closed).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(closed).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "test"));
		// Bringing the tab back lets the row be read as it shows after returning from the closed
		// screen.
		c.restart().resume();
	}

	private static void register(UserMainActivity m, String user, String pass, String nick) {
		// Tab index 1 is 注册; its activity is looked up only after this click.
		UserMainActivity.tabView.getTabWidget().getChildTabViewAt(1).performClick();
		Activity z = m.getLocalActivityManager().getActivity("注册");
		type(z, R.id.zhuce_user, user);
		type(z, R.id.zhuce_password, pass);
		// zhuce_search receives the password a second time, so both password fields match.
		type(z, R.id.zhuce_search, pass);
		type(z, R.id.zhuce_name, nick);
		((CheckBox) z.findViewById(R.id.agree_btn)).setChecked(true);
		z.findViewById(R.id.zhuce_btn).performClick();
	}

	@Test
	public void registerSwitchesToLoginTabWithUserName() throws Exception {
		UserMainActivity m = userMain(new Intent());
		// abc is rejected as a user name, and the register screen shows the suggust_userNameLength
		// toast.
		register(m, "abc", "1234", "新用户" + K);
		assertEquals(m.getString(R.string.suggust_userNameLength), ShadowToast.getTextOfLatestToast());

		register(m, "reg" + K, "1234", "新" + K);
		// A successful registration switches to the 登录 tab and fills its user field with the new
		// name.
		assertEquals("登录", UserMainActivity.tabView.getCurrentTabTag());
		assertEquals("reg" + K, text(m.getLocalActivityManager().getActivity("登录"), R.id.login_user));

		// Registering the same user name with another nickname is refused by the server.
		register(m, "reg" + K, "1234", "另" + K);
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());

		// The agreement link starts UserAgreeActivity, whose back button finishes it.
		m.getLocalActivityManager().getActivity("注册").findViewById(R.id.xieyi).performClick();
		Activity agree = Robolectric.buildActivity(UserAgreeActivity.class, shadowOf(context()).getNextStartedActivity()).setup().get();
		agree.findViewById(R.id.agree_Back).performClick();
		assertTrue(agree.isFinishing());
	}

	@Test
	public void passwordGoesInTheFormIntactAndLogsIn() throws Exception {
		UserMainActivity m = userMain(new Intent());
		register(m, "pw" + K, "ab_cd", "密" + K);
		assertEquals("登录", UserMainActivity.tabView.getCurrentTabTag());
		UserServiceImpl ser = new UserServiceImpl();
		// The password ab_cd, with its underscore, must reach the server unchanged: logging in
		// with it returns a user id above 0.
		String reply = ser.executeHttpPost(BaseConfig.serverUrl + "/login/pw" + K + "/ab_cd/3", new String[] {});
		assertTrue(reply, ser.getWebServicePullXmlStringUserUtil(reply).getId() > 0);
		// A blank form value goes through as well.
		reply = ser.executeHttpPost(BaseConfig.serverUrl + "/register/dev/e" + K + "/空" + K + "/3", new String[] { "password_" });
		assertTrue(reply, ser.getWebServicePullXmlZhuCeUtil(reply).getId() > 0);
	}

	@Test
	public void loginFromSettingsRowShowsNicknameAndOpensUserCentre() throws Exception {
		ActivityController<ChannelTab> c = settings();
		// 未登录 is the row's label while no user is logged in.
		assertEquals("未登录", text(more(c), R.id.login_state_tag));
		UserMainActivity m = userMain(tapRow(c));
		Activity login = m.getLocalActivityManager().getActivity("登录");
		type(login, R.id.login_user, "tester");
		type(login, R.id.login_pass, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password leaves the screen open with the suggust_passErro toast.
		assertEquals(m.getString(R.string.suggust_passErro), ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_pass, "1234");
		login.findViewById(R.id.login_btn).performClick();
		// After the login result is handed back, the row reads 老用户, /userInfo_ID.txt holds 1 and
		// the login preferences hold the name.
		back(c, m);
		assertEquals("老用户", text(more(c), R.id.login_state_tag));
		assertEquals("1", fileutil.ReadFile("/userInfo_ID.txt"));
		assertEquals("tester", context().getSharedPreferences("login", 0).getString("name", ""));
		// The account name handed back opens the user centre from the same row.
		Activity info = Robolectric.buildActivity(UserInfoActivity.class, tapRow(c)).setup().get();
		assertEquals("tester", text(info, R.id.info_user));
	}

	@Test
	public void nicknameChangeReachesServerAndLogOutClearsRow() throws Exception {
		UserServiceImpl ser = new UserServiceImpl();
		String user = "info" + K;
		// Registers the account through the service, marks it logged in with auto-login in the
		// preferences and saves a nickname file, so the row opens the user centre.
		ser.executeHttpPost(BaseConfig.serverUrl + "/register/dev/" + user + "/旧" + K + "/3", new String[] { "password_1234" });
		context().getSharedPreferences("login", 0).edit().putString("name", user).putBoolean("isAutoLogin", true).commit();
		LoginActivity.WriteFile("/userInfo_Name.txt", "旧" + K);

		ActivityController<ChannelTab> c = settings();
		Activity info = Robolectric.buildActivity(UserInfoActivity.class, tapRow(c)).setup().get();
		assertEquals(user, text(info, R.id.info_user));
		info.findViewById(R.id.ni_lay).performClick();
		// The nickname row opens an AlertDialog with a text field. Its positive button sends the
		// new nickname, and idling the main looper lets the reply reach info_edi.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.new_nicheng)).setText("新名" + K);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新名" + K, text(info, R.id.info_edi));
		// Logging in again reads the nickname back from the server.
		String reply = ser.executeHttpPost(BaseConfig.serverUrl + "/login/" + user + "/1234/3", new String[] {});
		assertEquals("新名" + K, ser.getWebServicePullXmlStringUserUtil(reply).getNickname());

		// zhuxiao logs the user out; once the tab comes back, the row reads 未登录 again.
		info.findViewById(R.id.zhuxiao).performClick();
		c.restart().resume();
		assertEquals("未登录", text(more(c), R.id.login_state_tag));
	}
}
