/*
 * Dims everything around the inner preview image by painting four mask-coloured rectangles in
 * onDraw: above, left, below and right. The preview area stays clear.
 */
package com.ei.hdrphoto.picture.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ei.hdrphoto.R;

public class CameraFrameMaskView extends RelativeLayout {
	private ImageView previewView;
	private Paint paint = new Paint();

	public CameraFrameMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.camera_framemaskview, this, true);

		previewView = (ImageView) findViewById(R.id.preview_view);
		
		// A ViewGroup skips onDraw by default. Clearing this flag lets the mask paint.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int[] pos = new int[2];
		previewView.getLocationInWindow(pos);
		int[] ownPos = new int[2];
		getLocationInWindow(ownPos);
		// Subtracting window positions gives the preview's offset inside this view, whatever
		// layouts lie between the two.
		final int top = pos[1] - ownPos[1];
		final int left = pos[0] - ownPos[0];
		canvas.drawRect(0, 0, getWidth(), top, paint);
		// The side rectangles span only the preview's height, so they do not overlap the top and
		// bottom strips.
		canvas.drawRect(0, top, left, top + previewView.getHeight(), paint);
		canvas.drawRect(0, top + previewView.getHeight(), getWidth(),
				getHeight(), paint);
		canvas.drawRect(left + previewView.getWidth(), top, getWidth(), top + previewView.getHeight(), paint);
		
		super.onDraw(canvas);
	}
}
