/*
 * Once the WebView's map page has finished loading, calls the page's initialize script function
 * with the stored latitude and longitude.
 */
package com.ei.hdrphoto.picture.album;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MapViewClient extends WebViewClient {

	double latitude;
	double longitude;
	
	public MapViewClient(PictureInfoAdapter pictureInfoAdapter, double left,
			double right) {
		latitude = left;
		longitude = right;
	}

	@Override
	public void onPageFinished(WebView webview, String url) {
		// The doubles are appended as Java formats them, giving for example
		// javascript:initialize(48.85,2.35).
		webview.loadUrl((new StringBuilder("javascript:initialize("))
				.append(latitude).append(",").append(longitude).append(")")
				.toString());
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
}
