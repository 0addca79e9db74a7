/*
 * A Handler bound to a PictureView. On message 1 it calls the view's click listener, if set, with
 * the view itself, and it ignores other messages.
 */
package com.ei.hdrphoto.widget;

import android.os.Handler;
import android.os.Message;

final class PictureHandler extends Handler {
    final PictureView owner;

    PictureHandler(PictureView owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (this.owner.clickListener != null) {
                    this.owner.clickListener.onClick(this.owner);
                }
                break;
            default:
                break;
        }
    }
}
