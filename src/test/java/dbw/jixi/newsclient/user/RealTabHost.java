package dbw.jixi.newsclient.user;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up: Robolectric's own TabHost shadow only records the tabs and never starts a tab's activity.
 * These empty shadows take its place, so the framework's TabHost (and LocalActivityManager) runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * The TabSpec shadow is replaced too, so the framework's own TabSpec sets up each tab's
	 * content.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
