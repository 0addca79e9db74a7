/*
 * Scrolls the activity's friend list to the first friend whose initial matches the value picked,
 * and ignores values that match nobody.
 */
package com.ei.hdrphoto.share;

import com.ei.hdrphoto.widget.StringCallback;

final class AtFriendIndexListener implements StringCallback {
	final AtFriendActivity	activity;
	
	AtFriendIndexListener(AtFriendActivity activity)
	{
		this.activity = activity;
	}

	//@formatter:off
	@Override
	public final void onValueChanged(String value)
	{
		int section = activity.friendAdapter.positionForInitial(value);
		if (section >= 0)
		{
			activity.getListView().setSelection(section);
		}
	}
	//@formatter:on

}
