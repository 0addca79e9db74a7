// Stand-in for a piece of the umeng ad SDK that no package registry serves: one of
// AdDetailActivity's listeners. When the exit slide ends, the activity finishes.
package com.umeng.ad;

import android.view.animation.Animation;

final class b_2 implements Animation.AnimationListener {
	final AdDetailActivity activity;

	b_2(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.finish();
	}
}
