/*
 * Drives the login WebView: it logs page events and errors, loads ordinary http links inside the
 * same WebView, and watches for the platform's callback URL. When a finished page's URL starts
 * with that callback URL, it runs a script that passes the page's body text to a JavaScript object
 * named callback.
 */
package com.ei.hdrphoto.share;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ei.engine.util.LogUtil;

public final class AuthWebViewClient extends WebViewClient
{
	final ShareAuthenticationActivity activity;

	public AuthWebViewClient(ShareAuthenticationActivity authactivity)
	{
		activity = authactivity;
	}

	@Override
	public final void onReceivedError(WebView webview, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(webview, errorCode, description, failingUrl);
		LogUtil.debug(ShareAuthenticationActivity.TAG,
				(new StringBuilder("onReceivedError  url = ")).append(
						failingUrl).append(" ;errorCode = ").append(errorCode)
						.append(" ;description= ").append(description)
						.toString());
	}

	@Override
	public final void onPageFinished(WebView webview, String s)
	{
		super.onPageFinished(webview, s);
		LogUtil.debug(ShareAuthenticationActivity.TAG,
				(new StringBuilder("onPageFinished  url = ")).append(s).toString());
		// flag is true only for a non-empty URL that begins with the callback URL; a null or empty
		// URL skips the prefix test.
		boolean flag;
		if(TextUtils.isEmpty(s))
			flag = false;
		else
			flag = s.startsWith(activity.platform.getCallbackUrl());
		// the callback page carries the result; hand its text to the page's JS bridge
		if(flag)
			activity.webView.loadUrl("javascript:callback.onCodeResult(document.body.innerText);");
	}

	@Override
	public final void onReceivedSslError(WebView webview,
			SslErrorHandler sslerrorhandler, SslError sslerror)
	{
		// Only logs; the superclass call keeps the default WebViewClient handling, which cancels
		// the load on an SSL error.
		LogUtil.debug(ShareAuthenticationActivity.TAG,
				(new StringBuilder("onReceivedSslError")).toString());
		super.onReceivedSslError(webview, sslerrorhandler, sslerror);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String s)
	{
		LogUtil.debug(ShareAuthenticationActivity.TAG,
				(new StringBuilder("shouldOverrideUrlLoading url = ")).append(
						s).toString());
		// A non-empty URL starting with "http" (which also covers "https") and not pointing at the
		// callback URL is loaded explicitly into this WebView; every path returns false, so the
		// WebView also carries on with the navigation itself.
		if(!TextUtils.isEmpty(s) && (s.startsWith("http") || s.startsWith("https")) && !s.startsWith(activity.platform.getCallbackUrl()))
			webview.loadUrl(s);
		return false;
	}

	@Override
	public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
	{
		super.onPageStarted(webview, s, bitmap);
		LogUtil.debug(ShareAuthenticationActivity.TAG,
				(new StringBuilder("onPageStarted url = ")).append(s)
						.toString());
	}
}
