/*
 * Caches one friend row's initial and name views for reuse.
 */
package com.ei.hdrphoto.share;

import android.widget.TextView;

final class FriendViewHolder {
	final AtFriendActivity	activity;
	TextView				initialView;
	TextView				nameView;

	FriendViewHolder(AtFriendActivity activity)
	{
		this.activity = activity;
	}
}
