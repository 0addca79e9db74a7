package com.ei.hdrphoto.share;

import android.os.AsyncTask;

import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.picture.entity.PictureInfo;
import com.ei.share.entity.BaseResult;
import com.ei.share.entity.UploadPhotoResult;
import com.ei.share.platform.SharePlatform;

/**
 * Waits until the pending saves of the share picture are done, then frees back/home and uploads
 * the share copy. uploadResult is always set at the end, to a failed result when the upload gave
 * nothing, so ShareTask never waits for ever.
 */
final class LoadPlatformsTask extends AsyncTask
{
	LoadPlatformsTask(ShareV2Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * May run on a background thread (ShareTask starts a retry from there), so it touches no view.
	 */
	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		activity.uploadResult = null;
	}

	@Override
	protected final Object doInBackground(Object as[])
	{
		// wait for the save of the share picture
		while (ShareV2Activity.pendingRequests > 0 && !isCancelled())
			Utils.sleep(10L);
		// Published once, before the upload starts, so back and home are enabled without waiting
		// for the upload.
		publishProgress();

		UploadPhotoResult result = null;
		PictureInfo pictureInfo = App.pictureInfo;
		try
		{
			// Without picture info nothing is uploaded, and the result below becomes a failed one.
			if (pictureInfo != null)
				result = SharePlatform.getPlatform(activity, SharePlatform.PLATFORM_IDS[0]).uploadPhoto(pictureInfo.getSharePath());
		} catch (Exception e)
		{
			// A thrown upload is turned into the same failed result as an empty one.
			e.printStackTrace();
		}
		if (result == null)
		{
			result = new UploadPhotoResult();
			result.setResult(BaseResult.RESULT_FAILED);
		}
		return result;
	}

	/**
	 * The picture is saved: the screen may be left, and the tip says so.
	 */
	@Override
	protected final void onProgressUpdate(Object values[])
	{
		activity.backButton.setEnabled(true);
		activity.homeButton.setEnabled(true);
		activity.tipImage.setImageResource(R.drawable.share_picture_saved);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		activity.uploadResult = (UploadPhotoResult) result;
	}

	final ShareV2Activity activity;
}
