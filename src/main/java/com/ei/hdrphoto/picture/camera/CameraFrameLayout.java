/*
 * Measures this layout as a square whose side is the smaller of the offered width and height.
 */
package com.ei.hdrphoto.picture.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CameraFrameLayout extends RelativeLayout {

	public CameraFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CameraFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: offered 1080 by 1920, both sides become 1080, and the children measure against
		// an exact 1080-pixel square.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (width > height) {
			width = height;
		} else {
			height = width;
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
