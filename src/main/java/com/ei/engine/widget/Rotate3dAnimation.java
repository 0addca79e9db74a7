package com.ei.engine.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view about the X or Y axis through a Camera, pivoting on the given centre point.
 */
public class Rotate3dAnimation extends Animation {
	
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse; // true rotates around the Y axis, false
									// around the X axis
	private final boolean hasOther;
	private boolean seted;
	private Camera mCamera;

	/**
	 * Creates a new 3D rotation. Both angles are in degrees. The rotation is
	 * performed around a center point on the 2D space, defined by a pair of
	 * X and Y coordinates, called centerX and centerY.
	 * 
	 * @param fromDegrees
	 *            the start angle of the 3D rotation
	 * @param toDegrees
	 *            the end angle of the 3D rotation
	 * @param centerX
	 *            the X center of the 3D rotation
	 * @param centerY
	 *            the Y center of the 3D rotation
	 * @param reverse
	 *            true to rotate around the Y axis, false around the X axis
	 * @param other
	 *            true to flip the camera by 180 degrees on first initialize
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depthZ, boolean reverse, boolean other) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
		hasOther = other;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// A fresh Camera is made on every initialize, dropping any earlier rotation state.
		mCamera = new Camera();
		// The 180 degree flip is applied only on the first initialize; seted stays true, so later
		// initializes start unflipped. The flip uses the axis other than the animated one.
		if(!seted && hasOther){
			seted = true;
			if (mReverse) {
				mCamera.rotateX(180);
			} else {
				mCamera.rotateY(180);
			}
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = mFromDegrees;
		// Linear in interpolated time: from 0 to 90 at time 0.5 gives 45 degrees.
		float degrees = fromDegrees
				+ ((mToDegrees - fromDegrees) * interpolatedTime);

		final float centerX = mCenterX;
		final float centerY = mCenterY;
		final Camera camera = mCamera;

		final Matrix matrix = t.getMatrix();

		// save and restore keep the per-frame rotation from accumulating on the camera, while the
		// flip done in initialize stays under it.
		camera.save();
		if (mReverse) {
			camera.rotateY(degrees);
		} else {
			camera.rotateX(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();

		// Translating to the origin first and back afterwards makes the rotation pivot on centerX,
		// centerY instead of the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
