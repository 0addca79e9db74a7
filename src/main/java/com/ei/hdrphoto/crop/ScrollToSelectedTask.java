/*
 * Puts off a highlight slide until layout: the background step polls every 10 ms until the panel's
 * highlight image has a nonzero width. Then, on the UI thread, it restores the strip's scroll to
 * activity.fxScrollX and slides the highlight to the view.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;
import android.view.View;

import com.ei.engine.util.Utils;

final class ScrollToSelectedTask extends AsyncTask<Void, Void, Void> {
  final ThumbnailStripPanel panel;
  private final View view;

  ScrollToSelectedTask(ThumbnailStripPanel panel, final View view) {
    this.panel = panel;
    this.view = view;
  }

  @Override
  protected Void doInBackground(Void... params) {
    while (panel.previewImage.getWidth() == 0) {
      Utils.sleep(10);
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    panel.scrollView.scrollTo(panel.activity.fxScrollX, 0);
    panel.slideToView(view);
  }

}
