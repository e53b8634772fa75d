package dbw.jixi.newsclient.picture;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

//图集图片 可缩放的ImageView: the image is placed by its matrix
public class PicMyImageView extends ImageView {
	private Matrix matrix = new Matrix();
	/**
	 * A Handler with no looper binds to the creating thread's looper, so construct this view on
	 * the main thread.
	 */
	private Handler handler = new Handler();
	private int imageWidth, imageHeight;
	// Scale at which the whole image fits the screen.
	private float scaleRate;
	// Zoom limits: from the smaller of fit and real size to twice the larger.
	private float minScale, maxScale;
	// Displayed width of the image (imageWidth * scale).
	public float w;

	public PicMyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.MATRIX);
		// Example: for a 480x800 screen and a 960x600 image, scaleRate = min(0.5, 1.33) = 0.5,
		// minScale 0.5 and maxScale 2. For a 240x200 image, scaleRate is 2, minScale 1 and
		// maxScale 4.
		scaleRate = Math.min((float) PicImageActivity.screenWidth / imageWidth,
				(float) PicImageActivity.screenHeight / imageHeight);
		minScale = Math.min(scaleRate, 1f);
		maxScale = Math.max(scaleRate, 1f) * 2;
		matrix.setScale(scaleRate, scaleRate);
		w = imageWidth * scaleRate;
		layoutToCenter();
	}

	public float getScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		// Only uniform scales are ever applied, so MSCALE_X also gives the vertical scale.
		return v[Matrix.MSCALE_X];
	}

	public float getScaleRate() {
		return scaleRate;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		if (scale > maxScale) {
			scale = maxScale;
		} else if (scale < minScale) {
			scale = minScale;
		}
		// The scale is clamped first. The delta is relative to the current scale, so the result
		// lands exactly on the clamped value.
		float delta = scale / getScale();
		matrix.postScale(delta, delta, centerX, centerY);
		w = imageWidth * scale;
		setImageMatrix(matrix);
	}

	/** Zooms step by step over durationMs, keeping the image placed as layoutToCenter does. */
	public void zoomTo(final float scale, final float centerX,
			final float centerY, final float durationMs) {
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			public void run() {
				// Capping t at durationMs makes the last step hit the target scale and stops the
				// 10 ms repeats.
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				// Interpolates linearly from the scale at the start. Example: from 1 to 2 over 200
				// ms, step 100 ms gives 1.5.
				zoomTo(oldScale + (scale - oldScale) * t / durationMs, centerX, centerY);
				layoutToCenter();
				if (t < durationMs) {
					handler.postDelayed(this, 10);
				}
			}
		});
	}

	/** Centres the image on each axis where it is smaller than the screen, else closes any gap at the edges. */
	public void layoutToCenter() {
		float[] v = new float[9];
		matrix.getValues(v);
		float width = imageWidth * v[Matrix.MSCALE_X];
		float height = imageHeight * v[Matrix.MSCALE_Y];
		matrix.postTranslate(
				offset(v[Matrix.MTRANS_X], width, PicImageActivity.screenWidth),
				offset(v[Matrix.MTRANS_Y], height, PicImageActivity.screenHeight));
		setImageMatrix(matrix);
	}

	/**
	 * Example with screen 480: size 240 gives 120 - start, centring it. With size 600, start 20
	 * gives -20, and start -200 gives 80, closing the right gap.
	 */
	private static float offset(float start, float size, int screen) {
		if (size < screen) {
			return (screen - size) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (start + size < screen) {
			return screen - start - size;
		}
		return 0;
	}

	/**
	 * Does not call layoutToCenter, so gaps at the edges can open.
	 */
	public void postTranslate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/** Moves the image vertically by dy over durationMs. */
	public void postTranslateDur(final float dy, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			// Tracks how far the image has moved so far, so each frame adds only the difference
			// and the total is exactly dy.
			float done = 0;

			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				float target = dy * t / durationMs;
				postTranslate(0, target - done);
				done = target;
				if (t < durationMs) {
					handler.postDelayed(this, 10);
				}
			}
		});
	}
}
