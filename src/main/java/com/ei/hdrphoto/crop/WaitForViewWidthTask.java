/*
 * Waits in the background, checking every 10 ms, until the given button has been laid out with a
 * width. Then, on the UI thread, it has the listener's panel animate its slider to that button.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;
import android.view.View;

import com.ei.engine.util.Utils;

final class WaitForViewWidthTask extends AsyncTask {
    final FxClassClickListener panel;
    private final View btn;

    WaitForViewWidthTask(FxClassClickListener panel, View btn) {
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
