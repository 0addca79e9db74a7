/*
 * Provides the rotate and flip panel: each click transforms the on-screen thumbnail at once,
 * animates the change, and updates the crop rectangle and shift geometry held on the activity to
 * match. Each operation is appended as a code to both of the activity's step lists and to
 * pendingOps: 90 or 270 for quarter turns, -1 for a horizontal flip and -2 for a vertical flip.
 * The busy2 flag drops new clicks until an animation end listener clears it. setBusy later replays
 * pendingOps onto the native image handles and the edited bitmap, then empties the list.
 */
package com.ei.hdrphoto.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.ei.engine.util.EIRectF;
import com.ei.engine.util.UIUtils;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.EditController;
import com.ei.hdrphoto.MainActivity;
import com.ei.hdrphoto.R;

import java.util.ArrayList;
import java.util.List;

public class RotatePanel extends EditController implements View.OnClickListener {
	
	private static final String TAG4 = RotatePanel.class.getSimpleName();
	private View view;
	private ImageButton btnFlipHorizontal, btnFlipVertical, btnRotateLeft,
			btnRotateRight;
	/**
	 * Set at the start of rotate or flip and cleared only by RotateEndListener or
	 * ClearLockListener; while true, rotate and flip return at once.
	 */
	boolean busy2;
	/**
	 * Operation codes recorded since the last setBusy, which consumes and clears them.
	 */
	private List<Integer> pendingOps;
	/**
	 * Net flip state per axis; each flip on an axis toggles its flag.
	 */
	private boolean flippedH, flippedV;

	public RotatePanel(MainActivity mainActivity) {
		super(mainActivity);
	}

	@Override
	protected final void onAttach(MainActivity mainActivity) {
		super.onAttach(mainActivity);

		this.view = LayoutInflater.from(mainActivity).inflate(
				R.layout.rotate_panel, null);
		this.btnRotateLeft = ((ImageButton) this.view
				.findViewById(R.id.btnRoate270));
		this.btnRotateLeft.setOnClickListener(this);
		this.btnRotateRight = ((ImageButton) this.view
				.findViewById(R.id.btnRoate90));
		this.btnRotateRight.setOnClickListener(this);

		this.btnFlipVertical = ((ImageButton) this.view
				.findViewById(R.id.btnFlipVertical));
		this.btnFlipVertical.setOnClickListener(this);
		this.btnFlipHorizontal = ((ImageButton) this.view
				.findViewById(R.id.btnFlipHorizontal));
		this.btnFlipHorizontal.setOnClickListener(this);

		this.pendingOps = new ArrayList();
	}

	@Override
	protected final void init() {
		buildPanel();
	}

	@Override
	protected final void buildPanel() {
		activity.showBottom(this.view);
	}

	@Override
	public void onClick(View clickedView) {
		// Marks the picture unsaved even when the operation is then dropped because busy2 is set.
		App.pictureInfo.setIsSaved(false);
		if (clickedView == this.btnRotateLeft) {
			rotate(true);
		} else if (clickedView == this.btnRotateRight) {
			rotate(false);
		} else if (clickedView == this.btnFlipHorizontal) {
			flip(true);
		} else if (clickedView == this.btnFlipVertical) {
			flip(false);
		}
	}

