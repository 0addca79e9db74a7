// Stand-in for the umeng ad SDK's settings (com.umeng.ad.AdConstants), which no package registry
// serves: the intent extra holding the ad page's URL and how AdDetailActivity slides in and out.
package com.umeng.ad;

public class AdConstants {
	public static final String URL = "com.umeng.ad.URL";

	public static final int ANIM_NONE = 0;
	public static final int ANIM_UP = 1;
	public static final int ANIM_DOWN = 2;

	/** The slide AdDetailActivity uses: ANIM_NONE, ANIM_UP or ANIM_DOWN. */
	public static int AnimationType = ANIM_NONE;

	/** The SDK sets this once the user has left the ad. */
	public static boolean UserExit = false;
}
