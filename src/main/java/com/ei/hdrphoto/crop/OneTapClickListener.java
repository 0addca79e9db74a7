/*
 * Handles the four strength buttons: it logs analytics, moves the selection highlight, maps the
 * button to a level and starts ApplyFilterTask.
 */
package com.ei.hdrphoto.crop;

import android.view.View;

import com.ei.hdrphoto.App;
import com.umeng.analytics.MobclickAgent;

final class OneTapClickListener implements View.OnClickListener {
	
	final OneTapPanel panel;
	
	OneTapClickListener(OneTapPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View view) {
		// Analytics fire only on the first click made while the bottom state is 0; the
		// first-function event also needs activity.enabled, which is then cleared so it is sent
		// once.
		if ( panel.activity.getBottomState() == 0 && !panel.applied ) {
			MobclickAgent.onEvent(panel.activity, (String)"process_function_count", (String)"process_function_onetap");
			MobclickAgent.onEvent(panel.activity, (String)"process_function_onetap");
			if ( panel.activity.enabled ) {
				
				MobclickAgent.onEvent(panel.activity, (String)"process_first_function", (String)"process_function_onetap");
				panel.activity.enabled = false;
			}
			panel.applied = true;
		}
		// Clicking the already-selected button returns early, so the picture is not rendered
		// again.
		if ( view == panel.selectedButton ) {
			return;
		}
		App.pictureInfo.setIsSaved(false);
		if ( panel.selectedButton != null ) {
			panel.selectedButton.setSelected(false);
		}
		view.setSelected(true);
		panel.selectedButton = view;

		if ( view == panel.btnStrong ) {
			panel.level = 90;
		} else if ( view == panel.btnMedium ) {
			panel.level = 50;
		} else if ( view == panel.btnLight ) {
			panel.level = 20;
		} else {
			panel.level = 0;
		}

		// Stored on the activity so OneTapPanel.init can reselect this button later.
		panel.activity.onceParam = panel.level;

		ApplyFilterTask task = new ApplyFilterTask(panel);
		task.execute(new Void[0]);
	}
}
