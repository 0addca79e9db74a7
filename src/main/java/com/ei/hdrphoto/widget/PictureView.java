/*
 * Photo view that zooms and pans an image by editing a support matrix, which is concatenated after
 * a base matrix to form the matrix actually drawn. Pinch, drag and double-tap gestures change it
 * directly, while zoom and scroll animations are runnables posted to a Handler. A new bitmap sets
 * a fit scale, is centred, and that matrix is saved for resetMatrix. A frame bitmap and the
 * activity's overlay are drawn over the image through the same matrix, and soft-keyboard events
 * arriving from an event bus are routed to a TextImageView.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.ei.engine.image.FrameFilter;
import com.ei.engine.image.FxParam;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.event.EventBusHolder;
import com.ei.hdrphoto.event.EventInputConnection;
import com.ei.hdrphoto.event.EventListener;
import com.ei.hdrphoto.event.EventType;

import java.util.HashMap;

public class PictureView extends ImageView implements EventListener {
	static final String TAG = PictureView.class.getSimpleName();
	public InputMethodManager inputMethodManager;

	int imageWidth;
	int imageHeight;

	private float initialOffsetX;
	private float initialOffsetY;

	/**
	 * Scale at which the whole image fits the view, clamped to [minScale, 1]; double-tap and pinch
	 * release compare the current scale against it.
	 */
	private float fitScale;
	private Matrix imageMatrix;

	private boolean zooming;
	/**
	 * Bounds on the support matrix's scale; zoom, zoomToFit and pinch gestures all clamp to them.
	 */
	float maxScale = 2f;
	float minScale = 0.5f;

	private TextImageView textImageView;
	private Bitmap frameBitmap;
	/**
	 * Copy of the centred fit matrix taken when a bitmap is set, restored by resetMatrix.
	 */
	private Matrix savedMatrix;
	private boolean touchEnabled = true;
	private MainActivity activity;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public final void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * baseMatrix is applied first and supportMatrix after it; gestures in this class only change
	 * supportMatrix.
	 */
	protected Matrix baseMatrix = new Matrix();
	protected Matrix supportMatrix = new Matrix();
	private final Matrix resultMatrix = new Matrix();
	/**
	 * Scratch buffer shared by getMatrixValue; its contents are overwritten on every call.
	 */
	private final float[] matrixValues = new float[9];

	private void initView(Context context) {
		// The bus holder is initialised before the register calls below use its bus.
		EventBusHolder.init();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		// MATRIX scale type makes ImageView draw through setImageMatrix, which every
		// transformation in this class relies on.
		setScaleType(ScaleType.MATRIX);
		setWillNotDraw(false);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		EventBusHolder.bus.register(EventType.EN_SHOW_IUPUT, this);
		EventBusHolder.bus.register(EventType.EN_HIDE_INPUT, this);

		// Focusable in touch mode so requestFocus can succeed and the soft keyboard attaches to
		// this view.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public final void setTextImageView(TextImageView textImageView) {
		this.textImageView = textImageView;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
		InputConnection target = new EventInputConnection(this);
		return target;
	}

	@Override
	public final void onEvent(EventType eventType,
			HashMap<String, Object> params) {
		// Committed text goes to applyParams and key events go to applyOptions, both only when a
		// TextImageView has been set; the other two events show or hide the keyboard.
		switch (eventType) {
		case EN_COMMIT_TEXT:
			if (textImageView != null)
				textImageView.applyParams(params);
			break;
		case EN_SEND_KEY_EVENT:
			if (textImageView != null)
				textImageView.applyOptions(params);
			break;
		case EN_SHOW_IUPUT:
			// Focus is taken first so the keyboard that opens targets this view's
			// EventInputConnection.
			this.requestFocus();
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case EN_HIDE_INPUT:
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	public final Bitmap getFrameBitmap() {
		return frameBitmap;
	}

	public final void applyFrame(int selectedFrameId) {
		// 0 clears the frame. Any other id needs setActivity to have been called, because the
		// frame bitmap is sized to the activity's thumbnail.
		if (selectedFrameId == 0) {
			frameBitmap = null;
		} else {
			Utils.markTime("do Frame used:");
			Bitmap temp = Bitmap.createBitmap(activity.thumbnail.getWidth(),
					activity.thumbnail.getHeight(),
					Bitmap.Config.ARGB_8888);
			FxParam fxParams = new FxParam();
			fxParams.fxFrameName = App.getResourceName(selectedFrameId);
			FrameFilter filter = new FrameFilter(temp, false);
			filter.setParam(fxParams);
			filter.doFilter();
			// Keeps an immutable copy and recycles the working bitmap; the two markTime calls
			// bracket the filter run.
			frameBitmap = temp.copy(temp.getConfig(), false);
			temp.recycle();
			Utils.markTime("do Frame used:");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);
		super.onDraw(canvas);
		// The frame is skipped when the function id is 2 or 3 and the overlay only when it is 2;
		// both are drawn with the display matrix so they follow zoom and pan.
		if (frameBitmap != null && activity != null
				&& activity.getFunctionId() != 2
				&& activity.getFunctionId() != 3) {
			RectF rect = new RectF();
			imageMatrix.mapRect(rect);
			Rect imageRect = new Rect((int) rect.left + getPaddingLeft(),
					(int) rect.top + getPaddingTop(), getWidth()
							- (int) rect.right - getPaddingLeft(), getHeight()
							- (int) rect.bottom - getPaddingBottom());
			imageRect.left -= 1;
			imageRect.right += 2;
			imageRect.top -= 1;
			imageRect.bottom += 2;
			canvas.drawBitmap(frameBitmap, getDisplayMatrix(), paint);
		}

		if (activity != null && activity.overlayBitmap != null 
				&& activity.getFunctionId() != 2) {
			RectF rect = new RectF();
			imageMatrix.mapRect(rect);
			Rect imageRect = new Rect((int) rect.left + getPaddingLeft(),
					(int) rect.top + getPaddingTop(), getWidth()
							- (int) rect.right - getPaddingLeft(), getHeight()
							- (int) rect.bottom - getPaddingBottom());
			canvas.drawBitmap(activity.overlayBitmap, getDisplayMatrix(), paint);
		}
	}

	/**
	 * Static hook that re-arms canDoubleClick so the next tap starts a new click cycle.
	 */
	static void resetDoubleClick(PictureView view) {
		view.canDoubleClick = true;
	}

	private float downX;
	private float downY;
	private boolean moved;
	private boolean multiTouch;
	View.OnClickListener clickListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With touch disabled, plain ImageView handling applies; otherwise every event is
		// consumed.
		if (!touchEnabled) {
			return super.onTouchEvent(event) ;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			// a short tap either starts a single click or, as the second tap, toggles the zoom
			if (!multiTouch && !moved) {
				upTime = System.currentTimeMillis();
				float tapOffsetX = downX - event.getX();
				float tapOffsetY = downY - event.getY();
				float tapDistance = FloatMath.sqrt(tapOffsetX * tapOffsetX + tapOffsetY * tapOffsetY);
				// A tap must last under 500 ms and move under 5 px. The first tap clears
				// canDoubleClick and starts PictureDelayThread, and a second tap while the flag is
				// still false counts as a double tap.
				if (upTime - downTime < 500 && tapDistance < 5) {
					if (canDoubleClick) {
						canDoubleClick = false;
						new PictureDelayThread(this).start();
					} else {
						canDoubleClick = true;
						LogUtil.debug(TAG, "doubleClick\uff1agetScale:" + getScale());
						// When zoomed past the fit scale, a FlingAnimator steps back to it over
						// 250 units: from scale 2 to a fit of 0.5 the rate is (0.5 - 2) / 250 =
						// -0.006. Otherwise the view zooms to maxScale around its centre over 200.
						if (getScale() > fitScale) {
							focusX = 0;
							focusY = 0;
							float initScale = getScale();
							float scaleRate = (fitScale - initScale) / 250.0F;
							float distanceX = initialOffsetX - getMatrixValue(supportMatrix, Matrix.MTRANS_X);
							float distanceY = initialOffsetY - getMatrixValue(supportMatrix, Matrix.MTRANS_Y);
							// Size beyond the fit size; for example, a width of 1000 at scale 2
							// against a fit of 0.5 gives 2000 - 500 = 1500, and half of that
							// adjusts the translation step.
							float extraWidth = imageWidth * initScale - fitScale * imageWidth;
							float extraHeight = imageHeight * initScale - fitScale * imageHeight;
							long timestamp = System.currentTimeMillis();
							handler.post(new FlingAnimator(this, timestamp, initScale, scaleRate,
									(distanceX - extraWidth / 2.0F) / 250.0F,
									(distanceY - extraHeight / 2.0F) / 250.0F));
						} else {
							animateZoom(maxScale, getWidth() / 2.0F, getHeight() / 2.0F, 200f);
						}
					}
				}
			}
			// Flags are cleared on every release, whether or not it was a tap.
			moved = false;
			multiTouch = false;
			float x1 = getMatrixValue(supportMatrix, Matrix.MTRANS_X);
			float y1 = getMatrixValue(supportMatrix, Matrix.MTRANS_Y);
			float currentWidth = imageWidth * getScale();
			float currentHeight = imageHeight * getScale();

			// When the image is at or below the fit scale, or narrower than the view, the target
			// left edge is the centring margin; otherwise it is 0.
			float maxLeft = (getScale() <= fitScale || currentWidth < getWidth()) ? (getWidth() - currentWidth) / 2 : 0;
			float maxTop = (getScale() <= fitScale || currentHeight < getHeight()) ? (getHeight() - currentHeight) / 2 : 0;
			float maxRight = getWidth() - (currentWidth + x1);
			float maxBottom = getHeight() - (currentHeight + y1);

			// Each positive gap between an image edge and the view edge posts a scroll runnable
			// with a distance derived from that gap.
			if (x1 > 0)
				startFlingY(maxLeft - x1);
			if (y1 > 0)
				startFlingX(maxTop - y1);
			if (maxRight > 0)
				startFlingY(maxRight - maxLeft);
			if (maxBottom > 0)
				startFlingX(maxBottom - maxTop);

			break;
		case MotionEvent.ACTION_MOVE:
			float eventX = event.getX();
			float eventY = event.getY();
			// moved latches once the finger has travelled 10 px from the down point.
			if (!moved) {
				moved = Math.abs(FloatMath.sqrt((eventX - downX)
						* (eventX - downX) + (eventY - downY)
						* (eventY - downY))) >= 10;
			}
			if (zooming) {
				currentSpan = spacing(event);
				if (currentSpan < 5)
					break;
				float dis = currentSpan - lastSpan;
				if (dis != 0) {
					// Span changes of 5 px or less leave lastSpan untouched, so small movements
					// add up until one exceeds 5 px.
					if (Math.abs(dis) > 5) {
						float scale = currentSpan / lastSpan;
						pinchCenterX = event.getX(0)
								+ (event.getX(1) - event.getX(0)) / 2;
						pinchCenterY = event.getY(0)
								+ (event.getY(1) - event.getY(0)) / 2;
						float currentScale = getScale();
						// Clamps the ratio so the result stays in bounds: a current scale of 1.8
						// and a ratio of 1.25 would give 2.25, so the ratio becomes 2 / 1.8 ≈
						// 1.11.
						if (currentScale * scale > maxScale) {
							scale = maxScale / currentScale;
						} else if (currentScale * scale < minScale) {
							scale = minScale / currentScale;
						}
						supportMatrix.postScale(scale, scale, pinchCenterX, pinchCenterY);
						setImageMatrix(getDisplayMatrix());
						lastSpan = currentSpan;
					}
					return true;
				}
			} else if (moved && !multiTouch) {
				// Pans by the delta since the previous point; the reference point moves so the
				// next move yields only new motion.
				float offsetX = eventX - downX;
				float offsetY = eventY - downY;
				downX = eventX;
				downY = eventY;
				translateBy(offsetX, offsetY);
			}
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			multiTouch = true;
			// Uses pointers 0 and 1, so this needs two pointers down.
			float tempx = Math.min(event.getX(0), event.getX(1));
			float tempy = Math.min(event.getY(0), event.getY(1));
			pinchCenterX = tempx - getMatrixValue(supportMatrix, Matrix.MTRANS_X)
					+ Math.abs((event.getX(0) - event.getX(1)) / 2);
			pinchCenterY = tempy - getMatrixValue(supportMatrix, Matrix.MTRANS_Y)
					+ Math.abs((event.getY(0) - event.getY(1)) / 2);
			moved = false;
			lastSpan = spacing(event);
			// Zooming starts only when the two fingers are more than 5 px apart.
			if (lastSpan > 5)
				zooming = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			zooming = false;
			moved = false;
			// A pinch released below the fit scale animates back to fit around the view centre
			// over 250.
			if (getScale() < fitScale) {
				animateZoom(fitScale, getWidth() / 2, getHeight() / 2, 250f);
				break;
			}
			break;
		default:
			break;
		}

		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private float lastSpan;
	private float currentSpan;
	private float pinchCenterX;
	private float pinchCenterY;
	private long downTime;
	private long upTime;

	/**
	 * Reads only the support matrix's X scale; any scale held in baseMatrix is not included.
	 */
	public final float getScale() {
		return getMatrixValue(supportMatrix, Matrix.MSCALE_X);
	}

	protected final float getMatrixValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);
		return matrixValues[whichValue];
	}

	/**
	 * The target is absolute: it is clamped and then divided by the current scale to get a factor,
	 * so current 1 and target 3 clamp to 2, giving a factor of 2 around the centre.
	 */
	public final void zoom(float scale, float centerX, float centerY) {
		float scaleRate = scale;
		if (scaleRate > maxScale) {
			scaleRate = maxScale;
		} else if (scaleRate < minScale) {
			scaleRate = minScale;
		}
		scaleRate /= getScale();
		supportMatrix.postScale(scaleRate, scaleRate, centerX, centerY);
		setImageMatrix(getDisplayMatrix());
	}

	protected Handler handler = new Handler();

	/**
	 * Rate is the total change divided by delay: going from 1.0 to 2.0 over 200 gives 0.005, which
	 * PictureFlingRunnable receives along with the start time, initial scale and centre.
	 */
	private void animateZoom(float targetScale, float centerX, float centerY, float delay) {
		float scaleRate = targetScale;
		float initScale = getScale();
		scaleRate = (scaleRate - initScale) / delay;
		long timestamp = System.currentTimeMillis();
		handler.post(new PictureFlingRunnable(this, delay, timestamp, initScale, scaleRate, centerX, centerY));
	}

	/**
	 * Applies the clamped absolute scale, then shifts the mapped image rectangle on each axis.
	 */
	public final void zoomToFit(float scale, float centerX, float centerY) {
		float scaleRate = scale;
		if (scaleRate > maxScale) {
			scaleRate = maxScale;
		} else if (scaleRate < minScale) {
			scaleRate = minScale;
		}
		scaleRate /= getScale();
		supportMatrix.postScale(scaleRate, scaleRate, centerX, centerY);
		setImageMatrix(getDisplayMatrix());

		float offsetX = 0, offsetY = 0;

		Matrix m = getDisplayMatrix();
		RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();

		float viewHeight = getHeight();
		// Shorter than the view: centre it. Gap at the top: shift up. Gap at the bottom: shift
		// down. Otherwise the axis is left as is.
		if (height < viewHeight)
			offsetY = (viewHeight - height) / 2 - rect.top;
		else if (rect.top > 0)
			offsetY = -rect.top;
		else if (rect.bottom < viewHeight)
			offsetY = getHeight() - rect.bottom;

		float viewWidth = getWidth();
		if (width < viewWidth)
			offsetX = (viewWidth - width) / 2 - rect.left;
		else if (rect.left > 0)
			offsetX = -rect.left;
		else if (rect.right < viewWidth)
			offsetX = viewWidth - rect.right;

		translateBy(offsetX, offsetY);
		setImageMatrix(getDisplayMatrix());
	}

	/**
	 * Returns the shared resultMatrix, rebuilt on each call, so a caller that keeps it will see
	 * later changes.
	 */
	private Matrix getDisplayMatrix() {
		resultMatrix.set(baseMatrix);
		resultMatrix.postConcat(supportMatrix);
		return resultMatrix;
	}

	public final void translateBy(float xDistance, float yDistance) {
		supportMatrix.postTranslate(xDistance, yDistance);
		setImageMatrix(getDisplayMatrix());
	}

	/**
	 * Resets the accumulated offset and posts a runnable with the distance divided by 200 as its
	 * per-unit rate.
	 */
	private void startFlingX(float velocity) {
		flingOffsetX = 0;
		long timestamp = System.currentTimeMillis();
		handler.post(new PictureScrollXRunnable(this, timestamp, velocity / 200.0F));
	}

	private void startFlingY(float velocity) {
		flingOffsetY = 0;
		long timestamp = System.currentTimeMillis();
		handler.post(new PictureScrollYRunnable(this, timestamp, velocity / 200F));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A width of 0 means the view has not been laid out; the fit scale needs the view size, so
		// the work is deferred through ViewReadyTask.
		if (getWidth() == 0) {
			new ViewReadyTask(this, bm).execute();
		} else {
			setBitmapInternal(bm);
		}
	}

	static void applyBitmap(PictureView view, Bitmap bm) {
		view.setBitmapInternal(bm);
	}

	private void setBitmapInternal(Bitmap bm) {
		super.setImageBitmap(bm);
		imageMatrix = getImageMatrix();
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();
		// For a 1080x1920 view and a 2000x1500 image: min(0.54, 1.28) = 0.54. Small images are
		// never enlarged past 1, and huge ones stop at 0.5.
		fitScale = Math.min((float) getWidth() / imageWidth,
				(float) getHeight() / imageHeight);
		if (fitScale > 1.0f)
			fitScale = 1.0f;
		else if (fitScale < minScale)
			fitScale = minScale;
		LogUtil.debug(TAG, "arithScaleRate scaleRate:" + fitScale);
		zoomToFit(fitScale, 0f, 0f);

		float matrixValue[] = new float[9];
		getDisplayMatrix().getValues(matrixValue);
		// Centring offsets for the fit size: (1080 - 2000 * 0.54) / 2 = 0 and (1920 - 1500 * 0.54)
		// / 2 = 555, written over the translation zoomToFit produced.
		initialOffsetX = (getWidth() - imageWidth * fitScale) / 2;
		initialOffsetY = (getHeight() - imageHeight * fitScale) / 2;
		matrixValue[Matrix.MTRANS_X] = initialOffsetX;
		matrixValue[Matrix.MTRANS_Y] = initialOffsetY;
		supportMatrix.setValues(matrixValue);

		savedMatrix = new Matrix(supportMatrix);

		setImageMatrix(getDisplayMatrix());
	}

	float flingOffsetX = 0;
	float flingOffsetY = 0;
	boolean canDoubleClick = true;
	float focusX = 0;
	float focusY = 0;

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	public final void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public final void resetMatrix() {
		if (savedMatrix != null) {
			// Takes a fresh copy so later gestures do not alter the saved snapshot.
			supportMatrix = new Matrix(savedMatrix);
			setImageMatrix(getDisplayMatrix());
		}
	}

	static void performSingleClick(PictureView view) {
		LogUtil.debug(TAG, "singleClick");
		// Static hook that sends message 1 to clickHandler, a PictureHandler.
		view.clickHandler.obtainMessage(1).sendToTarget();
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		// Partial invalidations are widened to the whole view, so the frame and overlay are
		// redrawn with the image.
		super.invalidate();
	}

	@Override
	public void invalidate(Rect r) {
		super.invalidate();
	}

	Handler clickHandler = new PictureHandler(this);

}
