package com.ei.hdrphoto.widget;

final class PictureDelayThread extends Thread {
    final PictureView owner;

    PictureDelayThread(PictureView onTouch) {
        this.owner = onTouch;
    }

    @Override
    public final void run() {
        try {
            // Waits 350 ms; if no second tap arrived by then, the double-tap state is reset and the
            // tap counts as a single click.
            PictureDelayThread.sleep(350l);
            if (!this.owner.canDoubleClick) {
                PictureView.resetDoubleClick(this.owner);
                PictureView.performSingleClick(this.owner);
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
