/*
 * Listener on the fx list's slide-out animation. It locks the activity while the list moves, then
 * unlocks it and restores the current category's toggle icon. It also shows the blend slider with
 * its animation if an fx after the first is applied in the current category.
 */
package com.ei.hdrphoto.crop;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class FxShowAnimationListener extends AnimationAdapter {
	final FxPanel panel;
	FxShowAnimationListener(FxPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		panel.activity.setLocked(true);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		panel.activity.setLocked(false);
		panel.toggleButton.setImageResource(panel.classIcons[panel.activity.scaleState]);
		if (panel.activity.fxState > 1 && panel.activity.scaleState == panel.activity.pendingState) {
			if (panel.sliderView.getVisibility() == View.INVISIBLE) {
				panel.sliderView.startAnimation(panel.showAnimation);
				panel.sliderView.setVisibility(View.VISIBLE);
			}
		}
	}
}
