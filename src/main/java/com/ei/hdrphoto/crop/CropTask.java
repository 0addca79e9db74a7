/*
 * Crops the full-resolution native image off the UI thread. It loads the image, applies the
 * picture's orientation and the stored rotation steps, and cuts out the crop region. From the
 * result it builds an unfiltered and a filtered preview bitmap. onPostExecute always resets focus
 * and shift state. On success it hides the crop view, animates the preview, hands the cropped
 * native image to the save cache and marks the picture unsaved. A false result only shows a toast.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationSet;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.FxFilter;
import com.ei.engine.image.OnceFilter;
import com.ei.engine.image.ShiftParam;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

final class CropTask extends AsyncTask
{
	final CropPanel owner;
	private LoadingDialog progressDialog;

	CropTask(CropPanel owner) {
		this.owner = owner;
	}

	protected final void onPreExecute() {
		this.progressDialog = new LoadingDialog(this.owner.activity);
		this.progressDialog.setMessageRes(R.string.processing_crop_message);
		this.progressDialog.show();
	}

	final protected void onProgressUpdate(Object[] values) {
	}

	protected final Object doInBackground(Object[] args) {
		LogUtil.debug(CropPanel.TAG, "Begin Crop image >>>>>>>>>>>>>:" + this.owner.originalImage);
		publishProgress(new Integer[] { Integer.valueOf(10) });
		this.owner.loadOriginalImage();
		// A failed crop rectangle returns false before any rotation or crop, so
		// owner.originalImage is left as loaded.
		if (!this.owner.computeCropRect())
			return Boolean.valueOf(false);
		// The orientation, reduced modulo 360, goes in at index 0 so it is applied before the
		// stored steps. Copying the list leaves the activity's own list unchanged.
		List rotates = new ArrayList(this.owner.activity.originalRotateSteps);
		int rotate = App.pictureInfo.getOrientation() % 360;
		LogUtil.debug(CropPanel.TAG, "App.pictureInfo orientation:" + rotate);
		rotates.add(0, Integer.valueOf(rotate));
		int originalImage = App.applyRotationAndFlip(rotates, this.owner.originalImage);
		// Native images are released by id. The old one is freed only when a different id came
		// back, because an equal id means the same image is still in use. The crop step below
		// follows the same rule.
		if (originalImage != this.owner.originalImage)
			Utils.releaseIplImage(this.owner.originalImage);
		this.owner.originalImage = originalImage;
		int cropImage = Utils.cropImage(this.owner.originalImage, this.owner.cropRegion.left, this.owner.cropRegion.top, this.owner.cropRegion.right, this.owner.cropRegion.bottom);
		publishProgress(new Integer[] { Integer.valueOf(20) });

		if (this.owner.originalImage != cropImage)
			Utils.releaseIplImage(this.owner.originalImage);
		this.owner.originalImage = cropImage;
		publishProgress(new Integer[] { Integer.valueOf(60) });
		publishProgress(new Integer[] { Integer.valueOf(100) });
		LogUtil.debug(CropPanel.TAG, "Begin Crop image <<<<<<<<<<<<<:" + this.owner.originalImage);
		int max = Math.max(App.contentHeight, App.screenWidth);
		int srcImage;
		// Example: with contentHeight 1280 and screenWidth 720 the limit is 921600. A region whose
		// right times bottom is 800*600 = 480000 is cloned as is. A larger region is resized with
		// 1280 for both size arguments.
		if (this.owner.cropRegion.right * this.owner.cropRegion.bottom < App.contentHeight * App.screenWidth)
			srcImage = Utils.cloneIplImage(this.owner.originalImage);
		else {
			srcImage = Utils.resizeIplImage(this.owner.originalImage, max, max, -1);
		}
		// Each filter below reads a temporary clone of dstImage and writes into dstImage. The
		// filters therefore stack in the order once, fx, edit, while srcImage stays unfiltered.
		int dstImage = Utils.cloneIplImage(srcImage);
		int temp;
		if (this.owner.activity.onceParam != 0) {
			temp = Utils.cloneIplImage(dstImage);
			OnceFilter.filter(temp, dstImage, this.owner.activity.onceParam);
			Utils.releaseIplImage(temp);
		}

		if (this.owner.activity.fxParam.hasChanged()) {
			temp = Utils.cloneIplImage(dstImage);
			FxFilter.filter(temp, dstImage, this.owner.activity.fxParam.clone(), false);
			Utils.releaseIplImage(temp);
		}

		if (this.owner.activity.editParam.hasChanged()) {
			temp = Utils.cloneIplImage(dstImage);
			EditFilter.filter(temp, dstImage, this.owner.activity.editParam.clone());
			Utils.releaseIplImage(temp);
		}

		// editedBitmap gets the unfiltered image and thumbnail gets the filtered one. Both native
		// copies are released once converted, while owner.originalImage is kept for the save
		// cache.
		this.owner.activity.editedBitmap = Utils.getBitmapFromIplImage(srcImage);
		Utils.releaseIplImage(srcImage);
		this.owner.activity.thumbnail = Utils.getBitmapFromIplImage(dstImage);
		Utils.releaseIplImage(dstImage);
		return Boolean.valueOf(true);
	}

	protected final void onPostExecute(Object result) {
		Boolean ret = (Boolean)result;
		this.owner.activity.visible = true;
		this.owner.activity.focusScrollX = 0;
		this.owner.activity.focusState = -1;
		this.owner.activity.shiftParam = new ShiftParam();
		this.owner.activity.shiftBounds = null;

		this.owner.activity.clearTextImage();

		this.progressDialog.dismiss();

		if (!ret.booleanValue())
			this.owner.showCropToast();
		else {
			this.owner.cropView.setVisibility(View.INVISIBLE);
			this.owner.activity.refreshPicture();
			this.owner.cropView.setVisibility(View.INVISIBLE);
			AnimationSet zoomOutAnimation = this.owner.buildZoomOutAnimation();
			this.owner.previewImage.startAnimation(zoomOutAnimation);

			this.owner.activity.setSaveCache(this.owner.originalImage);
			this.owner.fullBitmap = null;
			this.owner.thumbBitmap = null;

			this.owner.activity.triggerDefaultClick();
			this.owner.activity.rotateSteps.clear();

			App.pictureInfo.setIsSaved(false);

			this.owner.activity.setBorderIndex(this.owner.activity.borderIndex);
		}
	}
}
