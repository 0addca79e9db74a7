/*
 * Renders the edited picture into a new album file on a background thread, then follows up
 * according to saveMode. savePicture waits for capture or HDR work and loads activity.saveCacheId
 * from the picture path if it is not yet set. It then passes a clone through rotation, one-tap,
 * effect, shift, edit, frame and text stages, checking for cancellation between stages. Finally it
 * writes the album file and a share image. Handles replaced by a stage are released, while the
 * cached base is kept; sharing, saving and the pending count are shared with ProcessAutoSaveTask.
 */
package com.ei.hdrphoto;

import android.graphics.Point;
import android.os.AsyncTask;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.FxFilter;
import com.ei.engine.image.FxParam;
import com.ei.engine.image.OnceFilter;
import com.ei.engine.image.ShiftFilter;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.picture.album.PictureFileHelper;
import com.ei.hdrphoto.picture.camera.HDRPreviewActivity;
import com.ei.hdrphoto.picture.camera.capture.CameraCapture;
import com.ei.hdrphoto.share.ShareV2Activity;
import com.ei.hdrphoto.widget.LoadingDialog;
import com.ei.hdrphoto.widget.ShiftViewCenter;

import java.io.File;
import java.io.IOException;

final class SavePictureTask extends AsyncTask {
	LoadingDialog progressDialog;
	/**
	 * Native handle of the image being built; most stages replace it with a new handle and release
	 * the old one.
	 */
	int resultImage;
	private String savedPath;
	private boolean cleanupRequested;
	final MainActivity activity;
	private boolean silent;
	/**
	 * Picks the follow-up run in onPostExecute; values other than 2, 3 and 4 add none.
	 */
	private int saveMode;
	private boolean started;

	@Override
	protected final Object doInBackground(Object... result) {
		started = true;
		return savePicture();
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean n = true;
		LogUtil.debug(savedPath, "onSavePicture task onPostExecute...");
		// The saved toast appears even when silent is true; only the dialog depends on silent.
		if (Boolean.TRUE.equals(result)) {
			App.pictureInfo.setIsSaved(true);
			activity.showToast(new StringBuilder(String.valueOf(activity.getString(R.string.saved_to)))
					.append(savedPath).toString());
		}
		MainActivity.sharing = true;
		activity.saving = false;
		if (!silent && progressDialog != null) {
			progressDialog.dismiss();
		}
		// For saveMode 3 the flag n drops from true to false, so exitWithConfirm gets false, while
		// mode 2 keeps true.
		if (saveMode == 2 || saveMode == 3) {
			if (saveMode != 2) {
				n = false;
			}
			activity.exitWithConfirm(n);
		} else if (saveMode == 4) {
			activity.openAlbum();
		}
	}

	public final void setCleanupRequested() {
		cleanupRequested = true;
	}

	public SavePictureTask(MainActivity activity, boolean silent, int saveMode) {
		super();
		this.activity = activity;
		this.silent = silent;
		this.saveMode = saveMode;
	}

	private void cleanMaps() {
		LogUtil.debug(MainActivity.TAG, "SavePictureTask cleanMaps:" + cleanupRequested + ",this:" + this);
		if (cleanupRequested) {
			activity.releaseIplImages();
		}
	}

