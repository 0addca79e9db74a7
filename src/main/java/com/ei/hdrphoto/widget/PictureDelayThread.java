package com.ei.hdrphoto.widget;

final class PictureDelayThread extends Thread {
    final PictureView owner;

    PictureDelayThread(PictureView onTouch) {
        this.owner = onTouch;
    }

    @Override
    public final void run() {
        try {
            // Waits 350 ms; if no double click arrived by then, the gesture state is reset.
            PictureDelayThread.sleep(350l);
            if (!this.owner.canDoubleClick) {
                this.owner.initGestureDetector();
                this.owner.resetState();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
