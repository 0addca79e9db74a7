/*
 * Handles the OK button of the open-app dialog: opens the selected app's URL with an ACTION_VIEW
 * intent, then reports the click in the background through ClickReportTask. It reads
 * RecommendAppsActivity.selectedApp, which onListItemClick sets before the dialog is shown.
 */
package com.ei.hdrphoto.recommend;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenAppClickListener implements DialogInterface.OnClickListener {
	final RecommendAppsActivity activity;

	OpenAppClickListener(RecommendAppsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse(activity.selectedApp.getAppUrl());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        
        // report click.
        new ClickReportTask(activity).execute(new String[]{activity.selectedApp.getAppId()});
	}
}
