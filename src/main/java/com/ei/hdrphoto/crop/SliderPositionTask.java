/*
 * Delays the check-mark slide until the check mark has a width. The worker thread polls every 10
 * ms, then the UI thread restores the saved scroll offsets of both rows and calls animateSlider,
 * so positions are measured after layout and scrolling.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;
import android.view.View;

import com.ei.engine.util.Utils;

final class SliderPositionTask extends AsyncTask<Void, Void, Void> {
	final FxPanel panel;
	
	private final View target;
	
	@Override
	protected final Void doInBackground(Void... params) {
		while (panel.checkView.getWidth() == 0)
			Utils.sleep(10);
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		panel.classScroll.scrollTo(panel.activity.fxScrollX, 0);
		panel.fxScroll.scrollTo(panel.activity.pendingIndex, 0);
		panel.animateSlider(target);
	}
	
	SliderPositionTask(FxPanel panel, View target) {
		this.panel = panel;
		this.target = target;
	}
}
