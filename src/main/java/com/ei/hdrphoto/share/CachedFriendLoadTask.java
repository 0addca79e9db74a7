/*
 * Reads the locally stored friend list for one platform, sorts it with FriendInitialComparator on
 * the background thread, and gives it to the activity's friend adapter. The result is applied only
 * if the activity is not finishing, the same platform is still selected and tabMode is still 1, so
 * a result that arrives after the user switched tab or platform is dropped.
 */
package com.ei.hdrphoto.share;

import com.ei.hdrphoto.BackgroundTask;
import com.ei.hdrphoto.query.FriendQuery;
import com.ei.share.entity.FriendInfo;
import com.ei.share.platform.SharePlatform;

import java.util.Collections;
import java.util.List;

final class CachedFriendLoadTask extends BackgroundTask
{
	private int type;

    public CachedFriendLoadTask(AtFriendActivity activity, int type)
    {
        this.activity = activity;
        this.type = type;
    }
    
    @Override
    protected final Object doInBackground(Object as[])
    {
    	SharePlatform platform = SharePlatform.getPlatform(activity, type);
        // Stored friends are looked up by the platform's name, not by the numeric type.
        List<FriendInfo> friends = FriendQuery.queryByPlatform(activity.getApplicationContext(), platform.getName());
        if(friends != null)
            Collections.sort(friends, new FriendInitialComparator(activity));
        return friends;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
    	List<FriendInfo> friends = (List<FriendInfo>)obj;
        super.onPostExecute(friends);
        if(activity.isFinishing())
            return;
        if(type == activity.selectedPlatform && activity.tabMode == 1)
        {
            activity.friendAdapter.setFriends(friends);
            activity.friendAdapter.notifyDataSetChanged();
        }
    }

    final AtFriendActivity activity;
}