	private void rotate(boolean rotateLeft) {
		if (this.busy2) {
			return;
		}
		this.busy2 = true;
		Utils.markTime("rotate:");
		// degree turns the bitmap and the animation, and negative means counter-clockwise; rotate
		// is the code recorded in the step lists, so a left turn is stored as 270.
		int degree = rotateLeft ? -90 : 90;
		int rotate = rotateLeft ? 270 : 90;

		activity.originalRotateSteps.add(Integer.valueOf(rotate));
		activity.rotateSteps.add(Integer.valueOf(rotate));
		this.pendingOps.add(Integer.valueOf(rotate));

		float temp;
		if (rotateLeft) {
			// Left turn of the crop rect in image coordinates. Example: image 100x60, rect
			// (10,5,40,25), so w=30 and h=20, becomes (5,60,25,90) inside the new 60x100 image.
			if (activity.cropRect != null) {
				float w = activity.cropRect.right - activity.cropRect.left;
				float h = activity.cropRect.bottom - activity.cropRect.top;

				activity.cropRect.left = (temp = activity.cropRect.top);
				activity.cropRect.top = (activity.cropImageWidth - activity.cropRect.right);
				activity.cropRect.right = (temp + h);
				activity.cropRect.bottom = (activity.cropRect.top + w);

				// Width and height are swapped so later turns and flips mirror against the new
				// size.
				temp = activity.cropImageWidth;
				activity.cropImageWidth = activity.cropImageHeight;
				activity.cropImageHeight = temp;
			}
		} else if (activity.cropRect != null) {
			// Right turn example: image 100x60 with rect (10,5,40,25) becomes (35,10,55,40) inside
			// 60x100.
			float w = activity.cropRect.right - activity.cropRect.left;
			float h = activity.cropRect.bottom - activity.cropRect.top;

			temp = activity.cropRect.left;
			activity.cropRect.left = (activity.cropImageHeight - activity.cropRect.bottom);
			activity.cropRect.top = temp;
			activity.cropRect.right = (activity.cropRect.left + h);
			activity.cropRect.bottom = (activity.cropRect.top + w);

			temp = activity.cropImageWidth;
			activity.cropImageWidth = activity.cropImageHeight;
			activity.cropImageHeight = temp;
		}

		// Measured before refreshPicture, so it holds the displayed size of the old orientation.
		EIRectF boundsBefore = UIUtils.getImageViewShowBounds(activity.getPictureView());
		activity.thumbnail = rotateBitmap(activity.thumbnail, degree, false, false);

		// The view shows the rotated thumbnail before boundsAfter is read.
		activity.refreshPicture();
		EIRectF boundsAfter = UIUtils.getImageViewShowBounds(activity.getPictureView());

		AnimationSet animationSet = new AnimationSet(true);
		// Starts at -degree, which visually undoes the rotation already applied, and turns to 0;
		// the 1/0.5F pairs pivot at the view's own centre.
		RotateAnimation rotateAnimation = new RotateAnimation(-degree, 0.0F, 1, 0.5F, 1, 0.5F);
		animationSet.addAnimation(rotateAnimation);

		// Old width is compared with new height, and old height with new width, because the axes
		// swap.
		float widthRatio = boundsBefore.w / boundsAfter.h;
		float heightRatio = boundsBefore.h / boundsAfter.w;

		Utils.printf(widthRatio, heightRatio);
		float scale;
		if (boundsBefore.h < boundsAfter.w) {
			scale = Math.min(widthRatio, heightRatio);
		} else {
			scale = Math.max(widthRatio, heightRatio);
		}
		ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1.0F,
				scale, 1.0F, 1, 0.5F, 1, 0.5F);
		animationSet.addAnimation(scaleAnimation);

		animationSet.setInterpolator(new LinearInterpolator());
		RotateEndListener endListener = new RotateEndListener(this);
		animationSet.setAnimationListener(endListener);
		animationSet.setDuration(300L);
		// Rotates the overlay by the same angle and moves the text items with the same scale.
		if (activity.overlayBitmap != null) {
			activity.overlayBitmap = rotateBitmap(activity.overlayBitmap, degree, false, false);
			RectF matrixRect = new RectF();
			activity.getPictureView().getImageMatrix().mapRect(matrixRect);
			activity.getTextImageView().updateItems(rotateLeft, scale, activity.getPictureView().getWidth(), activity.getPictureView().getHeight(), matrixRect);
		}

