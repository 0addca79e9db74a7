/*
 * Polls every 10 ms on a background thread until the given button has a width. Then, on the UI
 * thread, it asks the listener's panel to slide its indicator to that button, whose position is
 * known only after layout.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;
import android.view.View;

import com.ei.engine.util.Utils;

final class WaitForViewLayoutTask extends AsyncTask {
    final FxClassClickListener panel;
    private final View btn;

    WaitForViewLayoutTask(FxClassClickListener panel, View btn) {
       this.panel = panel;
       this.btn = btn;
    }

    protected final Object doInBackground(Object ... params) {
       while(this.btn.getWidth() == 0) {
          Utils.sleep(10L);
       }

       return null;
    }

    protected final void onPostExecute(Object params) {
       this.panel.panel.animateSlider(this.btn);
    }
 }
