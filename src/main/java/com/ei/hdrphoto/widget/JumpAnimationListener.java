package com.ei.hdrphoto.widget;

import android.view.animation.Animation;

import com.ei.engine.util.AnimationAdapter;

/**
 * When the jump to 1.3 ends, plays the return animation so the button shrinks back to 1.0.
 */
final class JumpAnimationListener extends AnimationAdapter {

    final JumpButton button;

    JumpAnimationListener(JumpButton button) {
        this.button = button;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Started from the jump's end, so the shrink follows the jump instead of overlapping it.
        button.startAnimation(button.returnAnimation);
    }
}
