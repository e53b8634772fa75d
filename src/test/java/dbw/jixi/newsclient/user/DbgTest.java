package dbw.jixi.newsclient.user;
import org.junit.Test;
import org.robolectric.Robolectric;
import dbw.jixi.newsclient.AppTestBase;
public class DbgTest extends AppTestBase {
	@Test public void t() {
		UserMainActivity m = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		System.out.println("tabs=" + UserMainActivity.tabView.getTabWidget().getTabCount() + " cur=" + UserMainActivity.tabView.getCurrentTabTag()
			+ " act=" + m.getLocalActivityManager().getActivity("登录") + " cur=" + m.getLocalActivityManager().getCurrentActivity() + " child0=" + UserMainActivity.tabView.getTabWidget().getChildAt(0));
	}
}
