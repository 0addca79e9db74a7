/*
 * Handles a tap on one of the five category buttons, whose tag holds the category number 1 to 5.
 * Tapping a different category rebuilds the fx row and hides the blend slider. If the tapped
 * category is the one the current fx was applied from (pendingState), the check mark and, for fxs
 * after the first, the slider with its saved blend are restored on the selected button. Finally
 * the category is stored in scaleState and the fx list is hidden.
 */
package com.ei.hdrphoto.crop;

import android.view.View;

final class FxClassClickListener implements View.OnClickListener {
	final FxPanel panel;
	@Override
	public final void onClick(View v) {
		int ts = (Integer) v.getTag();
		if (panel.activity.scaleState != ts) {
			panel.classScroll.scrollTo(0, 0);
			panel.selectedView = null;
			if (panel.sliderView.getVisibility() == View.VISIBLE) {
				panel.sliderView.startAnimation(panel.hideAnimation);
			}
			panel.sliderView.setVisibility(View.INVISIBLE);
			panel.loadFxs(ts);
			if (panel.activity.fxState != 1) {
				panel.checkView.setVisibility(View.INVISIBLE);
			} else {
				View view = panel.fxContainer.getChildAt(0);
				new WaitForViewLayoutTask(this, view).execute();
			}
		}
		if (ts == panel.activity.pendingState) {
			panel.checkView.setVisibility(View.VISIBLE);
			int count = panel.fxContainer.getChildCount();
			for(int i = 0; i < count; i++) {
				View view = panel.fxContainer.getChildAt(i);
				// The check mark is also a child of fxContainer but carries no tag, so the null
				// test skips it.
				Object index = view.getTag();
				if (index != null && (Integer) index == panel.activity.fxState) {
					panel.selectedView = view;
					if (panel.activity.fxState > 1) {
						if (panel.sliderView.getVisibility() != View.VISIBLE) {
							panel.sliderView.startAnimation(panel.showAnimation);
						}
						panel.sliderView.setVisibility(View.VISIBLE);
						panel.blendSlider.setProgress(100 - panel.activity.fxParam.blend);
						panel.valueText.setText(String.valueOf(100 - panel.activity.fxParam.blend));
					}
					new WaitForViewWidthTask(this, view).execute();
					break;
				}
			}
		}
		panel.activity.scaleState = ts;
		panel.hideFxList();
	}
	
	FxClassClickListener(FxPanel panel) {
		this.panel = panel;
	}
}
