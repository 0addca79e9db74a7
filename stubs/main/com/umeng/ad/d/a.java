// Stand-in for the umeng ad SDK's drawable resolver (com.umeng.ad.d.a), which no package registry
// serves: the SDK finds its navigation arrows by name in the host app.
package com.umeng.ad.d;

import android.content.Context;

public class a {
	/** Back arrow, enabled. */
	public static int f(Context context) {
		return drawable(context, "umeng_ad_back");
	}

	/** Back arrow, disabled. */
	public static int g(Context context) {
		return drawable(context, "umeng_ad_back_disabled");
	}

	/** Forward arrow, enabled. */
	public static int h(Context context) {
		return drawable(context, "umeng_ad_forward");
	}

	/** Forward arrow, disabled. */
	public static int i(Context context) {
		return drawable(context, "umeng_ad_forward_disabled");
	}

	private static int drawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
