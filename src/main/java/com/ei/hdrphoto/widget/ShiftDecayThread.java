/*
 * Fades the shift centre marker on its own thread, lowering alpha by 3 every 10 ms and snapping to
 * 0 below 40, until alpha is 0 or autoHide is cleared. It then clears flag so ShiftHandler may
 * start another fade.
 */
package com.ei.hdrphoto.widget;

import com.ei.engine.util.Utils;

final class ShiftDecayThread extends Thread {

    final ShiftViewCenter center;

    ShiftDecayThread(ShiftViewCenter center) {
        this.center = center;
    }

    @Override
    public final void run() {
        while (center.autoHide && center.alpha > 0) {
            center.alpha -= 3;
            if (center.alpha < 40) {
                center.alpha = 0;
            }
            center.postInvalidate();
            Utils.sleep(10);
        }

        center.flag = false;
        center.autoHide = true;
    }

}
