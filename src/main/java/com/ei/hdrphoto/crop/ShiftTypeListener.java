/*
 * Switches the shift mode between round and line: it moves the selection, sets the shift type and
 * the activity's focus state, and logs the choice. It then resets the size slider and reapplies
 * the current preset radius.
 */
package com.ei.hdrphoto.crop;

import android.view.View;

import com.ei.engine.image.ShiftParam;
import com.ei.hdrphoto.App;
import com.umeng.analytics.MobclickAgent;

final class ShiftTypeListener implements View.OnClickListener {
	
	final ShiftFragment panel;

	ShiftTypeListener(ShiftFragment panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		// Clicking the mode that is already selected is ignored.
		if ( v == panel.selectedShiftButton ) {
			return;
		}
		if ( panel.selectedShiftButton != null ) {
			panel.selectedShiftButton.setSelected(false);
		}
		panel.selectedShiftButton = v;
		v.setSelected(true);

		if ( v == panel.roundButton ) {
			panel.activity.focusState = panel.shiftView.shiftParam.shiftType = ShiftParam.ROUND;
		} else if ( v == panel.lineButton ) {
			// Line mode always starts from angle 0.
			panel.shiftView.shiftParam.degree = 0;
			panel.activity.focusState = panel.shiftView.shiftParam.shiftType = ShiftParam.LINE;
		}
		
		MobclickAgent.onEvent(panel.activity, (String)"process_focuse_type_count", (String)String.valueOf(panel.activity.focusState));

		panel.shiftView.enabled = true;
		panel.shiftView.needsInit = true;
		// With suppressSlider set, the slider is shown first and the reset runs 300 ms later via
		// ResetProgressRunnable; otherwise the reset is immediate.
		if ( panel.suppressSlider ) {
			panel.showSlider();
			panel.shiftView.finishHide();
			panel.shiftView.scheduleHide();
			
			App.handler.postDelayed(new ResetProgressRunnable(this), 300L);
		} else {
			panel.sizeSeekBar.setProgress(0);
			panel.sizeText.setText("0");
		}
		if ( panel.shiftView.getVisibility() != View.VISIBLE ) {
			if ( panel.suppressSlider ) {
				panel.shiftView.setVisibility(View.VISIBLE);
			} else {
				panel.shiftView.refresh();
			}
		}
		panel.shiftView.finishHide();
		panel.shiftView.scheduleHide();
		// Reapplies the preset at selectedIndex to the newly chosen mode.
		panel.selectRadius(panel.selectedIndex, false);
	}
}
