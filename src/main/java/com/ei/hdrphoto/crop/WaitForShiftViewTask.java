/*
 * Polls every 10 ms on a background thread until the overlay has a width. Then, on the UI thread,
 * it selects preset 2 (strength 80), clicks the round button and clears activity.visible so this
 * default setup is not repeated.
 */
package com.ei.hdrphoto.crop;

import android.os.AsyncTask;

import com.ei.engine.util.Utils;

final class WaitForShiftViewTask extends AsyncTask {
    final ShiftFragment owner;

    WaitForShiftViewTask(ShiftFragment owner) {
       this.owner = owner;
    }

    protected final Object doInBackground(Object[] params) {
       while(this.owner.shiftView.getWidth() == 0) {
          Utils.sleep(10L);
       }

       return null;
    }

    protected final void onPostExecute(Object result) {
       this.owner.selectedIndex = 2;
       this.owner.roundButton.performClick();
       this.owner.activity.visible = false;
    }
 }
