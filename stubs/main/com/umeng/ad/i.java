// Stand-in for a piece of the umeng ad SDK that no package registry serves: one of
// AdDetailActivity's listeners. A download link is handed to the app that views it.
package com.umeng.ad;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class i implements DownloadListener {
	final AdDetailActivity activity;

	i(AdDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
