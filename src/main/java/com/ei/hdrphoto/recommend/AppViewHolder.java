/*
 * Holds a row's icon, title and description views in the row's tag, so AppListAdapter looks them
 * up only once per inflated row.
 */
package com.ei.hdrphoto.recommend;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder {
	ImageView icon;
	TextView title;
	TextView description;
	final RecommendAppsActivity activity;

	AppViewHolder(RecommendAppsActivity activity) {
		super();
		this.activity = activity;
	}
}
