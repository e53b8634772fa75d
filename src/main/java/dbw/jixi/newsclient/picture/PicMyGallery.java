/*
 * A Gallery for paging the full-screen pictures of one set, with pinch zoom, panning and
 * end-of-set navigation on the selected PicMyImageView. A touch listener set in the two-argument
 * constructor turns finger distance into zoom. onScroll pans an enlarged image instead of
 * scrolling the gallery. onTouchEvent feeds a GestureDetector for double tap and snaps vertical
 * position on release. onFling pages by one item through DPAD key events; a second fling past
 * either end closes the screen or opens PicMoreActivity. Screen sizes come from static fields of
 * PicImageActivity.
 */
package dbw.jixi.newsclient.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

//图集图片内容 画廊类
public class PicMyGallery extends Gallery {
	/**
	 * Created only by the two-argument constructor, the one used when the gallery is inflated from
	 * layout XML.
	 */
	private GestureDetector gestureScanner;
	private Picture_ListGroup context;
	private int downX;
	private PicMyImageView imageView;
	/**
	 * Passed on as the "picId" extra when the last picture is flung past.
	 */
	public int picNewsId;// 图集新闻ID
	private int upX;
	/**
	 * Arm the end actions: the first fling past an end only sets the flag, and the second one
	 * acts.
	 */
	boolean is_first = false;
	boolean is_last = false;
	public int getPicNewsId() {
		return picNewsId;
	}

	public void setPicNewsId(int picNewsId) {
		this.picNewsId = picNewsId;
	}
	List<PicImageUtil> photoList = new ArrayList<PicImageUtil>();
	public PicMyGallery(Context context) {// 构造
		super(context);
	}