	private Boolean savePicture() {
		try {
			LogUtil.debug(MainActivity.TAG, "Capture.saveCompleted:" + CameraCapture.cropped + "|mergeCompleted:"
					+ HDRPreviewActivity.rotationDegrees + ",this:" + this);
			// Wait until the pending HDR merge or capture save has finished
			if (App.pictureInfo.isHdr()) {
				while (HDRPreviewActivity.rotationDegrees != 0) {
					Thread.sleep(10L);
				}
			} else if (!App.pictureInfo.isFromAlbum()) {
				while (!CameraCapture.cropped) {
					Thread.sleep(10L);
				}
			}
			LogUtil.debug(MainActivity.TAG, "Capture.saveCompleted:" + CameraCapture.cropped + ",isCancelled:" + isCancelled()
					+ ",this:" + this);
			if (isCancelled()) {
				cleanMaps();
				return null;
			}
			LogUtil.debug(savedPath, "saveCache>>>>>:" + this.activity.saveCacheId);
			// The base image is loaded and its orientation queued only while saveCacheId is zero;
			// later saves reuse the handle and the rotateSteps entry already there.
			if (this.activity.saveCacheId == 0) {
				activity.saveCacheId = (Utils.createIplImageByPath(App.pictureInfo.getPath()));
				final int orientation = App.pictureInfo.getOrientation() % 360;
				LogUtil.debug(MainActivity.TAG, "App.pictureInfo orientation:" + orientation);
				activity.rotateSteps.add(0, orientation);
			}
			// Stops with null when loading left the handle at zero.
			if (activity.saveCacheId == 0) {
				return null;
			}
			
			// Works on a clone, so the cached base stays unrotated and unfiltered for the next
			// save.
			this.resultImage = Utils.cloneIplImage(activity.saveCacheId);
			LogUtil.debug(savedPath, "saveCache<<<<<<:" + this.activity.saveCacheId);

			final int rotateResultImage = activity.applyRotateSteps(resultImage);
			if (resultImage != rotateResultImage) {
				Utils.releaseIplImage(resultImage);
				resultImage = rotateResultImage;
			}
			
			// Each cancellation check releases the current handle unless it is the shared base
			// image, then returns null.
			if (isCancelled()) {
				if (resultImage != activity.saveCacheId) {
					Utils.releaseIplImage(resultImage);
				}
				cleanMaps();
				return null;
			}
			
			if (activity.onceParam != 0) {
				final int onceCache = Utils.cloneIplImage(resultImage);
				// The filter is given resultImage and its clone, and then resultImage switches to
				// the clone after the old handle is released; the effect, edit and frame stages
				// follow the same pattern.
				OnceFilter.filter(resultImage, onceCache, activity.onceParam);
				if (resultImage != onceCache) {
					Utils.releaseIplImage(resultImage);
				}
				resultImage = onceCache;
			}
			
			if (isCancelled()) {
				if (resultImage != activity.saveCacheId) {
					Utils.releaseIplImage(resultImage);
				}
				cleanMaps();
				return null;
			}
			
			if (activity.fxParam.hasChanged()) {
				final int fxCache = Utils.cloneIplImage(resultImage);
				final FxParam fxClone = activity.fxParam.clone();
				// Clearing fxFrameName here, and setting fxId to -1 in the frame stage, splits one
				// FxParam into an effect pass now and a frame pass later.
				fxClone.fxFrameName = null;
				LogUtil.debug(MainActivity.TAG, "SavePictureTask: fxParam:" + fxClone.toString());
				FxFilter.filter(resultImage, fxCache, fxClone, false);
				if (resultImage != fxCache) {
					Utils.releaseIplImage(resultImage);
				}
				resultImage = fxCache;
			}
			
			if (isCancelled()) {
				if (resultImage != activity.saveCacheId) {
					Utils.releaseIplImage(resultImage);
				}
				cleanMaps();
				return null;
			}
			
			// Runs only when shift parameters changed and bounds exist; the parameters are scaled
			// with activity.shiftBounds, and resultImage keeps its handle.
			if (activity.shiftParam.hasChanged(true) && activity.shiftBounds != null) {
				final int shiftCache = ShiftFilter.doShiftStart(resultImage);
				ShiftFilter.filter(resultImage, ShiftViewCenter.scaleParam(activity.shiftParam, activity.shiftBounds), shiftCache);
				ShiftFilter.doShiftEnd(shiftCache);
			}
			
			if (isCancelled()) {
				if (resultImage != activity.saveCacheId) {
					Utils.releaseIplImage(resultImage);
				}
				cleanMaps();
				return null;
			}
			
			if (activity.editParam.hasChanged()) {
				final int editCache = Utils.cloneIplImage(resultImage);
				LogUtil.debug(MainActivity.TAG, "SavePictureTask: editParam:" + activity.editParam.toString());
				EditFilter.filter(resultImage, editCache, activity.editParam.clone());
				if (resultImage != editCache) {
					Utils.releaseIplImage(resultImage);
				}
				resultImage = editCache;
			}
			
			if (isCancelled()) {
				if (resultImage != activity.saveCacheId) {
					Utils.releaseIplImage(resultImage);
				}
				cleanMaps();
				return null;
			}
			
			if (activity.borderIndex != 0) {
				final int borderCache = Utils.cloneIplImage(resultImage);
				final FxParam frameParam = activity.fxParam.clone();
				// The frame uses a copy of fxParam with fxId -1 and the resource name for
				// borderIndex, so it goes on after the edit stage.
				frameParam.fxId = -1;
				frameParam.fxFrameName = App.getResourceName(activity.borderIndex);
				LogUtil.debug(MainActivity.TAG, "SavePictureTask: frameParam:" + frameParam.toString());
				FxFilter.filter(resultImage, borderCache, frameParam, false);
				if (resultImage != borderCache) {
					Utils.releaseIplImage(resultImage);
				}
				resultImage = borderCache;
			}
			
			if (isCancelled()) {
				if (resultImage != activity.saveCacheId) {
					Utils.releaseIplImage(resultImage);
				}
				cleanMaps();
				return null;
			}
			
			// Size is read after all image stages, so text positions are mapped to the final
			// pixels.
			final int picWidth = Utils.getIplImageWidth(resultImage);
			final int picHeight = Utils.getIplImageHeight(resultImage);
			
			if (activity.textImageView.getItemCount() > 0) {
				LogUtil.debug(MainActivity.TAG, "Begin add text....");
				
				// One point per text item, each mapped to picture pixel coordinates; for example,
				// two items give a two-element array.
				final Point[] textPoints = new Point[activity.textImageView.getItemCount()];
				for (int index = 0; index < activity.textImageView.getItemCount(); index++) {
					textPoints[index] = activity.textImageView.getItemPoint(index, picWidth, picHeight);
				}
				
				final int textCache = Utils.pasteImage(resultImage, textPoints, activity.textImageView);
				if (resultImage != textCache) {
					Utils.releaseIplImage(resultImage);
				}
				resultImage = textCache;
				
				LogUtil.debug(MainActivity.TAG, "Completed add text....");
			}
			
			final String photoName = PictureFileHelper.generateFileName("jpg");
			savedPath = new StringBuilder(String.valueOf(App.albumPath)).append(File.separator).append(photoName).toString();
			LogUtil.debug(MainActivity.TAG, "Saving photo to >>>>>>>>>>>>:" + savedPath);
			// A failed write throws, so the catch block releases the handle and returns null.
			if (!Utils.saveIplImage(resultImage, savedPath)) {
				throw new IOException("cannot write " + savedPath);
			}
			activity.addToCollection(new String[] { savedPath });
			LogUtil.debug(MainActivity.TAG, "Saving photo to <<<<<<<<<<<<:" + savedPath);
			// The share image is written from the same final handle before it is released.
			MainActivity.saveShareImage(resultImage, savedPath);
			
			if (resultImage != activity.saveCacheId) {
				Utils.releaseIplImage(resultImage);
			}
			
			return Boolean.TRUE;
			
		} catch (Exception e) {
			// resultImage holds the last stage's handle here and is released unless it is the
			// shared base.
			if (resultImage != activity.saveCacheId) {
				Utils.releaseIplImage(resultImage);
			}
			LogUtil.debug(MainActivity.TAG, "onSavePicture task error");
			e.printStackTrace();
			return null;
		} finally {
			// Runs after every started save, whether it succeeds or not, so the pending count in
			// ShareV2Activity drops once and any requested cleanup happens.
			cleanMaps();
			ShareV2Activity.decrementPending();
		}

	}

	@Override
	protected final void onPreExecute() {
		// Clears sharing and sets saving before the work starts; onPostExecute reverses both.
		MainActivity.sharing = false;
		activity.saving = true;
		App.pictureInfo.setShareTumbnail(activity.buildShareThumbnail());
		if (!silent) {
			progressDialog = new LoadingDialog(activity);
			progressDialog.setMessageRes(R.string.saving);
			progressDialog.show();
		}
	}

	@Override
	protected final void onCancelled() {
		LogUtil.debug(MainActivity.TAG, "SavePictureTask onCancelled:" + cleanupRequested);
		// A task cancelled before it started never reaches the decrement in savePicture.
		if (!started) {
			ShareV2Activity.decrementPending();
		}
		if (!silent && progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
