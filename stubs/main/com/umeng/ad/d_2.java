// Stand-in for a piece of the umeng ad SDK that no package registry serves: one of
// AdDetailActivity's listeners. The close button leaves the page.
package com.umeng.ad;

import android.view.View;

final class d_2 implements View.OnClickListener {
	final AdDetailActivity activity;

	d_2(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithAnimation();
	}
}
