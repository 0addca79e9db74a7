/*
 * Runs the crop panel's filters off the UI thread behind a loading dialog, then rebuilds the
 * activity's two bitmaps from native images. Back on the UI thread it refreshes the picture and
 * starts the panel's zoom-in animation. Before replacing the activity's bitmaps, the background
 * step keeps copies of them in the panel.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.LoadingDialog;

final class CropFilterTask extends AsyncTask
{
	final CropPanel owner;
	private LoadingDialog progressDialog;

	CropFilterTask(CropPanel owner) {
		this.owner = owner;
	}

	protected final void onPreExecute() {
		this.progressDialog = new LoadingDialog(this.owner.activity);
		this.progressDialog.setMessageRes(R.string.processing_filter_message);
		this.progressDialog.show();
	}

	protected final Object doInBackground(Object[] args) {
		return prepareCropResult();
	}

	protected final void onPostExecute(Object object) {
		this.progressDialog.dismiss();

		this.owner.activity.refreshPicture();
		this.owner.startZoomInAnimation();
	}

	/**
	 * Exceptions are only printed and null is returned, so onPostExecute still runs and dismisses
	 * the dialog even after a failure.
	 */
	private Void prepareCropResult() {
		try {
			Utils.markTime("Crop doFilter");
			this.owner.applyFilters();
			Utils.markTime("Crop doFilter");

			// The copies are mutable (second argument true), and the panel keeps them after the
			// activity's fields are reassigned below.
			this.owner.fullBitmap = this.owner.activity.thumbnail.copy(this.owner.activity.thumbnail.getConfig(), true);
			this.owner.thumbBitmap = this.owner.activity.editedBitmap.copy(this.owner.activity.editedBitmap.getConfig(), true);
			// Wait until both native images are available
			while ((this.owner.activity.sourceImageId == 0) || (this.owner.activity.thumbnailImageId == 0)) {
				// Polls every 10 ms with no timeout, so the task stays here until both ids are
				// non-zero.
				Utils.sleep(10L);
			}

			this.owner.activity.thumbnail = Utils.getBitmapFromIplImage(this.owner.activity.thumbnailImageId);
			LogUtil.debug(CropPanel.TAG, new StringBuilder().append("main.originalImage:").append(this.owner.activity.sourceImageId).append(",main.originalDstImage:").append(this.owner.activity.thumbnailImageId).toString());
			this.owner.activity.editedBitmap = Utils.getBitmapFromIplImage(this.owner.activity.sourceImageId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