	public PicMyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 手势控制
		gestureScanner = new GestureDetector(new MySimpleGesture());
		setOnTouchListener(new View.OnTouchListener() {
			float baseValue;
			float originalScale;

			public boolean onTouch(View v, MotionEvent event) {
				View view = PicMyGallery.this.getSelectedView();
				if (view instanceof PicMyImageView) {
					imageView = (PicMyImageView) view;
					// 第一个手指按下事件
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// A zero baseValue tells the first two-finger move to record the starting
						// distance.
						baseValue = 0;
						originalScale = imageView.getScale();
						// 双指移动时缩放
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							// Finger distance relative to its start gives the zoom; fingers going
							// from 200 px to 300 px apart zoom to originalScale * 1.5, pivoting on
							// the first finger, since x + getX(1) equals getX(0).
							float value = (float) Math.sqrt(x * x + y * y);
							if (baseValue == 0) {
								baseValue = value;
							} else {
								float scale = value / baseValue;
								imageView.zoomTo(originalScale * scale,
										x + event.getX(1), y + event.getY(1));
							}
						}

					}
				}
				// Returns false so the gallery's own touch handling still runs.
				return false;
			}
		});
	}

	public PicMyGallery(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void startActivity(Intent intent) {
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Any exception, such as an adapter of another type, is swallowed and the scroll ignored.
		try {
			PicImageGalleryAdapter ia = (PicImageGalleryAdapter) getAdapter();
			int p = ia.getOwnposition();
			int count = ia.getCount();

			View view = getSelectedView();
			if (view instanceof PicMyImageView) {
				imageView = (PicMyImageView) view;
				float[] v = new float[9];
				Matrix m = imageView.getImageMatrix();
				m.getValues(v);

				float width = imageView.getImageWidth() * imageView.getScale();
				float height = imageView.getImageHeight()
						* imageView.getScale();
				// An image that fits the screen scrolls the gallery as usual; a larger one is
				// panned instead.
				if ((int) width <= PicImageActivity.screenWidth && (int) height <= PicImageActivity.screenHeight) {
					super.onScroll(e1, e2, distanceX, distanceY);
				} else {
					float left = v[Matrix.MTRANS_X];
					float right = left + width;
					Rect r = new Rect();
					imageView.getGlobalVisibleRect(r);
					// A positive distanceX means the finger moved left; the image pans only while
					// its right edge is still at or beyond the screen's right edge.
					if (distanceX > 0) {
						if (r.left <= 0) {
							if (!(right < PicImageActivity.screenWidth)) {
								imageView.postTranslate(-distanceX, -distanceY);
							}
						}
					} else if ((distanceX < 0)) {
						// Moving right pans only while the image's left edge has not come inside
						// the screen.
						if (r.right >= PicImageActivity.screenWidth) {
							if (!(left > 0))
								imageView.postTranslate(-distanceX, -distanceY);
						}
					}
				}
			} else {
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		} catch (Exception e) {

		}
		// Always reports the scroll as not consumed.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.gestureScanner.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View view = getSelectedView();
			if (view instanceof PicMyImageView) {
				imageView = (PicMyImageView) view;
				float width = imageView.getImageWidth() * imageView.getScale();
				float height = imageView.getImageHeight()
						* imageView.getScale();
				if ((int) width <= PicImageActivity.screenWidth && (int) height <= PicImageActivity.screenHeight) {

				} else {
					float[] v = new float[9];
					Matrix m = imageView.getImageMatrix();
					m.getValues(v);
					float top = v[Matrix.MTRANS_Y];

					float bottom = top + height;
					// On release, a tall zoomed image is snapped vertically over 200 ms so that no
					// gap is left at the top or bottom.
					// Only one snap applies: the last one is for an image whose top is not above the
					// screen, so it does not add to the first.
					if (top < 0 && bottom < PicImageActivity.screenHeight) {
						// e.g. top -50 and bottom 700 on an 800 px screen shift down by 50, so the
						// top meets the screen edge.
						imageView.postTranslateDur(-top, 200);
					}
					if (top > 0 && bottom > PicImageActivity.screenHeight) {
						imageView.postTranslateDur(PicImageActivity.screenHeight - bottom, 200);
					}
					Log.i("manga", "bottom:" + bottom);
					if (top >= 0 && bottom < PicImageActivity.screenHeight) {
						imageView.postTranslateDur(PicImageActivity.screenHeight - bottom, 200);
					}
				}

			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * True when the finger moved right, which the fling treats as going to the previous picture.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		if (e2.getX() > e1.getX()) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			//get adapter
			PicImageGalleryAdapter ia = (PicImageGalleryAdapter) getAdapter();
			//get the current position
			int p = ia.getOwnposition();
			//count the size of the adpater
			int count = ia.getCount();
			int kEvent;
			if (isScrollingLeft(e1, e2)) {
				// pre image
				if (p == 0 && is_first) {
					// A second fling before the first picture finishes the activity, unless
					// imageView.w exceeds the screen width.
					if (!(imageView.w > PicImageActivity.screenWidth))
						((Activity) getContext()).finish();
				} else if (p == 0) {
					// A first fling at position 0 only arms the exit.
					is_first = true;
				} else {
					// Going back from any other picture disarms the end action for the last
					// picture.
					is_last = false;
				}
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				// next
				if (p == count - 1 && is_last) {
					if (!(imageView.w > PicImageActivity.screenWidth)) {
						// Opens the "more" screen for this set, passing the id as a string to
						// match what getPath reads.
						int picID = getPicNewsId();

						Intent intent = new Intent(getContext(),
								PicMoreActivity.class);
						intent.putExtra("picId", picID + "");
						((Activity) getContext()).startActivityForResult(
								intent, 1);
						((Activity) getContext()).finish();
					}

				} else if (p == count - 1) {
					is_last = true;
				} else {
					is_first = false;
				}
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			// Moving by one DPAD step makes each fling advance exactly one picture instead of a
			// momentum scroll.
			onKeyDown(kEvent, null);

		} catch (Exception e) {

		}
		// Always consumes the fling, so the gallery's default fling never runs.
		return true;
	}
	
	/**
	 * A double tap zooms an image larger than its scale rate back to that rate and recentres it;
	 * otherwise it zooms to 1.0 around the screen centre. Both zooms run over 200 ms.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		public boolean onDoubleTap(MotionEvent e) {
			View view = PicMyGallery.this.getSelectedView();
			if (view instanceof PicMyImageView) {
				imageView = (PicMyImageView) view;
				if (imageView.getScale() > imageView.getScaleRate()) {
					imageView.zoomTo(imageView.getScaleRate(),
							PicImageActivity.screenWidth / 2, PicImageActivity.screenHeight / 2, 200);
					imageView.layoutToCenter();
				} else {
					imageView.zoomTo(1.0f, PicImageActivity.screenWidth / 2, PicImageActivity.screenHeight / 2,
							200);
				}
			}
			return true;
		}

	}

}
