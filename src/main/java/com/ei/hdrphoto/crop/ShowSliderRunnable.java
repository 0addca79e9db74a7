/*
 * Posted by ShiftFragment.init with a 500 ms delay to run showSlider.
 */
package com.ei.hdrphoto.crop;

final class ShowSliderRunnable implements Runnable {
    final ShiftFragment owner;

    ShowSliderRunnable(ShiftFragment owner) {
       this.owner = owner;
    }

    public final void run() {
       this.owner.showSlider();
    }
 }
