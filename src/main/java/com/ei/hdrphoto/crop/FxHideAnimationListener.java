/*
 * Listener on the fx list's slide-in animation: when the list is in place, the toggle button
 * switches to the fx icon (classIcons[0]) and the blend slider is hidden, animating out if it was
 * visible.
 */
package com.ei.hdrphoto.crop;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class FxHideAnimationListener extends AnimationAdapter {
	final FxPanel panel;
	FxHideAnimationListener(FxPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		panel.toggleButton.setImageResource(panel.classIcons[0]);
		if (panel.sliderView.getVisibility() == View.VISIBLE) {
			panel.sliderView.startAnimation(panel.hideAnimation);
		}
		panel.sliderView.setVisibility(View.INVISIBLE);
	}
}
