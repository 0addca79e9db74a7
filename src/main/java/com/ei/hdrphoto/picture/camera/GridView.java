/*
 * ImageView that draws a rule-of-thirds grid in white, two vertical and two horizontal lines. The
 * grid covers the whole view, or a centred rectangle of the set width-to-height ratio. setRatio
 * triggers a redraw.
 */
package com.ei.hdrphoto.picture.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GridView extends ImageView {
	/**
	 * 比例，如果为0则按整个视图显示网格线，否则按该比例居中显示网格线
	 */
	private float ratio = 0f;

	private Paint gridPaint;

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gridPaint = new Paint();
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStrokeWidth(2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (ratio == 0) {
			// Integer division can leave up to 2 px of slack, so the lines can sit slightly left
			// of or above the exact thirds.
			int perWidth = getWidth() / 3;
			int perHeight = getHeight() / 3;

			for (int i = 1; i <= 2; i++) {
				canvas.drawLine(perWidth * i, 0, perWidth * i, getHeight(),
						gridPaint);
				canvas.drawLine(0, perHeight * i, getWidth(), perHeight * i,
						gridPaint);
			}
		} else {
			int fitHeight = getHeight();
			int fitWidth = getWidth();

			float screenRatio = (fitWidth * 1f) / (fitHeight * 1f);
			// Example: a 1080x1920 view with ratio 0.75 has screenRatio 0.5625. The width is kept,
			// the height becomes 1080 / 0.75 = 1440, and offsetY is (1920 - 1440) / 2 = 240.
			if (screenRatio > ratio) {
				fitWidth = (int) (fitHeight * ratio);
			} else if (screenRatio < ratio) {
				fitHeight = (int) (fitWidth / ratio);
			}

			int offsetX = (getWidth() - fitWidth) / 2;
			int offsetY = (getHeight() - fitHeight) / 2;

			int perWidth = fitWidth / 3;
			int perHeight = fitHeight / 3;

			for (int i = 1; i <= 2; i++) {
				canvas.drawLine(perWidth * i + offsetX, offsetY, perWidth * i
						+ offsetX, fitHeight + offsetY, gridPaint);
				canvas.drawLine(offsetX, perHeight * i + offsetY, fitWidth
						+ offsetX, perHeight * i + offsetY, gridPaint);
			}
		}
	}

	public final void setRatio(float ratio) {
		this.ratio = ratio;

		this.invalidate();
	}
}
