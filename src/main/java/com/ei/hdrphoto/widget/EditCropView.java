/*
 * An overlay for choosing a crop rectangle over an ImageView. Touch moves and resizes a frame view
 * through its four corner handles and four edge strips, and onDraw shades the image area outside
 * the frame. The frame's layout params hold the rectangle, padded by handleHalf on every side so
 * the handles can straddle its border; getCropRect and setCropRect convert between that padded
 * frame and the plain rectangle. setRatio computes the movement bounds from the image matrix, then
 * either places the frame at once or posts a CropAnimator to App.handler with start values and
 * per-step increments. A ratio of 0.999F means free resizing; any other value locks the aspect
 * ratio.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ei.hdrphoto.App;
import com.ei.hdrphoto.en.R;

/**
 * 自定义裁剪View
 * 
 */
public class EditCropView extends RelativeLayout implements
		View.OnTouchListener {
	private static final String TAG = EditCropView.class.getSimpleName();

	private View cropContainer;

	private ImageButton topLeftHandle, topRightHandle, bottomLeftHandle,
			bottomRightHandle;

	private View topEdge, bottomEdge, leftEdge, rightEdge;

	/**
	 * The frame's margins and size in its layout params are the crop state that getCropRect reads
	 * and setCropRect writes.
	 */
	public View cropFrame;

	/**
	 * Half the handle drawable's intrinsic width. The frame is padded by this on each side, so its
	 * params are 2*handleHalf larger than the crop they describe.
	 */
	private int handleHalf;

	private Paint maskPaint;

	/**
	 * The smallest frame size on either axis while dragging: the frame drawable's width plus four
	 * handle halves.
	 */
	private int minSize;

	/**
	 * Touch-down point in the touched child's own coordinates. Each move measures its delta
	 * against this point and applies the delta to the current params.
	 */
	private int touchDownX;

	private int touchDownY;

	/**
	 * Bounds for the frame's margins and far edges, set by setRatio from the image's mapped
	 * rectangle. They stay 0 until setRatio runs.
	 */
	private int minX, minY, maxX, maxY;

	/**
	 * 0.999F is the free-mode value checked throughout. Any other value is the width over the
	 * height of the crop inside the handle margins.
	 */
	private float ratio = 0.999F;

	/**
	 * True until setRatio first places the frame. That first call snaps the frame instead of
	 * posting an animator, and in free mode it is the only call that resizes the frame to the full
	 * area.
	 */
	private boolean firstLayout;

	private ImageView image;

	/**
	 * Reused on each draw to hold the image bounds relative to this view. It is allocated by the
	 * constructor that takes an ImageView.
	 */
	private RectF imageRect = null;

	public EditCropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.firstLayout = true;
		initViews(context);
	}

	public EditCropView(Context context, ImageView view) {
		super(context);
		this.firstLayout = true;
		initViews(context);
		this.image = view;
		imageRect = new RectF();

	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_edit_crop_view,
				this, true);
		this.setWillNotDraw(false);

		// Handle size comes from the drawable's intrinsic width rather than the laid-out button,
		// so it is known before any layout.
		handleHalf = getResources()
				.getDrawable(R.drawable.btn_stretch_normal_nor)
				.getIntrinsicWidth() / 2;
		minSize = getResources().getDrawable(R.drawable.img_stretch_frame)
				.getIntrinsicWidth() + handleHalf * 4;

		cropFrame = findViewById(R.id.crop_frame);
		cropFrame.setOnTouchListener(this);

		cropContainer = findViewById(R.id.crop_container);
		cropContainer.setPadding(handleHalf, handleHalf, handleHalf, handleHalf);

		maskPaint = new Paint();
		maskPaint.setColor(getResources().getColor(R.color.crop_mask_color));

		topLeftHandle = (ImageButton) findViewById(R.id.top_left_handle);
		topRightHandle = (ImageButton) findViewById(R.id.top_right_handle);
		bottomLeftHandle = (ImageButton) findViewById(R.id.bottom_left_handle);
		bottomRightHandle = (ImageButton) findViewById(R.id.bottom_right_handle);

		leftEdge = findViewById(R.id.left_edge);
		rightEdge = findViewById(R.id.right_edge);
		topEdge = findViewById(R.id.top_edge);
		bottomEdge = findViewById(R.id.bottom_edge);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topEdge
				.getLayoutParams();
		// The edge strips are as thick as a full handle, which gives them the same touch width as
		// the corners.
		params.height = handleHalf * 2;
		topEdge.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) bottomEdge.getLayoutParams();
		params.height = handleHalf * 2;
		bottomEdge.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) leftEdge.getLayoutParams();
		params.width = handleHalf * 2;
		leftEdge.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) rightEdge.getLayoutParams();
		params.width = handleHalf * 2;
		rightEdge.setLayoutParams(params);

		// The frame, the four corners and the four edges share this one listener; onTouch tells
		// them apart by view id.
		topRightHandle.setOnTouchListener(this);
		topLeftHandle.setOnTouchListener(this);
		bottomRightHandle.setOnTouchListener(this);
		bottomLeftHandle.setOnTouchListener(this);
		
		topEdge.setOnTouchListener(this);
		bottomEdge.setOnTouchListener(this);
		leftEdge.setOnTouchListener(this);
		rightEdge.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image's offset inside this view is the difference between the two screen positions.
		int[] twoNumbers = new int[2];
		this.getLocationOnScreen(twoNumbers);

		int y = twoNumbers[1];
		int x = twoNumbers[0];
		image.getLocationOnScreen(twoNumbers);
		y = twoNumbers[1] - y;
		x = twoNumbers[0] - x;

		RectF rectF = new RectF();
		// Mapping an empty rectangle yields only the matrix translation, so rectF.left equals
		// rectF.right and rectF.top equals rectF.bottom. The code uses that translation as the
		// image inset on both sides.
		image.getImageMatrix().mapRect(rectF);
		imageRect.left = x + rectF.left;
		imageRect.top = y + rectF.top;
		// right and bottom hold distances from this view's right and bottom edges to the image
		// content, not coordinates. The draw calls subtract them from getWidth and getHeight.
		imageRect.right = getWidth() - image.getWidth() - x + rectF.right;
		imageRect.bottom = getHeight() - image.getHeight() - y + rectF.bottom;

		// The inner crop rectangle is the frame minus its handleHalf padding.
		float left = cropFrame.getLeft() + handleHalf;
		float top = cropFrame.getTop() + handleHalf;
		float width = cropFrame.getWidth() - handleHalf * 2;
		float height = cropFrame.getHeight() - handleHalf * 2;

		// Four mask bands are drawn: above the crop, left of it, right of it, and below it between
		// its sides, each bounded by the image area values.
		canvas.drawRect(imageRect.left, imageRect.top, getWidth()
				- imageRect.left + 0.5F, top, maskPaint);
		canvas.drawRect(imageRect.left, top, left, getHeight() - imageRect.top,
				maskPaint);

		canvas.drawRect(left + width, top, getWidth() - imageRect.right + 2.0F,
				getHeight() - imageRect.bottom, maskPaint);

		canvas.drawRect(left, top + height, left + width, getHeight()
				- imageRect.top, maskPaint);

		// The mask is drawn in onDraw, before the children are dispatched, so the frame and
		// handles appear over it.
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are relative to the touched child v, which is the frame, a corner handle or
		// an edge strip.
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.touchDownX = x;
			this.touchDownY = y;
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.cropFrame
					.getLayoutParams();

			int dx = x - this.touchDownX;
			int dy = y - this.touchDownY;

			// Starting from the current params lets the cases that change one side keep the
			// others.
			int left = params.leftMargin;
			int top = params.topMargin;
			int width = params.width;
			int height = params.height;
			switch (v.getId()) {
			// Moving keeps the size and clamps only the position, so the whole frame stays within
			// minX..maxX and minY..maxY.
			case R.id.crop_frame: {
				left = params.leftMargin + dx;
				top = params.topMargin + dy;
				if (left < this.minX)
					left = this.minX;
				else if (left + params.width > this.maxX) {
					left = this.maxX - params.width;
				}
				if (top < this.minY)
					top = this.minY;
				else if (top + params.height > this.maxY) {
					top = this.maxY - params.height;
				}
				params.leftMargin = left;
				params.topMargin = top;
				break;
			}
			// In free mode each axis follows its own delta. In locked mode the size inside the handle margins keeps the ratio,
			// rounded; for example, ratio 1.5, an inner width 300 and handle halves of 10 give a frame 320 x 220. Each later clamp
			// recomputes the other axis the same way.
			case R.id.top_left_handle:
				width = (int) (params.width - dx + 0.5F);
				if (this.ratio == 0.999F) {
					height = (int) (params.height - dy + 0.5F);
				} else {
					height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
				}

				// The dragged corner is the one that moves, so left and top shift by however much
				// the size grew, and the bottom-right corner stays put.
				left = params.leftMargin - (width - params.width);
				top = params.topMargin - (height - params.height);
				// The clamps run in a fixed order: image bounds first, then minimum size. In
				// locked mode each clamp recomputes the other axis and its margin, and each later
				// clamp works on the values the earlier ones left.
				if (left < this.minX) {
					left = this.minX;
					width = params.width - (left - params.leftMargin);
					if (this.ratio != 0.999F) {
						height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
						top = params.topMargin - (height - params.height);
					}
				}
				if (top < this.minY) {
					top = this.minY;
					height = params.height - (top - params.topMargin);
					if (this.ratio != 0.999F) {
						width = (int) ((height - handleHalf * 2) * this.ratio + handleHalf * 2 + 0.5F);
						left = params.leftMargin - (width - params.width);
					}
				}
				if (width < this.minSize) {
					width = this.minSize;
					left = params.leftMargin - (width - params.width);
					if (this.ratio != 0.999F) {
						height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
						top = params.topMargin - (height - params.height);
					}
				}
				if (height < this.minSize) {
					height = this.minSize;
					top = params.topMargin - (height - params.height);
					if (this.ratio != 0.999F) {
						width = (int) ((height - handleHalf * 2) * this.ratio + handleHalf * 2 + 0.5F);
						left = params.leftMargin - (width - params.width);
					}
				}
				params.leftMargin = left;
				params.topMargin = top;
				params.width = width;
				params.height = height;
				break;
			// Bottom-left: the right edge and the top stay fixed, so growth shifts only the left
			// margin.
			case R.id.bottom_left_handle:
				width = (int) (params.width - dx + 0.5F);
				if (this.ratio == 0.999F) {
					height = (int) (params.height + dy + 0.5F);
				} else {
					height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
				}

				left = params.leftMargin - (width - params.width);
				top = params.topMargin;
				if (left < this.minX) {
					left = this.minX;
					width = params.width - (left - params.leftMargin);
					if (this.ratio != 0.999F) {
						height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
					}
				}
				if (width < this.minSize) {
					width = this.minSize;
					left = params.leftMargin - (width - params.width);
					if (this.ratio != 0.999F) {
						height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
					}
				}
				if (height < this.minSize) {
					height = this.minSize;
					if (this.ratio != 0.999F) {
						width = (int) ((height - handleHalf * 2) * this.ratio + handleHalf * 2 + 0.5F);
						left = params.leftMargin - (width - params.width);
					}
				}
				// Checks the bottom against maxY. In locked mode the width follows, and the left
				// margin shifts to keep the right edge fixed.
				if (top + height > this.maxY) {
					height = this.maxY - top;
					if (this.ratio != 0.999F) {
						width = (int) ((height - handleHalf * 2) * this.ratio + handleHalf * 2 + 0.5F);
						left = params.leftMargin - (width - params.width);
					}
				}
				params.leftMargin = left;
				params.topMargin = top;
				params.width = width;
				params.height = height;
				break;
			// Top-right: the left edge and the bottom stay fixed, so only the top margin shifts as
			// the height changes.
			case R.id.top_right_handle:
				width = (int) (params.width + dx + 0.5F);
				if (this.ratio == 0.999F) {
					height = (int) (params.height - dy + 0.5F);
				} else {
					height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
				}

				left = params.leftMargin;
				top = params.topMargin - (height - params.height);
				if (top < this.minY) {
					top = this.minY;
					height = params.height - (top - params.topMargin);
					if (this.ratio != 0.999F) {
						width = (int) ((height - handleHalf * 2) * this.ratio + handleHalf * 2 + 0.5F);
					}
				}
				if (width < this.minSize) {
					width = this.minSize;
					if (this.ratio != 0.999F) {
						height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
						top = params.topMargin - (height - params.height);
					}
				}
				if (height < this.minSize) {
					height = this.minSize;
					top = params.topMargin - (height - params.height);
					if (this.ratio != 0.999F) {
						width = (int) ((height - handleHalf * 2) * this.ratio + handleHalf * 2 + 0.5F);
					}
				}
				// Checks the right side against maxX. In locked mode the height follows, and the
				// top margin moves to keep the bottom fixed.
				if (left + width > this.maxX) {
					width = this.maxX - left;
					if (this.ratio != 0.999F) {
						height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
						top = params.topMargin - (height - params.height);
					}
				}
				params.leftMargin = left;
				params.topMargin = top;
				params.width = width;
				params.height = height;
				break;
			// Bottom-right: the top-left corner is the anchor, so only width and height change and
			// no margin moves.
			case R.id.bottom_right_handle:
				width = (int) (params.width + dx + 0.5F);
				if (this.ratio == 0.999F) {
					height = (int) (params.height + dy + 0.5F);
				} else {
					height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
				}

				left = params.leftMargin;
				top = params.topMargin;
				if (width < this.minSize) {
					width = this.minSize;
					if (this.ratio != 0.999F) {
						height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
					}
				}
				if (height < this.minSize) {
					height = this.minSize;
					if (this.ratio != 0.999F) {
						width = (int) ((height - handleHalf * 2) * this.ratio + handleHalf * 2 + 0.5F);
					}
				}
				if (left + width > this.maxX) {
					width = this.maxX - left;
					if (this.ratio != 0.999F) {
						height = (int) ((width - handleHalf * 2) / this.ratio + handleHalf * 2 + 0.5F);
					}
				}
				if (top + height > this.maxY) {
					height = this.maxY - top;
					if (this.ratio != 0.999F) {
						width = (int) ((height - handleHalf * 2) * this.ratio + handleHalf * 2 + 0.5F);
					}
				}
				params.leftMargin = left;
				params.topMargin = top;
				params.width = width;
				params.height = height;
				break;
			// setRatio hides the edge strips when the ratio is locked, so these edge cases resize
			// a single axis with no ratio handling.
			case R.id.top_edge:
				top = params.topMargin + dy;
				// Dragging down by dy shrinks the height by dy and moves the top, which keeps the
				// bottom fixed. Because of the else-if, the position clamp takes precedence over
				// the minimum-size clamp.
				height = params.height - dy;
				if (top < this.minY) {
					top = this.minY;
					height = params.height - (top - params.topMargin);
				} else if (height < this.minSize) {
					height = this.minSize;
					top = params.topMargin - (height - params.height);
				}
				params.topMargin = top;
				params.height = height;
				break;
			case R.id.bottom_edge:
				// top is still params.topMargin here, so the maxY check uses the unchanged top.
				height = params.height + dy;
				if (height < this.minSize) {
					height = this.minSize;
				} else if (top + height > this.maxY) {
					height = this.maxY - top;
				}
				params.height = height;
				break;
			case R.id.left_edge:
				left = params.leftMargin + dx;
				width = params.width - dx;
				if (left < this.minX) {
					left = this.minX;
					width = params.width - (left - params.leftMargin);
				} else if (width < this.minSize) {
					width = this.minSize;
					left = params.leftMargin - (width - params.width);
				}
				params.leftMargin = left;
				params.width = width;
				break;
			case R.id.right_edge:
				width = params.width + dx;
				if (width < this.minSize) {
					width = this.minSize;
				} else if (left + width > this.maxX) {
					width = this.maxX - left;
				}
				params.width = width;
				break;
			}

			// This final clamp runs after every case. Any overflow past maxX or maxY is removed by
			// cutting the width or height, not by moving the margins.
			if (params.leftMargin < this.minX) {
				params.leftMargin = this.minX;
			}
			if (params.topMargin < this.minY) {
				params.topMargin = this.minY;
			}
			if (params.leftMargin + params.width > this.maxX) {
				params.width = (this.maxX - params.leftMargin);
			}
			if (params.topMargin + params.height > this.maxY) {
				params.height = (this.maxY - params.topMargin);
			}
			// Applying the params requests a new layout, which moves the frame.
			this.cropFrame.setLayoutParams(params);
			return true;
		}
		return true;
	}

	/**
	 * show and hide toggle the whole overlay, while hideCropFrame and showWithAnimation act on the
	 * frame alone and leave this view visible.
	 */
	public final void show() {
		this.setVisibility(View.VISIBLE);
	}

	public final void hideCropFrame() {
		this.cropFrame.setVisibility(View.INVISIBLE);
	}

	public final void showWithAnimation(Animation animation) {
		this.cropFrame.setVisibility(View.VISIBLE);
		this.cropFrame.startAnimation(animation);
	}

	public final void hide() {
		this.setVisibility(View.INVISIBLE);
	}

	public final float getRatio() {
		return this.ratio;
	}

	/**
	 * Records the ratio, recomputes the movement bounds from the image matrix, and fits the frame
	 * to the new ratio. On the first call the frame moves at once; later calls go through a posted
	 * CropAnimator. minX through maxY are assigned only here, so touch clamping depends on this
	 * method having run.
	 */
	public final void setRatio(float ratio) {
		this.ratio = ratio;
		RectF rectF = new RectF();
		this.image.getImageMatrix().mapRect(rectF);

		// The available frame width is the image content width plus the two handle margins plus
		// one pixel. For example, a 720px-wide ImageView with a 40px inset and handleHalf 10 gives
		// 720-80+20+1 = 661. The height adds no extra pixel.
		int areaWidth = (int) (this.image.getWidth() - rectF.left - rectF.right +
				handleHalf * 2) + 1;
		int areaHeight = (int) (this.image.getHeight() - rectF.top - rectF.bottom +
				handleHalf * 2);
		// The bounds start at the image inset, and maxX and maxY are the far edges the frame may
		// reach.
		this.minX = (int) rectF.left;
		this.minY = (int) rectF.top;
		this.maxX = (this.minX + areaWidth);
		this.maxY = (this.minY + areaHeight);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.cropFrame
				.getLayoutParams();

		float startWidth = params.width;
		float startHeight = params.height;
		float startLeft = params.leftMargin;
		float startTop = params.topMargin;
		float targetWidth = params.width;
		float targetHeight = params.height;
		// Free mode keeps the current size, except on the first call, where the frame fills the
		// area.
		if (this.ratio == 0.999F) {
			if (this.firstLayout) {
				targetWidth = areaWidth;
				targetHeight = areaHeight;
			}
		} else if (this.ratio < 1.0F) {
			// Ratios below 1 start from the full height and lower it one pixel at a time until the
			// width fits. Example: ratio 0.75, areaHeight 420, handleHalf 10 and areaWidth 300
			// give a width of 320 at first, and the loop stops at height 394 with width 300.
			targetHeight = areaHeight;
			targetWidth = (int) ((targetHeight - handleHalf * 2) * this.ratio) + handleHalf * 2;
			while (targetWidth > areaWidth) {
				targetHeight -= 1.0F;
				targetWidth = (int) ((targetHeight - handleHalf * 2) * this.ratio) + handleHalf * 2;
			}
		} else {
			// Ratios of 1 and above do the same starting from the full width, narrowing it until
			// the height fits.
			targetWidth = areaWidth;
			targetHeight = (int) ((targetWidth - handleHalf * 2) / this.ratio) + handleHalf * 2;
			while (targetHeight > areaHeight) {
				targetWidth -= 1.0F;
				targetHeight = (int) ((targetWidth - handleHalf * 2) / this.ratio) + handleHalf * 2;
			}
		}
		if (this.firstLayout) {
			this.firstLayout = false;
			params.width = (int) targetWidth;
			params.height = (int) targetHeight;
			// Centres the frame in the area. Integer division drops an odd leftover pixel.
			params.leftMargin = (int) (rectF.left + (areaWidth - params.width) / 2);
			params.topMargin = (int) (rectF.top + (areaHeight - params.height) / 2);
			this.cropFrame.setLayoutParams(params);
		} else {
			// 分250份逐步变化到目标尺寸和位置
			float widthStep = (targetWidth - startWidth) / 250.0F;
			float heightStep = (targetHeight - startHeight) / 250.0F;
			float targetLeft;
			float targetTop;
			// Locked ratios head toward a centred frame, while free mode keeps its position and
			// changes only the size.
			if (this.ratio != 0.999F) {
				targetLeft = rectF.left + (areaWidth - targetWidth) / 2;
				targetTop = rectF.top + (areaHeight - targetHeight) / 2;
			} else {
				targetTop = startTop;
				targetLeft = startLeft;
			}
			float leftStep = (targetLeft - startLeft) / 250.0F;
			float topStep = (targetTop - startTop) / 250.0F;
			long startTime = System.currentTimeMillis();
			// setRatio itself leaves the params at their start values; the animator posted to
			// App.handler is built from the start values and the 250-part steps.
			Runnable cropAnimator = new CropAnimator(this, startTime, startWidth, widthStep,
					params, startHeight, heightStep, startLeft, leftStep, startTop, topStep);
			App.handler.post(cropAnimator);
		}
		// 0 and 8 are View.VISIBLE and View.GONE, so the edge strips show only in free mode.
		int vis = this.ratio == 0.999F ? 0 : 8;
		this.topEdge.setVisibility(vis);
		this.bottomEdge.setVisibility(vis);
		this.leftEdge.setVisibility(vis);
		this.rightEdge.setVisibility(vis);
	}

	public final void setCropRect(RectF rectF) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.cropFrame
				.getLayoutParams();
		// Takes the inner crop rectangle and adds the handle margins back to the size, truncating
		// to int. For example, a rect from 100,50 to 400,250 with handleHalf 10 gives margins
		// 100,50 and a 320x220 frame.
		int left = (int) rectF.left;
		params.leftMargin = left;
		int top = (int) rectF.top;
		params.topMargin = top;
		int width = (int) (rectF.right - rectF.left + handleHalf * 2);
		params.width = width;
		int height = (int) (rectF.bottom - rectF.top + handleHalf * 2);
		params.height = height;
		this.cropFrame.setLayoutParams(params);
	}

	/**
	 * The inverse of setCropRect: the margins give the top-left corner and the handle padding is
	 * removed from the size, so the 320x220 frame above returns 100,50 to 400,250.
	 */
	public final RectF getCropRect() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.cropFrame
				.getLayoutParams();
		RectF rect = new RectF();
		rect.left = params.leftMargin;
		rect.top = params.topMargin;
		float size = params.width - handleHalf * 2;
		rect.right = rect.left + size;
		size = params.height - handleHalf * 2;
		rect.bottom = (rect.top + size);
		return rect;
	}

	public final int getHandleHalf() {
		return handleHalf;
	}

	public final int getMinSize() {
		return minSize;
	}
}
