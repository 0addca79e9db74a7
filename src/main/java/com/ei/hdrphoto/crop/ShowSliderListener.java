/*
 * When the slider fade-in ends, this shows the shift overlay and schedules its hiding, then sets
 * suppressSlider. Later fade-ins skip this while the flag stays set.
 */
package com.ei.hdrphoto.crop;

import android.view.View;
import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

final class ShowSliderListener extends AnimationAdapter {
    final ShiftFragment owner;

    ShowSliderListener(ShiftFragment owner) {
       this.owner = owner;
    }

    public final void onAnimationEnd(Animation animation) {
       if(!this.owner.suppressSlider) {
          this.owner.shiftView.setVisibility(View.VISIBLE);
          this.owner.suppressSlider = true;
          this.owner.shiftView.scheduleHide();
       }

    }
 }
