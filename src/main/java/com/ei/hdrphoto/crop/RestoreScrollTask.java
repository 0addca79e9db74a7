/*
 * Polls every 10 ms on a background thread until the shift panel's scroller has a width. Then, on
 * the UI thread, it scrolls back to activity.focusScrollX, which setBusy saved.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;

import com.ei.engine.util.Utils;

final class RestoreScrollTask extends AsyncTask {
    final ShiftFragment owner;

    RestoreScrollTask(ShiftFragment owner) {
       this.owner = owner;
    }

    protected final Object doInBackground(Object[] params) {
       while(this.owner.scroller.getWidth() == 0) {
          Utils.sleep(10L);
       }

       return null;
    }

    protected final void onPostExecute(Object result) {
       this.owner.scroller.scrollTo(this.owner.activity.focusScrollX, 0);
    }
 }
