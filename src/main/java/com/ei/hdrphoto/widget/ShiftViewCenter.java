/*
 * Draws the guide overlay for the shift filter and runs the filter on a background thread. onDraw
 * draws two circles for the ROUND type or two rotated bands otherwise, all placed around a centre
 * given relative to the image bounds. On the first draw it sets the centre and radii from the
 * bounds and starts a filter pass, so bounds, fragment and shiftFilter must be set by then.
 * requestDraw runs passes one at a time, merges requests made during a pass, and posts each result
 * to the fragment through the handler. scaleParam and getScaledParam map the centre and radii into
 * a 1000 by 1000 space.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.ei.engine.image.ShiftFilter;
import com.ei.engine.image.ShiftParam;
import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.crop.ShiftFragment;

public class ShiftViewCenter extends View {

	static final String TAG = ShiftViewCenter.class.getSimpleName();
	/**
	 * Pixel gap between the inner and outer radius when the view first initialises them.
	 */
	public static int radiusGap = 50;

	ShiftFragment fragment;

	/**
	 * threadRunning is true while a filter thread exists, and pendingRedraw asks that thread for
	 * one more pass.
	 */
	boolean threadRunning;
	boolean pendingRedraw;
	int touchMode = 0;

	public RectF bounds;
	PointF startPoint = new PointF();
	Point firstTouch = new Point();
	Point secondTouch = new Point();
	PointF anchorStart = new PointF();
	PointF anchorEnd = new PointF();
	/**
	 * Half the larger side of the bounds, recomputed on every draw.
	 */
	public int maxRadius;

	public ShiftParam shiftParam;
	private PaintFlagsDrawFilter drawFilter;
	float scaleFactor;
	public boolean enabled;
	float baseDegree;

	/**
	 * Paint alpha for the overlay; finishHide restores it to 255.
	 */
	int alpha = 255;
	boolean autoHide;
	public boolean needsInit = true;
	public ShiftFilter shiftFilter;

	/**
	 * Filter results are posted through this handler so fragment.shiftComplete runs on the
	 * handler's thread rather than the worker.
	 */
	Handler handler = new ShiftHandler(this);
	private Paint paint;
	boolean flag;

	public ShiftViewCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ShiftViewCenter(Context context, ShiftFragment fragment) {
		super(context);
		this.fragment = fragment;
		bounds = fragment.getImageBounds();
		initPaint();
	}

	View.OnClickListener clickListener;

	private void initPaint() {

		this.setOnTouchListener(new ShiftTouchListener(this));

		// Needed so onDraw runs even though the view has no background.
		setWillNotDraw(false);

		shiftParam = new ShiftParam();
		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		drawFilter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	public final void refresh() {
		postInvalidate();
	}

	/**
	 * 这里会一直调用的方法，onDraw方法太频繁，最好在需要刷新画面时手动调用
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAlpha(alpha);
		int w = (int) (bounds.right - bounds.left);
		int h = (int) (bounds.bottom - bounds.top);
		// For 800x600 bounds, maxRadius is 400.
		maxRadius = Math.max(w, h) / 2;
		if (needsInit) {
			needsInit = false;
			// The centre is relative to the bounds; for 800x600, radius1 is 400/3 = 133 and
			// radius2 is 183.
			shiftParam.centerX = w / 2;
			shiftParam.centerY = h / 2;
			shiftParam.shiftAll = false;
			shiftParam.radius1 = maxRadius / 3;
			shiftParam.radius2 = shiftParam.radius1 + radiusGap;
			requestDraw();
			finishHide();
		}

		if (shiftParam.shiftType == ShiftParam.ROUND) {
			// Bounds offsets are added because shiftParam holds image-relative coordinates.
			canvas.drawCircle(shiftParam.centerX + bounds.left,
					shiftParam.centerY + bounds.top, shiftParam.radius1, paint);
			canvas.drawCircle(shiftParam.centerX + bounds.left,
					shiftParam.centerY + bounds.top, shiftParam.radius2, paint);
		} else {
			canvas.save();
			// 选择区域
			// 左和右是根据画布方向的，经过旋转之后该画布的左和右不是图像的左和右
			// 这里应该根据原图的左右角来移动画布
			canvas.rotate(shiftParam.degree, bounds.left + shiftParam.centerX,
					bounds.top + shiftParam.centerY);
			// 影响清晰图像
			Rect rect = new Rect();
			// The rect reaches 1000 px past both sides so the rotated band lines still cross the
			// whole view.
			rect.left = -1000;
			rect.right = getWidth() + 1000;
			// 选择上界是根据原图来选择的，与旋转无关了
			rect.top = (int) (bounds.top + shiftParam.centerY + getPaddingTop() - shiftParam.radius1);
			// The inner band is 2 * radius1 tall, centred on the focus line.
			rect.bottom = rect.top + shiftParam.radius1 * 2;
			// 为了不出现段落感，对图片边缘平滑
			canvas.setDrawFilter(drawFilter);
			canvas.drawRect(rect, paint);
			// The outer band grows by radius2 - radius1 on each side; with 133 and 183, top moves
			// up 50 and bottom down 50.
			rect.top = rect.top + shiftParam.radius1 - shiftParam.radius2;
			rect.bottom = rect.bottom - shiftParam.radius1 + shiftParam.radius2;
			canvas.drawRect(rect, paint);
			canvas.restore();
		}
	}

	/**
	 * 两个触点之间的距离
	 */
	static float spacing(MotionEvent event) {
		// The event must hold at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	public final void requestDraw() {
		// While a pass is running, a request only sets the flag, so any number of requests cause
		// at most one more pass.
		if (threadRunning) {
			pendingRedraw = true;
		} else {
			threadRunning = true;
			new Thread(new Runnable() {

				public void run() {
					try {
						do {
							// The flag is cleared before the params are read, so a request during
							// this pass makes the loop run again.
							pendingRedraw = false;
							// Width and height go in the right and bottom slots, as scaleParam
							// reads size from there.
							final Bitmap clearLayer = shiftFilter
									.applyShift(scaleParam(shiftParam, new RectF(bounds.left,
											bounds.top, bounds.width(), bounds.height())));
							// A null result posts nothing.
							if (clearLayer != null)
								handler.post(new Runnable() {

									public void run() {
										try {
											fragment.shiftComplete(clearLayer);
										} catch (Exception ex) {
											LogUtil.error(ex, TAG,
													"onpost exception");
										}
									}
								});
						} while (pendingRedraw);
					} catch (Exception ex) {
						LogUtil.error(ex, TAG, "threadRunning exception");
					}
					// Reached after the catch too, so a failed pass still lets the next request
					// start a thread.
					threadRunning = false;

				}
			}).start();
		}
	}

	/**
	 * Uses bounds.right and bounds.bottom as the size: the shiftBounds that getScaledParam stores
	 * hold the width and height there. Both radii scale by height.
	 */
	public static ShiftParam scaleParam(ShiftParam param, RectF bounds) {
		ShiftParam newParam = param.clone();
		float w = bounds.right;
		float h = bounds.bottom;
		float scaleX = w;
		float scaleY = h;
		// 换算到 1000 x 1000 的坐标空间
		newParam.centerX = (int) (newParam.centerX * 1000.0F / scaleX);
		newParam.centerY = (int) (newParam.centerY * 1000.0F / scaleY);
		newParam.radius1 = (int) (newParam.radius1 * 1000.0F / scaleY);
		newParam.radius2 = (int) (newParam.radius2 * 1000.0F / scaleY);
		return newParam;
	}

	public final ShiftParam getScaledParam() {
		if (bounds == null)
			return null;
		float w = bounds.right - bounds.left;
		float h = bounds.bottom - bounds.top;
		ShiftParam newParam = shiftParam.clone();

		// Stores left, top, width and height, which scaleParam later reads as size from right and
		// bottom.
		fragment.getMainActivity().shiftBounds = new RectF(bounds.left, bounds.top, w, h);
		newParam.strength = fragment.currentRadius();
		// The fragment's strength is copied into both the returned param and the live one.
		shiftParam.strength = newParam.strength;
		LogUtil.debug(TAG, "strength:" + fragment.currentRadius());

		newParam.centerX = (int) (newParam.centerX * 1000.0F / w);
		newParam.centerY = (int) (newParam.centerY * 1000.0F / h);
		newParam.radius1 = (int) (newParam.radius1 * 1000.0F / h);
		newParam.radius2 = (int) (newParam.radius2 * 1000.0F / h);
		return newParam;
	}

	/**
	 * 两线相交的角度算法
	 */
	public final float angleBetween(MotionEvent rawEvent) {
		// k1 is the slope of the current two-finger line and k2 that of the anchor line; the atan
		// formula gives their angle between -90 and 90 degrees.
		float k1 = (rawEvent.getY(1) - rawEvent.getY(0))
				/ (rawEvent.getX(1) - rawEvent.getX(0));
		float k2 = (anchorEnd.y - anchorStart.y)
				/ (anchorEnd.x - anchorStart.x);
		return (float) Math
				.toDegrees((float) Math.atan(((k1 - k2) / (1 + k1 * k2))));
	}

	public final void scheduleHide() {
		autoHide = true;
		// autoHide is set and message 100 goes to ShiftHandler after 1000 ms.
		handler.sendEmptyMessageDelayed(100, 1000);
	}

	public final void finishHide() {
		// The overlay goes back to fully opaque and is redrawn at once.
		autoHide = false;
		alpha = 255;
		postInvalidate();
	}

}
