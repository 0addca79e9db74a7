// Stand-in for the umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no package
// registry serves. It records sessions, events and crashes in the log instead of uploading them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "event " + eventId + " label " + label);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "session resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session pause " + context.getClass().getName());
	}

	/**
	 * Reports uncaught exceptions: they are logged, then handed to the handler that was in place.
	 */
	public static void onError(Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof CrashReporter) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(previous));
	}

	private static final class CrashReporter implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		CrashReporter(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			Log.e(TAG, "crash in " + thread.getName(), e);
			if (previous != null) {
				previous.uncaughtException(thread, e);
			}
		}
	}
}
