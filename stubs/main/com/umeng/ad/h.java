// Stand-in for a piece of the umeng ad SDK that no package registry serves: one of
// AdDetailActivity's listeners. The page's load progress moves the progress bar.
package com.umeng.ad;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class h extends WebChromeClient {
	final AdDetailActivity activity;

	h(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
	}
}
