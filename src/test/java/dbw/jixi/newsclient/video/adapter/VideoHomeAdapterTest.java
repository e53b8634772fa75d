/*
 * Robolectric tests of VideoHomeAdapter rows that getView reuses for another entity. The first
 * test binds one row to ratings 5, 2 and 0 in turn and counts lit star images. The second test
 * holds the adapter's background cover loads in a list and runs them in reverse order. It then
 * checks that the late load for the row's earlier item does not replace the current cover.
 */
package dbw.jixi.newsclient.video.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.video.entity.VideoHomeEntity;
import dbw.jixi.newsclient.video.user.unitl.MD5;

public class VideoHomeAdapterTest extends AppTestBase {
	/**
	 * The five star ImageView ids of a row, each checked by litStars.
	 */
	private static final int[] STARS = { R.id.imageViewXX1, R.id.imageViewXX2, R.id.imageViewXX3,
			R.id.imageViewXX4, R.id.imageViewXX5 };

	private static int litStars(View row) {
		int n = 0;
		for (int id : STARS) {
			// A star counts as lit only when its drawable was created from btn_star; a drawable
			// from any other resource is not counted.
			if (shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.btn_star) {
				n++;
			}
		}
		return n;
	}

	/** Stars follow pingFenCount, also on a row recycled from a better-rated video. */
	@Test
	public void starsFollowTheRatingOnRecycledRows() {
		List<VideoHomeEntity> list = new ArrayList<VideoHomeEntity>();
		// Ratings fall from 5 to 2 to 0, so each reuse of the row must turn stars off, not only
		// on; 0 checks that none stay lit.
		for (String rating : new String[] { "5", "2", "0" }) {
			VideoHomeEntity e = new VideoHomeEntity();
			e.setPingFenCount(rating);
			list.add(e);
		}
		VideoHomeAdapter ap = new VideoHomeAdapter(context(), list, 300, 320, 31);
		LinearLayout parent = new LinearLayout(context());
		View row = ap.getView(0, null, parent);
		assertEquals(5, litStars(row));
		assertEquals(2, litStars(ap.getView(1, row, parent)));
		assertEquals(0, litStars(ap.getView(2, row, parent)));
	}

	/** A cover that arrives late for the item a recycled row showed before is not put in the row. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLateCoverOfTheRowsEarlierItemIsNotShown() throws Exception {
		List<Runnable> started = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run, so the test chooses the order in which
		// covers arrive.
		ShadowPausedAsyncTask.overrideExecutor(started::add);
		List<VideoHomeEntity> list = new ArrayList<VideoHomeEntity>();
		for (String pic : new String[] { "v3001.png", "v3002.png" }) {
			VideoHomeEntity e = new VideoHomeEntity();
			e.setGuidImg(server.url() + "/img/" + pic);
			e.setPingFenCount("3");
			list.add(e);
		}
		// The folder ends in 31, the value also passed as the adapter's last argument, and is made
		// before any load runs.
		new File(BaseConfig.PATH + BaseConfig.picDic + BaseConfig.videos_pic_Dic + BaseConfig.videos_pic_Dic_lm + 31).mkdirs();
		VideoHomeAdapter ap = new VideoHomeAdapter(context(), list, 300, 320, 31);
		LinearLayout parent = new LinearLayout(context());
		View row = ap.getView(0, null, parent);
		ap.getView(1, row, parent);
		// The row's current cover comes first, the earlier item's last.
		started.get(1).run();
		// Task 0 was started when the row was first bound to item 0, so running it last makes it
		// the late arrival.
		started.get(0).run();
		// Drains the main looper so that results the tasks posted back reach the views before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		// mUri holds the URI last set on the cover view; its last segment is the MD5 of a cover
		// URL, which shows which item's cover the row displays.
		Uri shown = ReflectionHelpers.getField(row.findViewById(R.id.imageView1), "mUri");
		assertEquals(MD5.strToMd5(list.get(1).getGuidImg()), shown.getLastPathSegment());
	}
}
