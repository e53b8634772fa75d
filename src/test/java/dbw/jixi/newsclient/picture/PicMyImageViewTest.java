package dbw.jixi.newsclient.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import dbw.jixi.newsclient.AppTestBase;

/** Fit, zoom limits and centring as PicMyGallery's pinch and double tap drive them. */
public class PicMyImageViewTest extends AppTestBase {

	@Test
	public void fitsScreenCentredAndZoomStaysWithinLimits() {
		// The view reads the screen size from these static fields when it fits the image.
		PicImageActivity.screenWidth = 320;
		PicImageActivity.screenHeight = 480;
		PicMyImageView v = new PicMyImageView(context(), 640, 480);
		v.setImageBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
		v.layout(0, 0, 320, 480); // as PicImageGalleryAdapter and the gallery do
		// Fit is min(320 / 640, 480 / 480) = 0.5.
		assertEquals(0.5f, v.getScaleRate(), 1e-4);
		assertEquals(0.5f, v.getScale(), 1e-4);
		assertEquals(320f, v.w, 1e-3);
		assertEquals(120f, trans(v)[1], 1e-3); // (480 - 240) / 2

		v.zoomTo(10f, 160, 240);
		assertEquals(2f, v.getScale(), 1e-4); // twice the larger of fit and real size
		// 640 * 2 = 1280.
		assertEquals(1280f, v.w, 1e-3);
		v.zoomTo(0.1f, 160, 240);
		assertEquals(0.5f, v.getScale(), 1e-4); // not below the smaller of fit and real size

		// double tap: zoom to 1 over 200 ms, then back to fit, centred again
		v.postTranslate(-50, 30);
		v.zoomTo(1f, 160, 240, 200);
		// The 300 ms idle outlasts the 200 ms zoom animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1f, v.getScale(), 1e-4);
		v.zoomTo(v.getScaleRate(), 160, 240, 200);
		v.layoutToCenter();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0.5f, v.getScale(), 1e-4);
		// At fit the image is 320 x 240, so x is 0 and y is (480 - 240) / 2 = 120.
		assertEquals(0f, trans(v)[0], 1e-3);
		assertEquals(120f, trans(v)[1], 1e-3);
	}

	@Test
	public void releaseSnapsAnImageDraggedUpOnce() {
		PicImageActivity.screenWidth = 320;
		PicImageActivity.screenHeight = 480;
		final PicMyImageView v = new PicMyImageView(context(), 640, 480);
		v.setImageBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PicMyGallery g = new PicMyGallery(host, Robolectric.buildAttributeSet().build());
		g.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 1;
			}

			public Object getItem(int p) {
				return null;
			}

			public long getItemId(int p) {
				return p;
			}

			public View getView(int p, View c, ViewGroup parent) {
				return v;
			}
		});
		host.setContentView(g); // the gallery makes its gesture detector when attached
		g.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		// The gallery is measured and laid out at the screen size, so the release below sees a 320
		// x 480 view.
		g.layout(0, 0, 320, 480);
		v.zoomTo(2f, 160, 240); // 1280 x 960
		// That leaves a 120 px gap between the image's bottom (360) and the screen's bottom (480).
		v.postTranslate(0, -600 - trans(v)[1]); // dragged up: top -600, bottom 360
		// An up event with no down before it starts the snap.
		g.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 240, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0f, trans(v)[1], 1e-2); // top back at the screen's top, no gap
	}

	private static float[] trans(PicMyImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// Only the x and y translation of the 3 x 3 matrix are returned.
		return new float[] { m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y] };
	}
}
