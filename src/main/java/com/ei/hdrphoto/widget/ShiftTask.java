/*
 * Renders the shift effect off the main thread. It waits until the main activity's edited flag
 * clears, marks the picture unsaved, and passes the scaled parameters to the shift filter. The
 * filter runs over the whole image when shiftAll is set, or the destination image otherwise.
 * Changed edit parameters are reapplied on top and the filter's bitmap is refreshed from the same
 * image.
 */
package com.ei.hdrphoto.widget;

import com.ei.engine.image.EditFilter;
import com.ei.engine.image.ShiftParam;
import com.ei.engine.util.LogUtil;
import com.ei.engine.util.Utils;
import com.ei.hdrphoto.App;

final class ShiftTask implements Runnable {

    final ShiftViewCenter center;

    ShiftTask(ShiftViewCenter center) {
        this.center = center;
    }

    @Override
    public final void run() {
        // Without bounds no message is sent, so threadRunning must be released here directly.
        if (center.bounds == null) {
            center.threadRunning = false;
            return;
        }
        // Polls every 10 ms with no timeout until the handler's message 1 clears edited.
        while (center.fragment.getMainActivity().edited) {
            Utils.sleep(10);
        }

        App.pictureInfo.setIsSaved(false);
        try {
            LogUtil.debug(ShiftViewCenter.TAG,
                    "##############Start shiftTask##############" + this);
            ShiftParam shiftParam = center.getScaledParam();
            center.shiftFilter.setParam(shiftParam);

            if (shiftParam.shiftAll) {
                center.shiftFilter.doFilter(false, true);
            } else {
                center.shiftFilter.doFilter(false);
            }

            // The edit filter reads a clone and writes back into src, so the edited pixels land in
            // the image the bitmap is updated from. The clone is released afterwards.
            if (center.fragment.getMainActivity().editParam.hasChanged()) {
                int src = 0;
                if (shiftParam.shiftAll) {
                    src = center.shiftFilter.getAllIplImage();
                } else {
                    src = center.shiftFilter.getDstIplImage();
                }
                int temp = Utils.cloneIplImage(src);
                EditFilter.filter(temp, src, center.fragment.getMainActivity().editParam.clone());
                Utils.releaseIplImage(temp);
            }

            if (shiftParam.shiftAll) {
                center.shiftFilter.updateBitmapFromAll();
            } else {
                center.shiftFilter.updateBitmapFromDst();
            }

            LogUtil.debug(ShiftViewCenter.TAG,
                    "############Completed shiftTask############" + this);

            // Also sent on exception, so threadRunning is released and the tool button is
            // enabled again.
            center.handler.sendEmptyMessage(1);
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
            // Posting message 1 here too means a failed render still clears threadRunning and
            // unlocks the tool button.
            center.handler.sendEmptyMessage(1);
        }

    }

}
