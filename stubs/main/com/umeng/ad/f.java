// Stand-in for a piece of the umeng ad SDK that no package registry serves: one of
// AdDetailActivity's listeners. The back arrow goes back in the page history.
package com.umeng.ad;

import android.view.View;

final class f implements View.OnClickListener {
	final AdDetailActivity activity;

	f(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.webView.canGoBack()) {
			activity.webView.goBack();
		}
	}
}
