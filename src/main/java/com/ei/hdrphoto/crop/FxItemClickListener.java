/*
 * Handles a tap on an fx button in the current category. It moves the check mark, stores the
 * button's 1-based tag in fxState, and resets the blend to full strength (blend 0, slider 100). It
 * then starts FxApplyTask with the matching entry of fxIds. The first button never shows the
 * slider.
 */
package com.ei.hdrphoto.crop;

import android.view.View;

import com.ei.hdrphoto.App;

final class FxItemClickListener implements View.OnClickListener {
	final FxPanel panel;
	
	@Override
	public final void onClick(View v) {
		if (panel.selectedView == v) {
			return;
		}
		panel.checkView.setVisibility(View.VISIBLE);
		App.pictureInfo.setIsSaved(false);

		// This must run before selectedView is reassigned, because animateSlider reads
		// selectedView as the start of the slide.
		panel.positionSlider(v);

		int index = (Integer) v.getTag();
		panel.activity.fxState = index;
		int fxId = panel.fxIds[index - 1];

		panel.selectedView = v;
		if (v == panel.fxButtons[0]) {
			if (panel.sliderView.getVisibility() == View.VISIBLE) {
				panel.sliderView.startAnimation(panel.hideAnimation);
			}
			panel.sliderView.setVisibility(View.INVISIBLE);
		} else {
			if (panel.sliderView.getVisibility() != View.VISIBLE) {
				panel.sliderView.startAnimation(panel.showAnimation);
			}
			panel.sliderView.setVisibility(View.VISIBLE);
		}
		panel.activity.fxParam.blend = 0;
		panel.blendSlider.setProgress(100);
		panel.valueText.setText("100");

		new FxApplyTask(panel, fxId).execute();
		// Remembers the category the applied fx came from, so reopening that category can restore
		// its check mark.
		panel.activity.pendingState = panel.activity.scaleState;
	}
	
	FxItemClickListener(FxPanel panel) {
		this.panel = panel;
	}
}
