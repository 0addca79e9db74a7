/*
 * Handles two main-thread messages for a ShiftViewCenter. Message 1, posted by ShiftTask on
 * success or failure, copies the shift parameters to the main activity and applies them. It then
 * clears threadRunning, re-enables a locked tool button and runs any redraw queued during the
 * render. Message 100 starts the marker fade, and a new ShiftDecayThread is started only while
 * flag is clear.
 */
package com.ei.hdrphoto.widget;

import android.os.Handler;
import android.os.Message;

final class ShiftHandler extends Handler {

    final ShiftViewCenter center;

    ShiftHandler(ShiftViewCenter center) {
        this.center = center;
    }

    @Override
    public final void handleMessage(Message msg) {
        // shift filter finished: refresh the image and re-enable the tool button
        if (msg.what == 1) {
            // Clearing edited releases ShiftTask's wait loop for the next render.
            center.fragment.getMainActivity().edited = false;
            center.shiftParam.copyTo(center.fragment.getMainActivity().shiftParam);
            center.fragment.applyShift();

            center.threadRunning = false;

            if (center.fragment.locked) {
                center.fragment.buttons[center.fragment.selectedIndex].setEnabled(true);
                center.fragment.buttons[center.fragment.selectedIndex].setSelected(true);
            }
            center.fragment.locked = false;

            if (center.pendingRedraw) {
                center.pendingRedraw = false;
                center.requestDraw();
            }
        } else if (msg.what == 100) {
            // start fading out the center marker
            if (center.enabled) {
                center.autoHide = true;
                center.enabled = false;
            }
            if (!center.flag && center.autoHide) {
                center.flag = true;
                new ShiftDecayThread(center).start();
            }
        }
    }

}
