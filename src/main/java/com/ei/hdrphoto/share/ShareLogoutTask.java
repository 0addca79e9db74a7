/*
 * Calls followOfficial on the platform for the given type on a background thread; any exception is
 * printed and dropped, and the task's result is always null. The activity is used only to look up
 * the platform.
 */
package com.ei.hdrphoto.share;

import android.os.AsyncTask;

import com.ei.share.platform.SharePlatform;

final class ShareLogoutTask extends AsyncTask
{
	private int type;

	public ShareLogoutTask(ShareAuthenticationActivity activity, int type)
	{
		this.activity = activity;
		this.type = type;
	}

    @Override
    protected final Object doInBackground(Object as[])
    {
        return logout();
    }

    private Void logout()
    {
    	SharePlatform platform =  SharePlatform.getPlatform(activity, type);
        try
        {
            platform.followOfficial();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    final ShareAuthenticationActivity activity;
}
