/*
 * Fetches the platform's login URL on a background thread while a cancelable progress dialog is
 * up, then loads it into the activity's WebView; a null or empty result ends the activity with
 * code 24 instead.
 */
package com.ei.hdrphoto.share;

import android.os.AsyncTask;
import android.text.TextUtils;

final class AuthUrlTask extends AsyncTask
{

	AuthUrlTask(ShareAuthenticationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		activity.progressDialog.showCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object as[])
	{
		return fetchAuthUrl();
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		String loginUrl = (String)obj;
		activity.progressDialog.dismiss();
		super.onPostExecute(loginUrl);
		if(isCancelled())
			return;
		if(TextUtils.isEmpty(loginUrl))
			activity.finishWithCode(24);
		else{
			activity.webView.loadUrl(loginUrl);
		}
	}

	/**
	 * Any exception from getLoginUrl is printed and swallowed, leaving null, which onPostExecute
	 * handles the same way as an empty URL.
	 */
	private String fetchAuthUrl()
	{
		String loginUrl = null;
		try
		{
			loginUrl = activity.platform.getLoginUrl();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return loginUrl;
	}

	final ShareAuthenticationActivity activity;
}
