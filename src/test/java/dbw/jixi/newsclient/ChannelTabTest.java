/*
 * Robolectric tests of ChannelTab. openTabs fixes the network type and the font-size and
 * no-picture values, copies the settings XML from assets, and starts the activity. One test
 * switches to the picture tab, checks the visible embedded activity and tab backgrounds, then
 * drives the four-item MENU popup. The other starts off Wi-Fi, changes the font size from the More
 * tab, and checks that a later menu change keeps it. setting reads a value straight from the saved
 * XML file.
 */
package dbw.jixi.newsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.more.More_List;
import dbw.jixi.newsclient.news.News_ListGroup;
import dbw.jixi.newsclient.picture.Picture_ListGroup;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.serverutils.fileutil;

/** The tab host and its MENU popup. */
public class ChannelTabTest extends AppTestBase {

	static ChannelTab openTabs(boolean wifi) {
		setWifi(wifi);
		More_GetParam.font_size = 2;
		More_GetParam.nopic = 0;
		// Done before setup() so the activity finds the settings file in place when it starts.
		fileutil.CopyAssetsFile(context(), BaseConfig.more_set_xml_assets_name, BaseConfig.more_set_xml);
		return Robolectric.buildActivity(ChannelTab.class).setup().get();
	}

	static String setting(String name) {
		// XPath for the first element of that name under <more>, e.g. setting("nopic") reads
		// /more/nopic[1].
		return new XmlRead(BaseConfig.more_set_xml).read("/more/" + name + "[1]").getTextContent();
	}

	private static GridView openMenu(ChannelTab tab) {
		// onMenuOpened is called directly; the assertion then requires the popup to be showing.
		tab.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		assertTrue(tab.getMenu().isShowing());
		return (GridView) tab.getMenu().getContentView().findViewById(R.id.gv_menu);
	}

	private static View decor(LocalActivityManager lam, String id) {
		return lam.getActivity(id).getWindow().getDecorView();
	}

	@Test
	public void tabsSwitchAndMenuOffersItsFourItems() {
		ChannelTab tab = openTabs(true);
		LocalActivityManager lam = tab.getLocalActivityManager();
		assertTrue(lam.getActivity("news_center") instanceof News_ListGroup);

		tab.findViewById(R.id.tab_bac_picture).performClick();
		assertTrue(lam.getActivity("news_picture") instanceof Picture_ListGroup);
		assertEquals(View.VISIBLE, decor(lam, "news_picture").getVisibility());
		assertEquals(View.GONE, decor(lam, "news_center").getVisibility());
		// getCreatedFromResId tells which drawable a background came from: the picture tab shows
		// its hover image, the news tab its plain one.
		assertEquals(R.drawable.bottom_nav_pic_hover,
				shadowOf(tab.findViewById(R.id.tab_bac_picture).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bottom_nav_news,
				shadowOf(tab.findViewById(R.id.tab_bac_news).getBackground()).getCreatedFromResId());

		GridView grid = openMenu(tab);
		String[] titles = { "无图模式", "清除缓存", "更新", "退出" };
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(titles[i], ((TextView) item.findViewById(R.id.tv_menu_item_title)).getText().toString());
		}
		// Position 0 is 无图模式; since openTabs set More_GetParam.nopic to 0, this click turns
		// no-picture mode on, closes the popup and saves nopic as 1.
		grid.performItemClick(null, 0, 0);
		assertFalse(tab.getMenu().isShowing());
		assertEquals("1", setting("nopic"));

		// "更新" opens the More tab and runs its update check: the server has this version
		openMenu(tab).performItemClick(null, 2, 2);
		assertTrue(lam.getActivity("news_more") instanceof More_List);
		assertEquals(View.VISIBLE, decor(lam, "news_more").getVisibility());
		// Runs the posted update-check work so the toast exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreTabFirstOffWifiAndItsSettingSurvivesAMenuChange() {
		ChannelTab tab = openTabs(false);
		// Starting on a mobile connection shows this toast advising no-picture mode.
		assertEquals("根据当前联网方式建议用无图模式浏览！", ShadowToast.getTextOfLatestToast());
		More_List more = (More_List) tab.getLocalActivityManager().getActivity("news_more");
		more.findViewById(R.id.systemsetting_textSize).performClick();
		Dialog sizes = ShadowDialog.getLatestDialog();
		sizes.findViewById(R.id.zt_x).performClick();
		assertEquals("3", setting("fontsize"));

		// ChannelTab keeps its own XmlRead of set.xml: its save must not undo the change above
		tab.findViewById(R.id.tab_bac_news).performClick();
		openMenu(tab).performItemClick(null, 0, 0);
		assertEquals("1", setting("nopic"));
		assertEquals("3", setting("fontsize"));
		// The More tab's checkbox follows the no-picture change made from the menu.
		assertTrue(((android.widget.CheckBox) more.findViewById(R.id.chxnoPicModeSettingSetting)).isChecked());
	}
}
