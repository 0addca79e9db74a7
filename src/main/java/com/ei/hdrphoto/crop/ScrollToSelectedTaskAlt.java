/*
 * Same wait for FrameMenu: the background step polls every 10 ms until the menu's indicator has a
 * nonzero width. Then, on the UI thread, it scrolls the scroller to activity.borderScrollX and
 * passes the menu and view to FrameMenu.access$900.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;
import android.view.View;

import com.ei.engine.util.Utils;

final class ScrollToSelectedTaskAlt extends AsyncTask<Void, Void, Void> {
  final FrameMenu panel;
  private final View view;

  ScrollToSelectedTaskAlt(FrameMenu panel, final View view) {
    this.panel = panel;
    this.view = view;
  }

  @Override
  protected Void doInBackground(Void... params) {
    while (panel.indicator.getWidth() == 0) {
      Utils.sleep(10);
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    panel.scroller.scrollTo(panel.activity.borderScrollX, 0);
    FrameMenu.access$900(panel, view);
  }

}
