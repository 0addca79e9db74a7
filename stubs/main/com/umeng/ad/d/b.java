// Stand-in for the umeng ad SDK's view-id resolver (com.umeng.ad.d.b), which no package registry
// serves: the SDK finds the views of its layout by name in the host app.
package com.umeng.ad.d;

import android.content.Context;

public class b {
	/** The layout that slides in and out. */
	public static int g(Context context) {
		return id(context, "umeng_ad_content");
	}

	public static int h(Context context) {
		return id(context, "umeng_ad_progress");
	}

	public static int i(Context context) {
		return id(context, "umeng_ad_toolbar");
	}

	public static int j(Context context) {
		return id(context, "umeng_ad_webview");
	}

	public static int k(Context context) {
		return id(context, "umeng_ad_close");
	}

	public static int l(Context context) {
		return id(context, "umeng_ad_refresh");
	}

	public static int m(Context context) {
		return id(context, "umeng_ad_back");
	}

	public static int n(Context context) {
		return id(context, "umeng_ad_forward");
	}

	private static int id(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
