// Stand-in for a piece of the umeng ad SDK that no package registry serves: one of
// AdDetailActivity's listeners (the SDK's obfuscated AdDetailActivity$a). While a page loads the
// progress bar shows; on each page the arrows follow the history.
package com.umeng.ad;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdDetailActivity$a extends WebViewClient {
	final AdDetailActivity activity;

	AdDetailActivity$a(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.updateNavigationButtons();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.progressBar.setVisibility(View.GONE);
		activity.updateNavigationButtons();
	}
}
