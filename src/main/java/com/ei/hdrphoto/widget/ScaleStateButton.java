/*
 * Image toggle that flips a checked flag on each click and shows that state by scale. It grows to
 * 1.2 over 200 ms when checked and shrinks back to 1.0 over 300 ms when cleared, with fill-after
 * holding the final size. After disable, taps no longer change the state, but setChecked still
 * works.
 */
package com.ei.hdrphoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class ScaleStateButton extends ImageView implements View.OnClickListener {
	private boolean checked;
	private ScaleAnimation checkedAnimation;
	private ScaleAnimation uncheckedAnimation;
	
	private float normalScale = 1.0f;
	private float largeScale = 1.6f;
	private float smallScale = 0.7f;
	private float checkedScale = 1.2f;
	private boolean enabled = true;

	public ScaleStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations();
	}

	private void initAnimations() {
		checkedAnimation = new ScaleAnimation(normalScale, checkedScale, normalScale, checkedScale, ScaleAnimation.RELATIVE_TO_SELF, .5f,
				ScaleAnimation.RELATIVE_TO_SELF, .5f);
		checkedAnimation.setDuration(200);
		checkedAnimation.setFillAfter(true);
		
		uncheckedAnimation = new ScaleAnimation(checkedScale, normalScale, checkedScale, normalScale, ScaleAnimation.RELATIVE_TO_SELF, .5f,
				ScaleAnimation.RELATIVE_TO_SELF, .5f);
		uncheckedAnimation.setFillAfter(true);
		uncheckedAnimation.setDuration(300);
		
		// Registers through the public setter, so a later setOnClickListener call from other code
		// replaces this handler and ends the toggling.
		setOnClickListener(this);
		
	}
	
	public ScaleStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimations();
	}

	public final boolean isChecked() {
		return checked;
	}
	
	public final void setChecked(boolean checked) {
		// Animates only on a real change, so setting the same value again neither replays the
		// animation nor alters the state.
		if (this.checked != checked) {
			startAnimation(checked ? checkedAnimation : uncheckedAnimation);
			this.checked = checked;
		}

	}

	@Override
	public void onClick(View v) {
		this.setChecked(!this.checked);
	}
	
	public final void disable() {
		this.enabled = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled it returns false without handling the touch, so no click is produced and
		// the event goes back to the parent.
		return !enabled ? false : super.onTouchEvent(event);
	}

}
