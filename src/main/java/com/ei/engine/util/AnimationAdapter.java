package com.ei.engine.util;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener with empty methods, so subclasses override only the events they need.
 */
public class AnimationAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Hides the given view (INVISIBLE, keeping its layout space) when the animation ends.
	 */
	public static class OnEndINVISIBLE extends AnimationAdapter {
		private View view;

		public OnEndINVISIBLE(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The listener holds the view, so the view stays referenced for as long as an
			// animation keeps this listener.
			view.setVisibility(View.INVISIBLE);
		}
	}
}
