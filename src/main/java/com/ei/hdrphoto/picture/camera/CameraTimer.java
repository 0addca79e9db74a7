/*
 * A countdown-delay picker. The increase and decrease buttons step through a fixed table of delays
 * and show the chosen value. animateOut hides the controls and shrinks the container to 60%, and
 * tick lowers the shown value by one per call. resetToDefault or setSeconds restore the full
 * picker at a table value, and animateIn grows the container back and reshows the controls when it
 * ends.
 */
package com.ei.hdrphoto.picture.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ei.engine.util.AnimationAdapter;
import com.ei.hdrphoto.R;

import java.util.Arrays;

public class CameraTimer extends FrameLayout implements View.OnClickListener {
	/**
	 * Must stay sorted ascending for the binary search in setSeconds. Index 4 (5 s) is the default
	 * and the fallback.
	 */
	private static final int[] delays = { 1, 2, 3, 4, 5, 15, 30 };
	private ImageButton increaseButton;
	private ImageButton decreaseButton;
	private TextView countdownText;
	private TextView label;
	private TextView hintText;
	private ViewGroup container;

	/**
	 * Equals delays[index], except that tick lowers it without moving index.
	 */
	private int seconds;
	private int index = 0;

	public CameraTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is overwritten at once, because initViews ends with resetToDefault, which selects
		// index 4.
		seconds = delays[index];
		initViews();
	}

	public CameraTimer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		seconds = delays[index];
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.camera_timer, this, true);

		label = (TextView) findViewById(R.id.timer_label_textview);
		countdownText = (TextView) findViewById(R.id.countdown_textview);
		hintText = (TextView) findViewById(R.id.timer_settings_textview);
		increaseButton = (ImageButton) findViewById(R.id.increase_timer_button);
		increaseButton.setOnClickListener(this);
		decreaseButton = (ImageButton) findViewById(R.id.decrease_timer_button);
		decreaseButton.setOnClickListener(this);

		container = (ViewGroup) findViewById(R.id.timer_container);

		resetToDefault();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.increase_timer_button:
			// The index is clamped at both ends, so increasing at 30 s or decreasing at 1 s does
			// nothing.
			if (index < delays.length - 1) {
				index += 1;
				seconds = delays[index];
				countdownText.setText(String.valueOf(seconds));
			}
			break;
		case R.id.decrease_timer_button:
			if (index > 0) {
				index -= 1;
				seconds = delays[index];
				countdownText.setText(String.valueOf(seconds));
			}
			break;
		}
	}

	public final int getSeconds() {
		return seconds;
	}

	public final void resetToDefault() {
		index = 4;
		seconds = delays[index];
		countdownText.setText(String.valueOf(seconds));

		label.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.VISIBLE);
		increaseButton.setVisibility(View.VISIBLE);
		decreaseButton.setVisibility(View.VISIBLE);
		// Removes the shrink that animateOut left through fillAfter, so the container returns to
		// full size.
		container.clearAnimation();
		container.setVisibility(View.VISIBLE);
	}

	public final void animateOut(Animation.AnimationListener listener) {
		label.setVisibility(View.INVISIBLE);
		hintText.setVisibility(View.INVISIBLE);
		increaseButton.setVisibility(View.INVISIBLE);
		decreaseButton.setVisibility(View.INVISIBLE);
		// Scales about the container's centre from 1 to 0.6 over 150 ms. fillAfter keeps it shrunk
		// until clearAnimation.
		ScaleAnimation scaleAnim = new ScaleAnimation(1, 0.6f, 1, 0.6f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(150);
		scaleAnim.setFillAfter(true);
		scaleAnim.setAnimationListener(listener);
		container.startAnimation(scaleAnim);
	}

	public final void animateIn() {
		// Grows from 0.6 back to 1 without fillAfter. AnimateInListener reshows the controls that
		// animateOut hid.
		ScaleAnimation scaleAnim = new ScaleAnimation(0.6f, 1, 0.6f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(150);
		scaleAnim.setAnimationListener(new AnimateInListener(this));
		container.startAnimation(scaleAnim);
	}

	public final void tick() {
		// Changes only seconds and the text, so a later step button press jumps back to a table
		// value next to index.
		seconds -= 1;
		countdownText.setText(String.valueOf(seconds));
	}

	public final void setSeconds(int seconds) {
		
		// A value not in the table gives a negative insertion point. For example, 10 returns -6,
		// and the fallback then selects index 4 (5 s).
		index = Arrays.binarySearch(delays, seconds);
		if (index < 0 || index >= delays.length) {
			index = 4;
		}
		this.seconds = delays[index];
		countdownText.setText(String.valueOf(this.seconds));

		label.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.VISIBLE);
		increaseButton.setVisibility(View.VISIBLE);
		decreaseButton.setVisibility(View.VISIBLE);
		container.clearAnimation();
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows again what animateOut hid once the picker has grown back to full size.
	 */
	final class AnimateInListener extends AnimationAdapter {
		final CameraTimer timer;

		AnimateInListener(CameraTimer timer) {
			this.timer = timer;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			timer.label.setVisibility(View.VISIBLE);
			timer.hintText.setVisibility(View.VISIBLE);
			timer.increaseButton.setVisibility(View.VISIBLE);
			timer.decreaseButton.setVisibility(View.VISIBLE);
		}
	}
}