		activity.getPictureView().startAnimation(animationSet);
		Utils.markTime("rotate:");
		// Left turn of the shift centre: old x is mirrored (right - centerX), y is kept, and both
		// are rescaled into the new visible size. Example: bounds 400x300, centre (100,50),
		// visible 300x400 gives cx=300, cy=50, and a new centre of (50,300).
		if (rotateLeft) {
			if (activity.shiftBounds != null) {
				float center_x = activity.shiftBounds.right;
				float center_y = activity.shiftBounds.bottom;
				int cx = (int) (center_x - activity.shiftParam.centerX);
				int cy = activity.shiftParam.centerY;
				activity.shiftParam.degree += 270;
				activity.shiftParam.degree %= 360;
				activity.shiftBounds.right = center_y;
				activity.shiftBounds.bottom = center_x;
				RectF matrixRect = new RectF();
				// Mapping an empty rect yields the matrix translation in both edges, so
				// subtracting it twice gives the displayed bitmap size when the margins are equal.
				activity.getPictureView().getImageMatrix().mapRect(matrixRect);
				float bitmap_visible_width = activity.getPictureView().getWidth()
						- matrixRect.left - matrixRect.right;
				float bitmap_visible_height = activity.getPictureView().getHeight()
						- matrixRect.top - matrixRect.bottom;

				int center_x_new = (int) (bitmap_visible_width / (activity.shiftBounds.right / cy));
				int center_y_new = (int) (bitmap_visible_height / (activity.shiftBounds.bottom / cx));
				activity.shiftParam.centerX = center_x_new;
				activity.shiftParam.centerY = center_y_new;
				activity.shiftBounds.right = bitmap_visible_width;
				activity.shiftBounds.bottom = bitmap_visible_height;
			}
		} else {
			// Right turn: x is kept and y is mirrored (bottom - centerY). Example: bounds 400x300,
			// centre (100,50), visible 300x400 gives a new centre of (250,100). Values are
			// truncated to int.
			if (activity.shiftBounds != null) {
				float oldRight = activity.shiftBounds.right;
				float oldBottom = activity.shiftBounds.bottom;
				int centerX = activity.shiftParam.centerX;
				int mirroredCenterY = (int) (oldBottom - activity.shiftParam.centerY);
				activity.shiftParam.degree += 90;
				activity.shiftParam.degree %= 360;

				activity.shiftBounds.right = oldBottom;
				activity.shiftBounds.bottom = oldRight;
				RectF matrixRect = new RectF();
				activity.getPictureView().getImageMatrix().mapRect(matrixRect);
				float visibleWidth = activity.getPictureView().getWidth() - matrixRect.left - matrixRect.right;
				float visibleHeight = activity.getPictureView().getHeight() - matrixRect.top - matrixRect.bottom;
				int newCenterX = (int) (visibleWidth / (activity.shiftBounds.right / mirroredCenterY));
				int newCenterY = (int) (visibleHeight / (activity.shiftBounds.bottom / centerX));
				activity.shiftParam.centerX = newCenterX;
				activity.shiftParam.centerY = newCenterY;

				activity.shiftBounds.right = visibleWidth;
				activity.shiftBounds.bottom = visibleHeight;
			}
		}
	}

	private void flip(boolean isH) {
		if (this.busy2) {
			return;
		}
		this.busy2 = true;
		activity.refreshPicture();

		// -1 records a horizontal flip and -2 a vertical one.
		int i = isH ? -1 : -2;
		activity.originalRotateSteps.add(Integer.valueOf(i));
		activity.rotateSteps.add(Integer.valueOf(i));
		this.pendingOps.add(Integer.valueOf(i));

		float length;
		int newCenterX, newCenterY;
		if (isH) {
			// Mirrors left and right across the image width. Example: width 100 with left 10 and
			// right 40 gives left 60 and right 90.
			if (activity.cropRect != null) {
				length = activity.cropRect.right - activity.cropRect.left;
				activity.cropRect.left = (activity.cropImageWidth - activity.cropRect.right);
				activity.cropRect.right = (activity.cropRect.left + length);
			}
			if (activity.shiftBounds != null) {
				// The shift centre is mirrored across the shift bounds' width; the vertical branch
				// does the same with the height.
				newCenterX = (int) (activity.shiftBounds.right - activity.shiftParam.centerX);
				activity.shiftParam.centerX = newCenterX;
			}
		} else {
			if (activity.cropRect != null) {
				length = activity.cropRect.bottom - activity.cropRect.top;

				activity.cropRect.top = (activity.cropImageHeight - activity.cropRect.bottom);
				activity.cropRect.bottom = (activity.cropRect.top + length);
			}
			if (activity.shiftBounds != null) {
				newCenterY = (int) (activity.shiftBounds.bottom - activity.shiftParam.centerY);
				activity.shiftParam.centerY = newCenterY;
			}
		}

		boolean flipV = !isH;
		boolean flipH = isH;

		// Net effect: flippedH ^= flipH and flippedV ^= flipV.
		if ((flipH) && (this.flippedH)) {
			this.flippedH = false;
		} else if ((flipH) || (this.flippedH)) {
			this.flippedH = true;
		}
		if ((flipV) && (this.flippedV)) {
			this.flippedV = false;
		} else if ((flipV) || (this.flippedV)) {
			this.flippedV = true;
		}
		
		Bitmap bm = null;
		// The flipped overlay goes only into bm; RestoreBitmapListener installs it after the
		// shrink, so the swap is hidden.
		if (activity.overlayBitmap != null) {
			bm = rotateBitmap(activity.overlayBitmap, 0, flipV, flipH);
			activity.getTextImageView().setItemsEditable(isH);
		}
		// The thumbnail is flipped at once; the shrink, then grow, animation covers the change.
		activity.thumbnail = rotateBitmap(activity.thumbnail, 0, flipV, flipH);

		Animation animation = createAnimation(true, new RestoreBitmapListener(this, bm));
		activity.getPictureView().startAnimation(animation);
	}

	/**
	 * Builds a 100 ms scale animation pivoted at the view centre, going from full size to the
	 * shrunk size when shrink is true and back when false. Example: a 1000 px wide view gives
	 * shrunkWidth 200 and scaleX 0.2. fillAfter holds the end scale, so the picture stays small
	 * between the two flip phases.
	 */
	final Animation createAnimation(boolean shrink,
			Animation.AnimationListener listener) {
		float shrunkWidth = (float) (activity.getPictureView().getWidth() / 5);
		float shrunkHeight = (float) (activity.getPictureView().getWidth() / 5);
		float scaleX = shrunkWidth / (float) activity.getPictureView().getWidth();
		float scaleY = shrunkHeight / (float) activity.getPictureView().getHeight();
		ScaleAnimation animation = null;
		if (shrink) {
			animation = new ScaleAnimation(1.0F, scaleX, 1.0F, scaleY, 1, 0.5F, 1,
					0.5F);
		} else {
			animation = new ScaleAnimation(scaleX, 1.0F, scaleY, 1.0F, 1, 0.5F, 1,
					0.5F);
		}
		animation.setDuration(100L);
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		return animation;
	}

	/**
	 * Returns a bitmap rotated about its centre, then optionally mirrored vertically and/or
	 * horizontally. Each mirror is a negative scale followed by a translate by h or w that moves
	 * the result back to positive coordinates.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int degree,
			boolean flipV, boolean flipH) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		if (degree != 0) {
			matrix.setRotate(degree, w / 2, h / 2);
		}
		if (flipV) {
			matrix.postScale(1.0F, -1.0F);
			matrix.postTranslate(0.0F, h);
		}
		if (flipH) {
			matrix.postScale(-1.0F, 1.0F);
			matrix.postTranslate(w, 0.0F);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}

	@Override
	protected final void setBusy() {
		super.setBusy();

		// applyRotationAndFlip may return a new handle; the old one is released only when it
		// differs, so a handle still in use is never freed.
		int i = App.applyRotationAndFlip(pendingOps, activity.thumbnailImageId);
		if (i != activity.thumbnailImageId) {
			Utils.releaseIplImage(activity.thumbnailImageId);
		}
		activity.thumbnailImageId = i;
		i = App.applyRotationAndFlip(pendingOps, activity.sourceImageId);
		if (i != activity.sourceImageId) {
			Utils.releaseIplImage(activity.sourceImageId);
		}
		activity.sourceImageId = i;

		// rotateAndFlip folds the list into one signed angle: a negative value means mirror
		// horizontally first, then rotate by its magnitude.
		int j = Utils.rotateAndFlip(pendingOps);
		if (j != 0) {
			if (j < 0) {
				activity.editedBitmap = rotateBitmap(activity.editedBitmap, 0, false, true);
			}
			j = Math.abs(j);
			activity.editedBitmap = rotateBitmap(activity.editedBitmap, j, false, false);
		}

		// 270 % j == 0 holds for 90 and 270 but not for 180, so the border is reapplied only when
		// the sides swap.
		j = j % 360;
		if ((j != 0) && (270 % j == 0)) {
			activity.setBorderIndex(activity.borderIndex);
		}
		// Cleared so the same operations are not replayed on the next call.
		this.pendingOps.clear();
	}
	
}
