/*
 * Delays handing a bitmap to a PictureView until layout gives the view a nonzero width. The
 * background step polls getWidth every 5 ms, then onPostExecute passes the bitmap to
 * PictureView.applyBitmap on the main thread.
 */
package com.ei.hdrphoto.widget;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;

final class ViewReadyTask extends AsyncTask<Void, Void, Void> {

    final PictureView view;

    private final Bitmap bitmap;

    ViewReadyTask(PictureView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        return waitForWidth();
    }

    @Override
    protected final void onPostExecute(Void result) {
        LogUtil.debug(PictureView.TAG, "onPostExecute");
        PictureView.applyBitmap(view, bitmap);
    }

    /**
     * Make sure the view is laid out before setting the bitmap.
     */
    private synchronized Void waitForWidth() {
        // There is no timeout; if the width stays 0, onPostExecute never runs.
        while (view.getWidth() == 0) {
            Utils.sleep(5);
        }
        return null;
    }
}
