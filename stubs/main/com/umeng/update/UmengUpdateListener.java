// Stand-in for the umeng update SDK's callback interface (com.umeng.update.UmengUpdateListener),
// which no package registry serves.
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * @param status UmengUpdateAgent.STATUS_YES (0) when a newer version exists, STATUS_NO (1),
	 *               STATUS_NO_WIFI (2) when the check was skipped off Wi-Fi
	 */
	void onUpdateReturned(int status, UpdateResponse response);
}
