/*
 * Loads the full friend list of one platform for tabMode 2 while the activity's progress dialog is
 * shown. The list comes from the activity's in-memory friendListCache when present and non-empty,
 * otherwise from the platform with an empty keyword, and after sorting it reaches the adapter only
 * if the activity is not finishing and the same platform and tab are still selected.
 */
package com.ei.hdrphoto.share;

import com.ei.hdrphoto.BackgroundTask;
import com.ei.share.entity.FriendInfo;
import com.ei.share.platform.SharePlatform;

import java.util.Collections;
import java.util.List;

final class FriendLoadTask extends BackgroundTask
{
    private int type;

    public FriendLoadTask(AtFriendActivity activity, int type)
    {
        this.activity = activity;
        this.type = type;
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
        return loadFriends();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
    	List<FriendInfo> friends = (List<FriendInfo>)result;
        super.onPostExecute(friends);
        // Dismissed before the finishing check, so the dialog is closed even when the result is
        // discarded.
        activity.progressDialog.dismiss();
        if(activity.isFinishing())
            return;
        if(type == activity.selectedPlatform && activity.tabMode == 2)
        {
            activity.friendAdapter.setFriends(friends);
            activity.friendAdapter.notifyDataSetChanged();
        }
    }

    private List<FriendInfo> loadFriends()
    {
    	SharePlatform platform = SharePlatform.getPlatform(activity, type);
        String name = platform.getName();
        // Keyed by platform name; an empty cached list counts as missing and triggers a fresh
        // fetch each time.
        List<FriendInfo> friends = (List<FriendInfo>) activity.friendListCache.get(name);
        if(friends == null || friends.isEmpty())
        {
            try
            {
                friends = platform.fetchFriends("");
                // A null result is not cached, and an exception leaves friends holding whatever
                // the cache returned.
                if(friends != null)
                    activity.friendListCache.put(name, friends);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // Sorting is in place, so a list taken from or just put into friendListCache is left
        // sorted there too.
        if(friends != null)
            Collections.sort(friends, new FriendInitialComparator(activity));
        return friends;
    }

    final AtFriendActivity activity;
}
