/*
 * Shows one collage cell's bitmap through an image matrix the user can pan and pinch-zoom. The
 * displayed matrix is baseMatrix followed by userMatrix, and every change here goes into
 * userMatrix. setImageBitmap waits until the view has a width, then picks a covering fitScale
 * within the scale bounds and centres the image. Touches go to gestureHandler while touchLocked,
 * reset the background while CollageActivity.editing is set, and otherwise drive drag and pinch;
 * on release, tasks posted to handler settle the scale and slide edges back, and taps and gestures
 * are reported through CollageActivity.instance.placeItem.
 */
package com.ei.hdrphoto.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GView extends ImageView
{
	protected Matrix baseMatrix = new Matrix();
	protected Matrix userMatrix = new Matrix();
	private final Matrix tempMatrix = new Matrix();
	private final float [] matrixValues = new float [9];

	protected Bitmap bitmap = null;

	int selectedIndex = -1;
	int pendingIndex = -1;
	private Paint borderPaint = null;

	float maxScale = 2;
	protected boolean resetOnRelease = true;

	private boolean layoutPending = true;
	boolean needsReset = false;

	boolean touchLocked;

	CollageTemplateLayout gestureHandler;
	Handler handler = new Handler();

	boolean animating = false;
	float scrollVelocityX = 0;
	float scrollVelocityY = 0;

	private CollageView editController;

	private boolean pinchScaled = false;
	protected boolean showBorder;

	private int bitmapHeight = 100;
	private int bitmapWidth = 100;

	private static final int BORDER_COLOR = Color.rgb(72, 118, 255);
	
	private float startDistance;
	private float currentDistance;
	float lastX;
	float lastY;
	private float firstPointerX;
	private float firstPointerY;
	private float secondPointerX;
	private float secondPointerY;
	private boolean pointerSwitched;
	private boolean pointerDown;
	boolean scaling;

	/**
	 * Zero until the first matrix read, then refreshed by getMatrixValue.
	 */
	float minScale;
	/**
	 * Scale at which the bitmap covers the view, within the scale bounds; lifting a finger settles
	 * back up to it.
	 */
	private float fitScale;
	boolean dragging;

	private float thumbPivot;
	private float thumbScale;
	private float thumbOffsetX;
	private float thumbOffsetY;

	private int index;

	public GView(Context context, int index)
	{
		super(context);
		this.index = index;
		setupView();
	}

	public GView( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		setupView();
	}
	
	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	public final GView getSelf()
	{
		return this;
	}

	public final int getIndex()
	{
		return index;
	}

	public final void setMaxScale( float scale )
	{
		this.maxScale = scale;
	}
	
	public final float getMaxScale()
	{
		return this.maxScale;
	}

	public final void setGestureHandler( final CollageTemplateLayout gestureHandler )
	{
		this.gestureHandler = gestureHandler;
	}

	public final void setEditController(final CollageView controller)
	{
		this.editController = controller;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean stop;

		// Tracking the first back press lets onKeyUp recognise a completed press.
		if (keyCode == KeyEvent.KEYCODE_BACK
			&& event.getRepeatCount() == 0)
		{
			event.startTracking();
			stop = true;
		}
		else
		{
			stop = super.onKeyDown(keyCode, event);
		}

		return stop;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean stop;

		if (keyCode == KeyEvent.KEYCODE_BACK
			&& event.isTracking() && !event.isCanceled())
		{
			// While zoomed in, back returns to scale 1 about the centre and is consumed instead of
			// passed on.
			if (getScale() > 1.0f)
			{
				scaleAt(1.0f, getWidth() / 2f, getHeight() / 2f);
				stop = true;
			}
			else
			{
				stop = super.onKeyUp(keyCode, event);
			}
		}
		else
		{
			stop = super.onKeyUp(keyCode, event);
		}

		return stop;
	}

	@Override
	public void setImageBitmap( final Bitmap bitmap )
	{
		super.setImageBitmap( bitmap );

		this.bitmap = bitmap;

		// Before layout the width is zero, so only the bitmap is stored; onLayout calls this again
		// once the view is sized.
		if ( getWidth() == 0 )
		{
			return;
		}

		this.bitmapWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		
		// The larger ratio makes the image cover both axes: a 300 by 200 view and a 600 by 200
		// bitmap give max(0.5, 1) = 1, filling the height and overflowing the width.
		fitScale = Math.max( (float) getWidth() / bitmapWidth,
			(float) getHeight() / bitmapHeight );
		
		if ( fitScale > maxScale )
		{
			fitScale = maxScale;
		}
		else if ( fitScale < minScale )
		{
			fitScale = minScale;
		}
		
		if (!needsReset)
		{
			scaleAt(fitScale, getWidth() / 2f, getHeight() / 2f);

			float destWidth = bitmapWidth * getScale();
			float destHeight = bitmapHeight * getScale();

			float dx = getWidth() - destWidth;
			float dy = getHeight() - destHeight;

			// Only a positive gap is halved to centre; an overflowing axis keeps offset 0, as dx =
			// 300 - 600 does above.
			dx = (dx > 0) ? dx / 2 : 0;
			dy = (dy > 0) ? dy / 2 : 0;

			translateBy(dx, dy);
			setImageMatrix(getDisplayMatrix());
		}
		else
		{
			// Scales from the origin, then sets the translation from the thumb offsets rescaled by
			// fitScale over thumbScale; clearing needsReset makes this run once per request.
			scaleAt(fitScale, 0f, 0f);
			userMatrix.postScale(thumbPivot, thumbPivot);
			setImageMatrix(getDisplayMatrix());

			float scale = fitScale / thumbScale;
			float[] values = new float[9];
			getDisplayMatrix().getValues(values);
			values[Matrix.MTRANS_X] = scale * thumbOffsetX;
			values[Matrix.MTRANS_Y] = scale * thumbOffsetY;

			userMatrix.setValues( values );
			setImageMatrix( getDisplayMatrix() );

			needsReset = false;
		}
	}

	@Override
	protected void onDraw( final Canvas canvas )
	{
		super.onDraw( canvas );

		if (showBorder)
		{
			// draw border
			canvas.drawRect( 0, 0, getWidth(), getHeight(), borderPaint );
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Only the first changed layout after markLayoutPending re-applies the bitmap, now with a
		// real view size.
		if (changed && bitmap != null && layoutPending)
		{
			setImageBitmap(bitmap);
			layoutPending = false;
		}
	}

	public final void markLayoutPending()
	{
		layoutPending = true;
	}

	private void setupView()
	{
		// MATRIX scale type is needed for setImageMatrix to control drawing.
		setScaleType( ScaleType.MATRIX );

		borderPaint = new Paint();
		borderPaint.setAntiAlias( true );
		borderPaint.setColor( BORDER_COLOR );
		borderPaint.setAlpha( 160 );
		borderPaint.setStyle( Paint.Style.STROKE );
		borderPaint.setStrokeWidth( 18 );

		setOnLongClickListener( new GViewLongClickListener( this ) );
	}

	/**
	 * Stops the pending slide and settle tasks, so a drag started by a long press is not moved by
	 * them.
	 */
	public final void cancelAllAnimations()
	{
		// Passing null removes every runnable and message on this view's own handler.
		handler.removeCallbacksAndMessages(null);
		scrollVelocityX = 0;
		scrollVelocityY = 0;
	}

	public final void unlockTouch()
	{
		touchLocked = false;
	}

	public final boolean isTouchLocked()
	{
		return touchLocked;
	}

	private float getMatrixValue( Matrix matrix, int whichValue )
	{
		// Each call also refreshes minScale, so every getScale keeps it current; width 400 and
		// bitmap width 1000 give 0.2.
		matrix.getValues( matrixValues );

		// refresh the minimum scale from the current view width
		minScale = (float) getWidth() / 2 / bitmapWidth;

		return matrixValues[whichValue];
	}

	private float getScale()
	{
		// Reads only the x scale, so it assumes uniform scaling without rotation.
		return getMatrixValue( userMatrix, Matrix.MSCALE_X );
	}

	public final Matrix getUserMatrix()
	{
		return userMatrix;
	}

	public final Matrix getDisplayMatrix()
	{
		// Returns the shared tempMatrix, which the next call overwrites, so callers use it at
		// once.
		tempMatrix.set( baseMatrix );
		tempMatrix.postConcat( userMatrix );
		return tempMatrix;
	}

	public final void scaleAt( float scale, float focusX, float focusY )
	{
		if ( scale > maxScale )
		{
			scale = maxScale;
		}
		else if ( scale < minScale )
		{
			scale = minScale;
		}

		float oldScale = getScale();
		// The target is absolute, so the post-scale factor is relative to the present scale: going
		// from 0.5 to 1 scales by 2 about the focus.
		float factor = scale / oldScale;

		userMatrix.postScale( factor, factor, focusX, focusY );
		setImageMatrix( getDisplayMatrix() );

		if ( bitmap != null )
		{
			Matrix imageViewMatrix = getDisplayMatrix();
			RectF rect = new RectF( 0, 0, bitmap.getWidth(),
				bitmap.getHeight() );

			imageViewMatrix.mapRect( rect );

			float height = rect.height();
			float width = rect.width();

			int vheight = getHeight();
			float deltaY = 0;

			// Per axis, a smaller image is centred, otherwise a gap at one edge is closed; view
			// height 400, mapped height 300 and top 20 give deltaY = 50 - 20 = 30.
			if ( height < vheight )
			{
				deltaY = ( vheight - height ) / 2 - rect.top;
			}
			else if ( rect.top > 0 )
			{
				deltaY = -rect.top;
			}
			else if ( rect.bottom < vheight )
			{
				deltaY = getHeight() - rect.bottom;
			}

			int vwidth = getWidth();
			float deltaX = 0;

			if ( width < vwidth )
			{
				deltaX = ( vwidth - width ) / 2 - rect.left;
			}
			else if ( rect.left > 0 )
			{
				deltaX = -rect.left;
			}
			else if ( rect.right < vwidth )
			{
				deltaX = vwidth - rect.right;
			}

			translateBy( deltaX, deltaY );
			setImageMatrix( getDisplayMatrix() );
		}
	}

	public final void translateBy( float x, float y )
	{
		userMatrix.postTranslate( x, y );
		setImageMatrix( getDisplayMatrix() );
	}


	private void animateScrollX( float deltaX )
	{
		scrollVelocityX = 0;
		long startTime = System.currentTimeMillis();
		// The velocity is the delta over 200; GViewRotateTask gets it with the start time, as
		// GViewSlideTask does in animateScrollY.
		float velocity = deltaX / 200;

		handler.post( new GViewRotateTask(this, startTime, velocity) );
	}

	private void animateScrollY( float deltaY )
	{
		scrollVelocityY = 0;
		long startTime = System.currentTimeMillis();
		float velocity = deltaY / 200;

		handler.post( new GViewSlideTask(this, startTime, velocity) );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		boolean handled = false;

		if (touchLocked)
		{
			editController.markUnsaved();
			handled = gestureHandler.onTouchEvent(event);
		}
		else if (CollageActivity.editing)
		{
			editController.resetBackground();
		}
		else
		{
			// Masking drops the pointer index so multi-touch actions compare by type.
			switch (event.getAction()
					& MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				pointerDown = true;
				dragging = false;
				firstPointerX = event.getX(0);
				firstPointerY = event.getY(0);
				secondPointerX = event.getX(1);
				secondPointerY = event.getY(1);
				startDistance = spacing(event);
				// Pinching starts only when the two fingers are more than 5 px apart.
				if (startDistance > 5f)
				{
					editController.markUnsaved();
					scaling = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (scaling)
				{
					currentDistance = spacing(event);

					// If no scaling then just bail out here
					if (currentDistance < 5f)
					{
						break;
					}

					// Only perform scaling if the distance has changed
					if (currentDistance - startDistance == 0)
					{
						break;
					}

					// If the pinch amount becomes too small then ignore
					if (Math.abs(currentDistance - startDistance) > 5f)
					{
						pinchScaled = true;
						notifyListener(true);
						// deltaScale is clamped so the total stays in range: 1.8 times 1.25 would
						// reach 2.25, above maxScale 2, so it becomes 2 / 1.8, about 1.11.
						float deltaScale = currentDistance / startDistance;
						float focusX = getWidth() / 2f;
						float focusY = getHeight() / 2f;
						float scale = getScale();
						if (scale * deltaScale > maxScale)
						{
							deltaScale = maxScale / scale;
						}
						else if (scale * deltaScale < minScale)
						{
							deltaScale = minScale / scale;
						}

						userMatrix.postScale(deltaScale, deltaScale, focusX,
								focusY);
						setImageMatrix(getDisplayMatrix());

						// Note that we are still scaling so set the start dist
						// to the current one
						// so the next scale is performed relative to it
						startDistance = currentDistance;
						firstPointerX = event.getX(0);
						firstPointerY = event.getY(0);
						secondPointerX = event.getX(1);
						secondPointerY = event.getY(1);
					}
				}
				else
				{
					// After one finger lifts, the drag resumes from whichever stored pointer is
					// nearer in x, so the image does not jump.
					if (pointerSwitched)
					{
						pointerSwitched = false;
						if (Math.abs(event.getX() - firstPointerX) < Math
								.abs(event.getX() - secondPointerX))
						{
							lastX = firstPointerX;
							lastY = firstPointerY;
						}
						else
						{
							lastX = secondPointerX;
							lastY = secondPointerY;
						}
					}

					if (!dragging)
					{
						// Dragging starts once the finger is 10 px from the press, as a move of
						// (6, 8) is; lastX is not advanced before then, so that first motion is
						// still applied.
						float distance = FloatMath.sqrt((event.getX() - lastX)
								* (event.getX() - lastX)
								+ (event.getY() - lastY)
								* (event.getY() - lastY));
						if (distance >= 10.0f)
						{
							editController.markUnsaved();
							dragging = true;
							notifyListener(true);
						}
					}

					if (dragging)
					{
						float x = event.getX() - lastX;
						float y = event.getY() - lastY;
						lastX = event.getX();
						lastY = event.getY();
						translateBy(x, y);
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				pointerSwitched = true;
				scaling = false;
				dragging = false;
				// A scale below fitScale is settled back by GViewSettleTask with step (fitScale -
				// scale) / 250, which is 0.002 going from 0.5 to 1.
				if (getScale() < fitScale)
				{
					float focusX = (getWidth() / 2);
					float focusY = (getHeight() / 2);

					float stepSize = (fitScale - getScale()) / 250;
					float startScale = getScale();
					long startTime = System.currentTimeMillis();

					handler.post(new GViewSettleTask(this,
												startTime, startScale,
												stepSize, focusX, focusY));
				}
				break;

			case MotionEvent.ACTION_UP:
				// A tap without a drag asks for the popup when no border shows; with a border
				// shown, only a one-finger tap without a pinch reports false.
				if (!dragging)
				{
					if (!showBorder)
					{
						notifyListener(true);
					}
					else if (showBorder && !pinchScaled && !pointerDown)
					{
						notifyListener(false);
					}
				}
				pointerDown = false;
				pinchScaled = false;
				dragging = false;
				pointerSwitched = false;

				if (resetOnRelease)
				{
					fitWithinBounds();
				}
				break;
			}

			// The superclass still sees every event, so the long-click listener set in setupView
			// can fire.
			handled = super.onTouchEvent(event);
		}

		return handled;
	}

	private void notifyListener(final boolean popup)
	{
		CollageActivity.instance.placeItem(this, popup);
	}

	public final void setShowBorder(boolean showBorder)
	{
		this.showBorder = showBorder;
	}

	private static float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	public final void fitWithinBounds()
	{
		float distanceX = getMatrixValue(userMatrix, Matrix.MTRANS_X);
		float distanceY = getMatrixValue(userMatrix, Matrix.MTRANS_Y);

		// Both tests use the translation read before any slide is posted, so a gap at each end of
		// an axis can be animated in the same call.
		boolean fitsHorizontally = getScale() * bitmapWidth
							+ distanceX < getWidth();
		boolean fitsVertically = getScale() * bitmapHeight
							+ distanceY < getHeight();

		// A positive translation leaves a gap at the left or top, so the image slides back by its
		// negation; the horizontal amount goes to animateScrollY and the vertical amount to
		// animateScrollX.
		if (distanceX > 0f)
		{
			animateScrollY(-distanceX);
		}

		if (distanceY > 0f)
		{
			animateScrollX(-distanceY);
		}

		if (fitsHorizontally)
		{
			// Gap on the right: width 400, scale 1, bitmap width 300 and translation -20 give 400
			// + 20 - 300 = 120.
			distanceX = getWidth() - distanceX
							- (getScale() * bitmapWidth);
			if (distanceX < 0f)
			{
				distanceX = 0f;
			}

			animateScrollY(distanceX);
		}

		if (fitsVertically)
		{
			distanceY = getHeight() - distanceY
							- (getScale() * bitmapHeight);
			if (distanceY < 0f)
			{
				distanceY = 0f;
			}
			animateScrollX(distanceY);
		}
	}

	public final float[] getMatrixValues()
	{
		// A new array of userMatrix's x translation, y translation and scale.
		return new float[] {
			getMatrixValue(userMatrix, Matrix.MTRANS_X),
			getMatrixValue(userMatrix, Matrix.MTRANS_Y),
			getMatrixValue(userMatrix, Matrix.MSCALE_X)
		};
	}
}
