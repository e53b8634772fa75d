package dbw.jixi.newsclient.video.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.video.entity.VideoHomeEntity;

public class VideoHomeAdapterTest extends AppTestBase {
	private static final int[] STARS = { R.id.imageViewXX1, R.id.imageViewXX2, R.id.imageViewXX3,
			R.id.imageViewXX4, R.id.imageViewXX5 };

	private static int litStars(View row) {
		int n = 0;
		for (int id : STARS) {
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
}
