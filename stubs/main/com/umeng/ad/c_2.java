// Stand-in for a piece of the umeng ad SDK that no package registry serves: one of
// AdDetailActivity's listeners. Touches on the progress bar stop there.
package com.umeng.ad;

import android.view.MotionEvent;
import android.view.View;

final class c_2 implements View.OnTouchListener {
	final AdDetailActivity activity;

	c_2(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
