/*
 * Fetches a location from ShareSessionManager in the background, then hides and stops the GPS
 * loading animation and stores the result, which may be null, in activity.location for ShareTask.
 * isLoading reports true from onPreExecute until onPostExecute.
 */
package com.ei.hdrphoto.share;

import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;

import com.ei.hdrphoto.share.location.ShareSessionManager;

final class LocationTask extends AsyncTask
{
	private boolean loading = false;
	private int maxAgeSeconds;

	public LocationTask(ShareV2Activity activity)
	{
		this.activity = activity;
		// Fixed at 0x15180 (86400) and passed to getLocation as maxAgeSeconds.
		maxAgeSeconds = 0x15180;
	}

	@Override
	protected final void onPreExecute()
	{
		loading = true;
		super.onPreExecute();
	}

	@Override
	protected final Object doInBackground(Object as[])
	{
		return ShareSessionManager.getInstance().getLocation(maxAgeSeconds);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Location location = (Location) result;
		super.onPostExecute(location);
		activity.gpsLoadingImage.setVisibility(View.INVISIBLE);
		((AnimationDrawable) activity.gpsLoadingImage.getDrawable()).stop();
		activity.location = location;
		loading = false;
	}

	public final boolean isLoading()
	{
		return loading;
	}

	final ShareV2Activity activity;
}
