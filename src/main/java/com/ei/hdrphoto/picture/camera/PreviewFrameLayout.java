/*
 * RelativeLayout that forces its measured size to a fixed aspect ratio, 4:3 by default. It shrinks
 * whichever dimension is too large and then measures its children at that exact size.
 */
package com.ei.hdrphoto.picture.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 相机预览的页面框架. 按某个准确的比例测量自身大小.
 */
public class PreviewFrameLayout extends RelativeLayout {
	private double aspectRatio;

	public PreviewFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setAspectRatio(4d / 3d);
	}

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setAspectRatio(4d / 3d);
	}

	/**
	 * Rejects ratios of zero or below. The context must be an Activity, since it is cast to read
	 * the requested orientation. When portrait is requested, 4:3 becomes 0.75, and a layout pass
	 * is requested only if the stored value changes.
	 */
	public final void setAspectRatio(double ratio) {
		if (ratio <= 0.0) {
			throw new IllegalArgumentException();
		}

		final int orientation = ((Activity) getContext())
				.getRequestedOrientation();

		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			ratio = 1.0 / ratio;
		}

		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int previewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int previewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Example: 1080x1920 with ratio 0.75 fails the test (1080 > 1440 is false), so the height
		// becomes 1440.
		if (previewWidth > previewHeight * aspectRatio) {
			previewWidth = (int) (previewHeight * aspectRatio + .5);
		} else {
			previewHeight = (int) (previewWidth / aspectRatio + .5);
		}

		super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
	}
}
