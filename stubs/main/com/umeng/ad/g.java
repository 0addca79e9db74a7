// Stand-in for a piece of the umeng ad SDK that no package registry serves: one of
// AdDetailActivity's listeners. The forward arrow goes forward in the page history.
package com.umeng.ad;

import android.view.View;

final class g implements View.OnClickListener {
	final AdDetailActivity activity;

	g(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.webView.canGoForward()) {
			activity.webView.goForward();
		}
	}
}
