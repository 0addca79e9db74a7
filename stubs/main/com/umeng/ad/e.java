// Stand-in for a piece of the umeng ad SDK that no package registry serves: one of
// AdDetailActivity's listeners. The refresh button reloads the page.
package com.umeng.ad;

import android.view.View;

final class e implements View.OnClickListener {
	final AdDetailActivity activity;

	e(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.reload();
	}
}
