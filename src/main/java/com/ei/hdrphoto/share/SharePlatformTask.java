/*
 * Posts the already uploaded photo with the given text and coordinates to one platform, chosen by
 * type, and records whether the platform reported success. ShareTask starts one per selected
 * platform and reads isSuccess and getType once the task has finished.
 */
package com.ei.hdrphoto.share;

import android.os.AsyncTask;
import com.ei.hdrphoto.R;

import com.ei.share.entity.AlbumPhotoInfo;
import com.ei.share.platform.SharePlatform;
import com.umeng.analytics.MobclickAgent;

final class SharePlatformTask extends AsyncTask
{
	private boolean success = false;
	private String text;
	private int type;
	private double latitude = 0.0D;
	private double longitude = 0.0D;

	public SharePlatformTask(ShareV2Activity activity, int type, String text,
			double latitude, double longitude)
	{
		this.activity = activity;
		this.type = type;
		this.text = text;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	protected final Object doInBackground(Object as[])
	{
		return uploadPhoto();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		AlbumPhotoInfo photoInfo = (AlbumPhotoInfo) result;
		super.onPostExecute(photoInfo);
		// success stays false when the post threw or returned null; AsyncTask sets FINISHED only
		// after onPostExecute returns, so a caller that waits for FINISHED sees the final value.
		if (photoInfo != null)
			success = photoInfo.isSuccess();
	}

	private AlbumPhotoInfo uploadPhoto()
	{
		SharePlatform platform = SharePlatform.getPlatform(activity, type);
		AlbumPhotoInfo photoInfo = null;
		try
		{
			// The analytics event carries the platform name and is logged before the post, so it
			// counts attempts.
			MobclickAgent.onEvent(activity, "share_platform_count", platform.getName());
			// Uses the file id and mini type from activity.uploadResult, which must be set before
			// this task runs.
			photoInfo = platform.sharePhoto(text, "", "", activity.getString(R.string.share_photo_title), "",
					latitude, longitude, activity.uploadResult.getFileid(),
					activity.uploadResult.getMinitype());
			// A reply flagging the token as invalid clears the platform's stored token.
			if (photoInfo != null && photoInfo.isTokenInvalid())
				platform.clearToken();
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
		return photoInfo;
	}

	public final boolean isSuccess()
	{
		return success;
	}

	public final int getType()
	{
		return type;
	}

	final ShareV2Activity activity;
}
