/*
 * Searches one platform's friends by keyword for tabMode 3 while the progress dialog is shown,
 * sorts the matches and shows them in the activity's adapter if the activity is not finishing and
 * the same platform and tab are still selected. Unlike the full-list load, nothing is cached.
 */
package com.ei.hdrphoto.share;

import android.os.AsyncTask;

import com.ei.share.entity.FriendInfo;
import com.ei.share.platform.SharePlatform;

import java.util.Collections;
import java.util.List;

final class FriendSearchTask extends AsyncTask
{
	private String keyword;
	private int type;

	public FriendSearchTask(AtFriendActivity activity, int type, String keyword)
	{
		this.activity = activity;
		this.type = type;
		this.keyword = keyword;
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		activity.progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object as[])
	{
		return searchFriends();
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		List<FriendInfo> friends = (List<FriendInfo>)obj;
		super.onPostExecute(friends);
		activity.progressDialog.dismiss();
		if (activity.isFinishing())
			return;
		if (type == activity.selectedPlatform && activity.tabMode == 3)
		{
			activity.friendAdapter.setFriends(friends);
			activity.friendAdapter.notifyDataSetChanged();
		}
	}

	private List<FriendInfo> searchFriends()
	{
		List<FriendInfo> friends = null;
		SharePlatform platform = SharePlatform.getPlatform(activity, type);
		try
		{
			// Any exception yields null; a null or empty list is returned unsorted.
			friends = platform.fetchFriends(keyword);
			if (friends != null && !friends.isEmpty())
				Collections.sort(friends, new FriendInitialComparator(activity));
			return friends;
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return friends;
	}

	final AtFriendActivity activity;
}
