/*
 * When the loading dialog is cancelled, calls cancel on the activity's current LoadAppsTask, but
 * only while that task reports that it is still loading.
 */
package com.ei.hdrphoto.recommend;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final RecommendAppsActivity activity;

	CancelListener(RecommendAppsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.loadTask != null
				&& activity.loadTask.getStatusOrdinals()) {
			activity.loadTask.cancel();
		}
	}
}
