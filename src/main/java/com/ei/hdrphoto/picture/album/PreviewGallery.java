/*
 * A swipe-through preview gallery whose items are zoomable PreviewImageViews. It defers setAdapter
 * until the first layout, so the measured height is written into PreviewImageView's static view
 * size before any item is built. A scroll either pans an enlarged image or switches to the
 * neighbour, depending on whether the image fits and which edge is visible; at the first or last
 * item, a toast shows at most once per touch and once every two seconds. On finger-up the image
 * snaps back into its scale range and to its edges, and two clicks within 500 ms toggle between
 * fit and 2x zoom.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;

public class PreviewGallery extends Gallery implements AdapterView.OnItemClickListener {

	private static final String TAG = PreviewGallery.class.getSimpleName();

	PreviewImageView selectedImage;
	private int selectedPosition;
	private SpinnerAdapter pendingAdapter;
	/**
	 * The width is the screen width less 80 pixels. The height stays 0 until the first layout and
	 * serves as the not-laid-out flag that setAdapter and onLayout check.
	 */
	private int galleryWidth = App.screenWidth - 80, galleryHeight = 0;
	Context context = null;
	private long lastToastTime = 0l;
	private boolean edgeToastShown = false;

	/**
	 * Its x and y serve as the zoom centre for a double tap in onItemClick.
	 */
	MotionEvent lastTouchEvent = null;
	private long lastClickTime;

	public PreviewGallery(Context context, AttributeSet set) {
		super(context, set);
		// Only this two-argument constructor installs the pinch listener and the item-click
		// handler; the three-argument one sets neither.
		this.setOnTouchListener(new PinchZoomListener(this));
		this.setVerticalFadingEdgeEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.context = context;
		this.setOnItemClickListener(this);
	}

	public PreviewGallery(Context context, AttributeSet set, int style) {
		super(context, set, style);
		this.context = context;
	}

	@Override
	public void setSelection(int position) {
		// The position is remembered so onLayout can replay it when it attaches a deferred
		// adapter.
		this.selectedPosition = position;
		super.setSelection(position);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once: publishes the measured size to PreviewImageView's static fields before any
		// item view is created, then attaches the deferred adapter and replays the saved
		// selection, laying the items out at once (a layout requested inside onLayout is dropped).
		if (this.galleryHeight == 0) {
			this.galleryHeight = this.getHeight();
			PreviewImageView.viewHeight = this.galleryHeight;
			PreviewImageView.viewWidth = this.galleryWidth;
			if (this.pendingAdapter != null) {
				super.setAdapter(pendingAdapter);
				super.setSelection(this.selectedPosition, false);
			}

		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Before the first layout the adapter is only parked in pendingAdapter, and onLayout
		// attaches it.
		if (this.galleryHeight == 0) {
			this.pendingAdapter = adapter;
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		View view = this.getSelectedView();
		if (view instanceof PreviewImageView) {
			selectedImage = (PreviewImageView) view;
			// The matrix values supply the current translation, while the scale comes from the
			// image's supplementary matrix through getScale.
			float[] values = new float[9];
			selectedImage.getImageMatrix().getValues(values);
			float scaledWidth = selectedImage.getScale() * selectedImage.getImageWidth();
			float scaledHeight = selectedImage.getScale() * selectedImage.getImageHeight();
			// 图片尺寸小于屏幕，不论切换图片
			if ((int) scaledWidth <= galleryWidth && (int) scaledHeight <= this.galleryHeight) {
				// An edge message is picked only when the drag pulls toward the left while the
				// selected id is 0, or toward the right while it is the last one; otherwise msg
				// stays -1 and the gallery scrolls normally.
				int msg = -1;
				if (distanceX < 0 && this.getSelectedItemId() == 0) {
					msg = R.string.preview_edge_left;
				}
				if (distanceX > 0 && getSelectedItemId() == getCount() - 1) {
					msg = R.string.preview_edge_right;
				}
				// After the first blocked edge drag in a touch, edgeToastShown lets later scroll
				// events through to the gallery, and ACTION_UP clears it again.
				if (msg == -1 || edgeToastShown) {
					super.onScroll(e1, e2, distanceX, distanceY);
				} else {
					edgeToastShown = true;
					long time = System.currentTimeMillis();
					// A toast appears at most once per 2000 ms, so of two edge swipes 1500 ms
					// apart only the first shows one.
					if (time - lastToastTime > 2000) {
						lastToastTime = time;
						Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
					}
				}
			} else {// 滚动图片，而不是切换图片
				float translateX = values[Matrix.MTRANS_X];
				float right = translateX + scaledWidth;
				Rect rect = new Rect();
				selectedImage.getGlobalVisibleRect(rect);
				// A tall but narrow image pans only vertically, whichever way the finger moves.
				if (distanceY > 0 && scaledHeight > galleryHeight && scaledWidth < galleryWidth) {
					selectedImage.translateBy(0, -distanceY);
				} else if (distanceY < 0 && scaledHeight > galleryHeight && scaledWidth < galleryWidth) {
					selectedImage.translateBy(0, -distanceY);
				} else if (distanceX > 0) {
					if (rect.left > 0) {// 图片左边显示于屏幕左边，切换右面图进
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (right < galleryWidth) {// 图片右边显示于限屏幕右边，切换右面图进
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						// Otherwise the drag pans the image; the distances are negated because
						// scroll distances run opposite to the finger's motion.
						selectedImage.translateBy(-distanceX, -distanceY);

					}

				} else if (distanceX < 0) {
					if (rect.right < galleryWidth) { // 图片右边显示于屏幕右边，切换左面图进
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (translateX > 0 && this.getSelectedItemId() != 0) {// 图片左边显示于屏幕左边，切换左面图进
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						selectedImage.translateBy(-distanceX, -distanceY);

					}
				}
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// A fling shorter than 80 px horizontally is swallowed; for example, e1 at x 100 and e2 at
		// x 150 does nothing. A longer fling moves exactly one item through a d-pad key, not by
		// momentum.
		if (Math.abs(e1.getX() - e2.getX()) < 80) {
			return true;
		}
		// A fling that ends to the right of where it began shows the previous item.
		boolean left = e2.getX() > e1.getX();
		onKeyDown(left ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Finger-up clears the edge-toast latch and then settles the selected image.
			edgeToastShown = false;
			View view = this.getSelectedView();
			if (view instanceof PreviewImageView) {
				selectedImage = (PreviewImageView) view;
				float[] values = new float[9];
				selectedImage.getImageMatrix().getValues(values);
				float translateY = values[Matrix.MTRANS_Y];
				float translateX = values[Matrix.MTRANS_X];
				float currentScale = selectedImage.getScale();
				float scaledWidth = selectedImage.getScale() * selectedImage.getImageWidth();
				currentScale = selectedImage.getScale();
				float scaledHeight = selectedImage.getScale() * selectedImage.getImageHeight();
				currentScale = selectedImage.getScale();
				// minScale is the fit-to-gallery scale capped at 1; for example, a 2000x1000 image
				// in a 1000x1500 gallery gives min(0.5, 1.5) = 0.5. The zoom is then pulled back
				// into the range minScale to 2.
				float minScale = Math.min((float) galleryWidth / (float) selectedImage.getImageWidth(), (float) galleryHeight / (float) selectedImage.getImageHeight());
				if (minScale > 1) {
					minScale = 1;
				}
				float px = selectedImage.getWidth() / 2.0F;
				float py = selectedImage.getHeight() / 2.0F;
				if (currentScale < minScale) {
					selectedImage.animateZoom(minScale, px, py);
				}
				if (currentScale > 2) {
					selectedImage.animateZoom(2f, px, py);
				}
				float right = translateX + scaledWidth;
				float bottom = translateY + scaledHeight;

				// centerTop and centerLeft are the offsets that would centre the scaled image
				// within this view.
				int centerTop = (int) ((getHeight() - scaledHeight) / 2);

				int centerLeft = (int) ((getWidth() - scaledWidth) / 2);
				// An image shorter than the gallery and narrower than the screen is simply
				// recentred, and the later corrections are skipped.
				if (centerTop != translateY && scaledHeight < galleryHeight && scaledWidth < App.screenWidth) {
					selectedImage.centerImage();
					return super.onTouchEvent(event);
				}
				// Otherwise each check animates one correction: vertical centring for short
				// images, pulling the left or right edge flush for images at least screen-wide,
				// horizontal centring for narrow ones, and pulling the top or bottom edge flush
				// for tall ones.
				if (centerTop != translateY && scaledHeight < galleryHeight) {
					selectedImage.animateScale(centerTop - translateY, 100);
				}
				if (translateX > 0 && scaledWidth >= App.screenWidth) {
					selectedImage.animateHorizontalScroll(0 - translateX);
				}
				if (right < App.screenWidth && scaledWidth >= App.screenWidth) {
					selectedImage.animateHorizontalScroll(App.screenWidth - right);
				}
				if (centerLeft != translateX && scaledWidth <= galleryWidth) {
					selectedImage.animateHorizontalScroll(centerLeft - translateX);
				}
				if (translateY > 0 && scaledHeight > galleryHeight) {
					selectedImage.animateScale(-translateY, 200);
				}
				if (bottom < galleryHeight && scaledHeight > galleryHeight) {
					selectedImage.animateScale(galleryHeight - bottom, 200);
				}

			}
			return super.onTouchEvent(event);
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Two item clicks within 500 ms form a double tap, and lastClickTime is reset to 0 so a
		// third click starts a new pair.
		if (System.currentTimeMillis() - this.lastClickTime < 500) {
			this.lastClickTime = 0;
			if (view instanceof PreviewImageView) {
				selectedImage = (PreviewImageView) view;
				float iscale = selectedImage.getScale();
				LogUtil.debug("iscale:" + iscale);
				// Above 1.5x, the double tap zooms back to the fit scale capped at 1; otherwise it
				// zooms to 2x. Both zooms centre on the last touch point.
				if (iscale > 1.5f) { // 当屏幕放大就恢复到进入屏幕的！
					float minScale = Math.min((float) galleryWidth / (float) selectedImage.getImageWidth(), (float) galleryHeight / (float) selectedImage.getImageHeight());
					if (minScale > 1) {
						minScale = 1;
					}
					selectedImage.animateZoom(minScale, this.lastTouchEvent.getX(), this.lastTouchEvent.getY());
				} else {
					selectedImage.animateZoom(2, this.lastTouchEvent.getX(), this.lastTouchEvent.getY());
				}
			}
		} else {
			this.lastClickTime = System.currentTimeMillis();
		}
	}

}
