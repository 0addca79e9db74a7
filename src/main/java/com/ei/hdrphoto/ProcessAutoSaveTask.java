/*
 * Saves the current picture in the background, applying only its rotation and none of the edits.
 * onPreExecute marks the activity as saving and builds a share thumbnail. doInBackground copies a
 * picture from outside the app album into it, waits for capture or HDR work, builds the rotated
 * saveCacheId image and writes the share image. onPostExecute clears saving, sets sharing and
 * shows the result, while onCancelled balances the pending count in ShareV2Activity and closes the
 * dialog.
 */
package com.ei.hdrphoto;

import android.os.AsyncTask;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.picture.camera.HDRPreviewActivity;
import com.ei.hdrphoto.picture.camera.capture.CameraCapture;
import com.ei.hdrphoto.share.ShareV2Activity;
import com.ei.hdrphoto.widget.LoadingDialog;

import java.io.File;

final class ProcessAutoSaveTask extends AsyncTask {
	LoadingDialog progressDialog;
	/**
	 * Set through setCleanupRequested; when true, cleanMaps releases the activity's native images
	 * once the work ends.
	 */
	private boolean cleanupRequested;
	/**
	 * True when the picture path does not contain App.albumPath, so the file is copied into the
	 * album first; it is also false when that check throws.
	 */
	private boolean fromOtherAlbum;
	final MainActivity activity;
	private String sharePath;
	private boolean silent;
	private boolean started;

	@Override
	protected final Object doInBackground(Object... result) {
		started = true;
		return buildSharePath();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Only a TRUE result marks the picture saved and shows the toast; null from cancellation
		// or failure leaves it unsaved.
		if (Boolean.TRUE.equals(result)) {
			App.pictureInfo.setIsSaved(true);
		}
		MainActivity.sharing = true;
		activity.saving = false;
		if (!silent && progressDialog != null) {
			this.progressDialog.dismiss();
		}
		if (!silent && Boolean.TRUE.equals(result)) {
			activity.showToast(new StringBuilder(String.valueOf(activity.getString(R.string.saved_to)))
					.append(sharePath).toString());
		}
	}

	public ProcessAutoSaveTask(MainActivity activity, boolean silent) {
		super();
		this.activity = activity;
		this.silent = silent;
		try {
			fromOtherAlbum = !App.pictureInfo.getPath().contains(App.albumPath);
		} catch (Exception e) {
			fromOtherAlbum = false;
		}
	}

	public final void setCleanupRequested() {
		cleanupRequested = true;
	}

	private void cleanMaps() {
		LogUtil.debug(MainActivity.TAG, "ProcessAutoSaveTask cleanMaps:" + cleanupRequested);
		if (cleanupRequested) {
			activity.releaseIplImages();
		}
	}

	@Override
	protected final void onPreExecute() {
		MainActivity.sharing = false;
		activity.saving = true;
		App.pictureInfo.setShareTumbnail(activity.buildShareThumbnail());
		if (!silent) {
			progressDialog = new LoadingDialog(activity);
			progressDialog.setMessageRes(R.string.saving);
			progressDialog.show();
		}
	}

	private Boolean buildSharePath() {
		try {
			if (fromOtherAlbum) {
				LogUtil.debug(MainActivity.TAG, "This picture come from other album..>>>>>>>");
				// The copy's name is the save prefix plus the current time in milliseconds plus
				// .jpg, placed under App.albumPath.
				String fileName = new StringBuilder(String.valueOf(activity.getString(R.string.save_file_prefix)))
						.append(System.currentTimeMillis()).append(".jpg").toString();
				sharePath = (new StringBuilder(String.valueOf(App.albumPath))).append(File.separator).append(fileName)
						.toString();
				Utils.copyFile(App.pictureInfo.getPath(), sharePath);
				activity.addToCollection(new String[] { sharePath });
				LogUtil.debug(MainActivity.TAG, "Completed copy file to:" + sharePath + "<<<<<<<<");
			} else {
				sharePath = App.pictureInfo.getPath();
			}
			LogUtil.debug(MainActivity.TAG, "Begin build share path .just>>>>>>>>>>>>>>");
			// Wait until the pending HDR merge or capture save has finished
			if (App.pictureInfo.isHdr()) {
				while (HDRPreviewActivity.rotationDegrees != 0) {
					Utils.sleep(10L);
				}
			} else if (!App.pictureInfo.isFromAlbum()) {
				while (!CameraCapture.cropped) {
					Utils.sleep(10L);
				}
			}
			// Cancellation is checked only after the wait, so a cancelled task still waits for
			// capture or merge work to end.
			if (isCancelled()) {
				cleanMaps();
				return null;
			}
			if (activity.saveCacheId == 0) {
				activity.saveCacheId = (Utils.createIplImageByPath(App.pictureInfo.getPath()));
				// For non-negative values this brings the orientation into 0..359, for example 450
				// gives 90. It goes first in rotateSteps so it runs before the user's rotations.
				final int orientation = App.pictureInfo.getOrientation() % 360;
				LogUtil.debug(MainActivity.TAG, "App.pictureInfo orientation:" + orientation);
				activity.rotateSteps.add(0, orientation);
				final int resultId = activity.applyRotateSteps(activity.saveCacheId);
				// Unlike SavePictureTask, the rotation is applied to the cached base itself; when
				// it returns a new handle, the unrotated one is released.
				if (resultId != activity.saveCacheId) {
					Utils.releaseIplImage(activity.saveCacheId);
					activity.saveCacheId = resultId;
				}
			}
			MainActivity.saveShareImage(activity.saveCacheId, App.pictureInfo.getPath());
			LogUtil.debug(MainActivity.TAG, "Begin build share path .just<<<<<<<<<<<<<<");
		} catch (Exception e) {
			// Any failure yields null, so onPostExecute treats the save as failed.
			return null;
		} finally {
			// Runs on every exit once the task has started, so each started task lowers the
			// pending count once.
			cleanMaps();
			ShareV2Activity.decrementPending();
		}
		return Boolean.TRUE;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		// A task cancelled before it started never reaches the decrement in buildSharePath.
		if (!started) {
			ShareV2Activity.decrementPending();
		}
		if (!silent && progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
