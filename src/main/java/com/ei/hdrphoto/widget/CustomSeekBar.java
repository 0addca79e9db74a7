/*
 * A horizontal slider built from an inflated track, progress fill and thumb, with its max and
 * starting progress read from styled attributes. The first layout pass measures the thumb's travel
 * range and the pixels per progress unit. Later passes place the thumb margin and the fill width
 * from the stored progress. Dragging moves the thumb by the raw finger offset from touch-down,
 * clamps it, and converts the margin back into a progress value.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.en.R;

/**
 * 自定义的SeekBar
 */
public class CustomSeekBar extends FrameLayout implements View.OnTouchListener {
	private static final String TAG = CustomSeekBar.class.getSimpleName();

	private int max = 0;
	private int progress = 0;
	/**
	 * Pixel range for the thumb's left margin. maxX stays 0 until the first layout measures it,
	 * which is how onLayout recognises that first pass.
	 */
	private int maxX, minX;
	/**
	 * Pixels per progress unit. Example: a 500px track, a 20px thumb and max 240 give maxX 480 and
	 * 2px per unit.
	 */
	private float unitWidth;
	private float touchStartX;
	private float startMargin;

	private ImageView track;
	private ImageView progressView;
	private ImageView thumb;
	private RelativeLayout.LayoutParams thumbParams;
	private RelativeLayout.LayoutParams progressParams;

	private Marker listener;

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.widget_seek_bar, this,
				true);

		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.seek_bar);
			max = ta.getInteger(0, 0);
			progress = ta.getInteger(1, 0);
			ta.recycle();
		}

		track = (ImageView) findViewById(R.id.track);
		progressView = (ImageView) findViewById(R.id.progress);
		thumb = (ImageView) findViewById(R.id.thumb);
		thumbParams = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
		thumb.setOnTouchListener(this);
		progressParams = (RelativeLayout.LayoutParams) progressView
				.getLayoutParams();

		LogUtil.debug(TAG, "max:" + max + ",progress:" + progress);
	}

	@Override
	protected void onLayout(boolean hasBeenChanged, int left, int top,
			int right, int bottom) {
		super.onLayout(hasBeenChanged, left, top, right, bottom);
		// Widths are known only after layout, so the measurement happens here rather than in the
		// constructor.
		if (0 == maxX) {
			// 第一次执行，初始化变量值
			maxX = track.getWidth() - thumb.getWidth();
			unitWidth = (float) maxX / max;
			LogUtil.debug(TAG, "maxX:" + maxX + ",left:" + track.getLeft()
					+ ",progressW:" + unitWidth);
		} else {
			// 更新位置
			// 更新进度条
			progressParams.width = (int) (progress * unitWidth);
			progressView.setLayoutParams(progressParams);

			// 更新thumb的位置
			thumbParams.leftMargin = (int) (progress * unitWidth);
			thumb.setLayoutParams(thumbParams);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the thumb moves under the finger, which
			// would shift coordinates local to the view.
			touchStartX = event.getRawX();
			startMargin = thumbParams.leftMargin;
			if (listener != null) {
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float currX = event.getRawX();
			float dx = currX - touchStartX;
			thumbParams.leftMargin = (int) (startMargin + dx);

			// bound
			if (thumbParams.leftMargin < minX) {
				thumbParams.leftMargin = minX;
			} else if (thumbParams.leftMargin > maxX) {
				thumbParams.leftMargin = maxX;
			}

			// Truncates toward zero: with 2px per unit, a margin of 135 gives progress 67.
			int currProgress = (int) (thumbParams.leftMargin / unitWidth);

			LogUtil.debug(TAG, "progress:" + currProgress);
			progress = currProgress;
			if (listener != null) {
			}

			thumb.setLayoutParams(thumbParams);
			// 更新进度条
			progressParams.width = (int) (currProgress * unitWidth)
					+ thumb.getWidth() / 3;
			progressView.setLayoutParams(progressParams);
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
			}
			break;
		default:
			break;
		}
		return true;
	}
}
