// Stand-in for the umeng ad SDK's layout resolver (com.umeng.ad.d.c), which no package registry
// serves: the SDK finds its resources by name in the host app.
package com.umeng.ad.d;

import android.content.Context;

public class c {
	/** The ad detail screen's layout. */
	public static int a(Context context) {
		return context.getResources().getIdentifier("umeng_ad_detail", "layout", context.getPackageName());
	}
}
