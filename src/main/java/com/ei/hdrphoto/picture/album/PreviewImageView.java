/*
 * Displays its bitmap through a matrix composed of a base matrix and a supplementary matrix that
 * holds the user's zoom and pan. Setting a bitmap records its size and scales it to fit the shared
 * static view size, capped at 1x, and every layout recentres the image or pulls its edges flush.
 * Zoom and pan animations are handed to runnables posted on the view's Handler, with
 * animationLastValue or translateLastValue reset before each one starts.
 */
package com.ei.hdrphoto.picture.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ei.engine.util.LogUtil;

public class PreviewImageView extends ImageView {
	private static final String TAG = PreviewImageView.class.getSimpleName();
	/**
	 * These fields are static, so every instance shares the size that PreviewGallery writes on its
	 * first layout; they must be set before bitmaps arrive, because with 0 the fit scale computes
	 * to 0.
	 */
	public static int viewWidth = 0, viewHeight = 0;
	float centerRatio;
	private int imageWidth;
	private int imageHeight;
	private float fitScale;
	  /**
	   * This class only reads baseMatrix, and all zoom and pan goes into suppMatrix.
	   */
	  protected Matrix baseMatrix = new Matrix();
	    protected Matrix suppMatrix = new Matrix();
	    private final Matrix drawMatrix = new Matrix();
	private final float[] matrixValues = new float[9];

	int activePointerId = MotionEvent.INVALID_POINTER_ID;
	int secondaryPointerId = MotionEvent.INVALID_POINTER_ID;

	float maxScale = 2f;
	protected Handler handler = new Handler();
	float animationLastValue = 0;
	float translateLastValue = 0;
	public PreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public PreviewImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public PreviewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

    public final int getImageWidth()
    {
        return imageWidth;
    }

	public final int getImageHeight() {
		return imageHeight;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is tracked on its first press so that onKeyUp can use it to reset the zoom.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			// Back while zoomed above 1x resets to 1x around the view centre and consumes the key;
			// otherwise normal back handling runs.
			if (getScale() > 1.0f) {
				this.scaleAroundPoint(1.0F, getWidth() / 2.0F, getHeight() / 2.0F);
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		centerImage();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
	    super.setImageBitmap(bitmap);
	    if (bitmap != null) {
				this.imageHeight = bitmap.getHeight();
				this.imageWidth = bitmap.getWidth();
				LogUtil.debug(TAG, "生成一张图片，大小：" + this.imageHeight + "," + this.imageWidth);

			}
		// The fit scale is the smaller of the two view-to-image ratios, capped at 1; for example,
		// a 4000x3000 bitmap in a 1000x1500 view gives min(0.25, 0.5) = 0.25. Small images stay at
		// 1x, and a null bitmap keeps the previous size.
		fitScale = Math.min((float) viewWidth / (float) imageWidth, (float) viewHeight / (float) imageHeight);
		if (fitScale > 1) {
			fitScale = 1;
		}
		scaleAroundPoint(fitScale, viewWidth / 2.0F, viewHeight / 2.0F);
	}

	/**
	 * Each axis is centred when the image is smaller than the view on that axis; otherwise the
	 * edge that leaves a gap is pulled flush. For example, height 800 in a 1000-high view with its
	 * top at 50 moves by (1000-800)/2-50 = 50.
	 */
	public final void centerImage() {
		float deltaX = 0, deltaY = 0;
		 Matrix matrix = getDisplayMatrix();//显示的实际矩阵
        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
        matrix.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        int viewHeight = getHeight();
        if (height < viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = getHeight() - rect.bottom;
        }
        int viewWidth = getWidth();
        if (width < viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
		translateBy(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}

	public final float getScale() {
		// Only the x scale of suppMatrix is read, so the result is the user zoom relative to the
		// base matrix; centerRatio is refreshed as a side effect.
		suppMatrix.getValues(matrixValues);
		centerRatio = viewWidth / 2.0F / imageWidth;
		return matrixValues[Matrix.MSCALE_X];
	}

	  private Matrix getDisplayMatrix()
	    {
	        drawMatrix.set(baseMatrix);
	        drawMatrix.postConcat(suppMatrix);
	        return drawMatrix;
	    }
	    
	public final void scaleAroundPoint(float scale, float px, float py) {
		// The absolute target scale is turned into a factor over the current one; for example, 0.5
		// from 0.25 is a 2x post-scale around (px, py), followed by a recentre.
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, px, py);
		setImageMatrix(getDisplayMatrix());
		centerImage();
	}

	public final void translateBy(float distanceX, float distanceY) {

		// Post-translating applies after the zoom, so the distances are in view pixels and need no
		// scaling.
		suppMatrix.postTranslate(distanceX, distanceY);
		setImageMatrix(getDisplayMatrix());
	}

	protected final void animateScale(float deltaScaleN, float duration) {
		// The runnable gets deltaScaleN divided by duration; for example, 120 over 200 gives 0.6.
		this.animationLastValue = 0;
		long startTime = System.currentTimeMillis();
		handler.post(new FlingAnimation(this, duration, startTime, deltaScaleN / duration));
	}

	protected final void animateZoom(float targetScale, float px, float py) {
		this.animationLastValue = 0;

		float currentScale = getScale();
		// The scale change is divided by 200; for example, going from 1 to 2 gives a speed of
		// 0.005.
		float speed = (targetScale - currentScale) / 200;
		LogUtil.debug(targetScale + "," + currentScale + speed);
		long startTime = System.currentTimeMillis();
		handler.post(new ZoomAnimation(this, startTime, speed, currentScale, px, py));
	}

	public final void animateHorizontalScroll(float deltaScaleX) {
		this.translateLastValue = 0;
		long startTime = System.currentTimeMillis();
		// The distance is divided by 100 before posting; for example, 250 becomes 2.5.
		handler.post(new SnapAnimation(this, startTime, deltaScaleX/100));
	}

}
