/*
 * When the slider panel's fade-out ends, this starts its fade-in again, so showSlider on a visible
 * panel makes it blink out and back.
 */
package com.ei.hdrphoto.crop;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class ReshowSliderListener extends AnimationAdapter {
    final ShiftFragment owner;

    ReshowSliderListener(ShiftFragment owner) {
       this.owner = owner;
    }

    public final void onAnimationEnd(Animation animation) {
       this.owner.sliderPanel.startAnimation(this.owner.slideInAnimation);
    }
 }
