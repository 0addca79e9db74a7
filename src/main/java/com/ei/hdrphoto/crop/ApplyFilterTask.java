/*
 * Background job that re-renders the picture after a one-tap level change, showing a loading
 * dialog while it runs. It waits until activity.edited is false, then applies the panel's
 * OnceFilter at panel.level. It then runs the fx, shift and edit filters in the same order as
 * OneTapPanel.process and writes the result back into the bitmap. On the UI thread it closes the
 * dialog and refreshes the picture.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.FxFilter;
import com.ei.engine.image.ShiftFilter;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.widget.LoadingDialog;
import com.ei.hdrphoto.widget.ShiftViewCenter;

class ApplyFilterTask extends AsyncTask {
	
	private final String TAG=ApplyFilterTask.class.getSimpleName();
	
	final OneTapPanel panel;
	
	private LoadingDialog progressDialog;

	ApplyFilterTask(OneTapPanel panel) {
		this.panel = panel;
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = new LoadingDialog(this.panel.activity);
		this.progressDialog.setMessageRes(R.string.loading);
		this.progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {
		LogUtil.debug(TAG, "type:" + panel.level);
		// Polls every 10 ms; the filters start only once edited turns false.
		while (this.panel.activity.edited) {
			Utils.sleep(10L);
		}
		// Level 0 calls changeDstToSrc instead of doFilter.
		if (this.panel.level == 0) {
			this.panel.filter.changeDstToSrc();
		} else {
			this.panel.filter.doFilter(this.panel.level, false);
		}
		int dstIpl = this.panel.filter.getDstIplImage();

		if (this.panel.activity.fxParam.hasChanged()) {
			// Each filter reads from a clone and writes into dstIpl; the clone is released right
			// after.
			int i = Utils.cloneIplImage(dstIpl);
			FxFilter.filter(i, dstIpl, this.panel.activity.fxParam.clone(), false);
			Utils.releaseIplImage(i);
		}
		if ((this.panel.activity.shiftParam.hasChanged(true)) && (this.panel.activity.shiftBounds != null)) {
			int i = ShiftFilter.doShiftStart(dstIpl);
			ShiftFilter.filter(dstIpl, ShiftViewCenter.scaleParam(this.panel.activity.shiftParam, this.panel.activity.shiftBounds), i);
			ShiftFilter.doShiftEnd(i);
		}

		if (this.panel.activity.editParam.hasChanged()) {
			int i = Utils.cloneIplImage(dstIpl);
			EditFilter.filter(i, dstIpl, this.panel.activity.editParam.clone());
			Utils.releaseIplImage(i);
		}

		this.panel.filter.updateBitmapFromDst();
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object obj) {
		this.progressDialog.dismiss();
		this.panel.activity.refreshPicture();
	}
}
