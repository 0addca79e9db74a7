// Stand-in for the umeng feedback SDK (com.umeng.fb.UMFeedbackService), which no package registry
// serves. Feedback is written in the user's mail app; with no feedback server no reply arrives,
// so the reply notification is only logged.
package com.umeng.fb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class UMFeedbackService {

	private static final String TAG = "UMFeedbackService";

	/**
	 * How a developer's reply is announced from now on.
	 */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "new replies announced by " + type);
	}

	/**
	 * Opens a feedback message to write.
	 */
	public static void openUmengFeedbackSDK(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no app to write feedback with", e);
		}
	}
}
