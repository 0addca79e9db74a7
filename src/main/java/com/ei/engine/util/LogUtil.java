/*
 * Wraps android.util.Log so every call is gated by SHOW_LOG and most go under the tag EI.
 */
package com.ei.engine.util;

import android.util.Log;

public class LogUtil {
	private static final boolean SHOW_LOG = true;
	private static String TAG = "EI";
	
	public static void info(String msg) {
		if (SHOW_LOG) {
			Log.i(TAG, msg);
		}
	}

	public static void info(String msg, Throwable e) {
		if (SHOW_LOG) {
			Log.i(TAG, msg, e);
		}
	}

	public static void debug(String msg) {
		if (SHOW_LOG) {
			Log.d(TAG, msg);
		}
	}
	
	public static void debug(String tag, String msg) {
		if (SHOW_LOG) {
			Log.d(tag, msg);
		}
	}
	
	/**
	 * The argument named tag is logged as the message under EI, not used as a tag.
	 */
	public static void debug(String tag, Throwable e) {
		if (SHOW_LOG) {
			Log.d(TAG, tag, e);
		}
	}

	public static void verbose(String msg) {
		if (SHOW_LOG) {
			Log.v(TAG, msg);
		}
	}

	public static void verbose(String msg, Throwable e) {
		if (SHOW_LOG) {
			Log.v(TAG, msg, e);
		}
	}

	public static void warn(String msg) {
		if (SHOW_LOG) {
			Log.w(TAG, msg);
		}
	}

	public static void warn(String msg, Throwable e) {
		if (SHOW_LOG) {
			Log.w(TAG, msg, e);
		}
	}

	public static void error(Object obj) {
		if (SHOW_LOG) {
			// Concatenating with an empty string turns null into "null"; the text is then written
			// again through Log.println.
			Log.e(TAG, obj + "");
			Log.println(0, TAG, obj + "");
		}
	}
	
	public static void error(String tag, Throwable e) {
		if (SHOW_LOG) {
			Log.e(TAG, tag, e);
		}
	}
	
	/**
	 * Logs msg and e under the caller's own tag.
	 */
	public static void error(Throwable e, String tag, String msg) {
		if (SHOW_LOG) {
			Log.e(tag, msg, e);
		}
	}
	
	/**
	 * Writes to standard output and ignores SHOW_LOG.
	 */
	public static void println(String msg) {
		System.out.println(msg);
	}
}
