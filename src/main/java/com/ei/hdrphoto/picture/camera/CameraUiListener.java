/*
 * Reacts to camera view callbacks by changing the visibility of the zoom bar or flash view, or by
 * applying zoom. After each change it refreshes the options panel if that panel is visible, so its
 * contents match. The zoom bar stays hidden whenever zoom is unavailable, whatever the callback
 * reports.
 */
package com.ei.hdrphoto.picture.camera;

import android.view.View;

final class CameraUiListener implements CameraViewListener {
	final CameraActivity activity;

	CameraUiListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChanged(boolean visible) {
		if (this.activity.zoomAvailable) {
			this.activity.zoomVisible = visible;
			this.activity.zoomBar.setVisibility(visible ? View.VISIBLE
					: View.GONE);
		} else {
			this.activity.zoomBar.setVisibility(View.GONE);
		}

		if (this.activity.optionsPanel.getVisibility() == View.VISIBLE) {
			this.activity.updateOptions();
		}
	}

	@Override
	public final void onFlashChanged(boolean enabled) {
		this.activity.flashView.setVisibility(enabled ? View.VISIBLE
				: View.GONE);

		if (this.activity.optionsPanel.getVisibility() == View.VISIBLE) {
			this.activity.updateOptions();
		}
	}

	@Override
	public final void onSeek(int progress) {
		CameraActivity.applyZoom(this.activity, progress);

		if (this.activity.optionsPanel.getVisibility() == View.VISIBLE) {
			this.activity.updateOptions();
		}
	}

}
