/*
 * Base for Robolectric tests. Before each test it switches one SDK sandbox feature flag off by
 * reflection, and it starts a NewsServer on a free port only while the static field is null. It
 * also points BaseConfig.serverUrl at that server and moves BaseConfig.PATH into the app's data
 * folder. Subclasses use setWifi to set the active connection and waitFor to let posted work
 * finish.
 */
package dbw.jixi.newsclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.util.concurrent.TimeUnit;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import dbw.jixi.newsclient.config.BaseConfig;

/** Host set-up shared by the job tests: the news-server stand-in, the app's cache folder and the network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static NewsServer server;

	@Before
	public void setUpHost() throws Exception {
		// The Flags class's FEATURE_FLAGS field is replaced by a FakeFeatureFlagsImpl built on the
		// current value, with this one flag set false.
		FakeFeatureFlagsImpl f = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		f.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", f);
		if (server == null) {
			server = NewsServer.start(0);
		}
		BaseConfig.serverUrl = server.url();
		// Drops "/files" from the files-dir path so the cache folder sits beside it, e.g.
		// .../app/files becomes .../app/.dbwNewsCache.
		BaseConfig.PATH = context().getFilesDir().getPath().replace("/files", "") + "/.dbwNewsCache";
	}

	protected static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Makes the active network Wi-Fi (true) or mobile (false), both connected. */
	protected static void setWifi(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Runs the main looper until the condition holds (background work posts back to it), 10 s at most. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each pass advances the main looper clock by 100 ms and runs what is due. It then
			// sleeps 50 ms of real time so background threads can post their results.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached in 10 s");
	}
}
