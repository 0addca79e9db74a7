/*
 * Listens for connectivity broadcasts and writes the active link kind into the ApiClient it was
 * built with. No network or Wi-Fi clears the APN type; mobile data sets it from
 * ApnUtil.getApnType.
 */
package com.ei.hdrphoto.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ei.engine.util.LogUtil;

final class NetworkChangeReceiver extends BroadcastReceiver {

	final ApiClient monitor;

	NetworkChangeReceiver(ApiClient monitor){
		this.monitor=monitor;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		LogUtil.debug("############当前网络状态改变##############");
		// A null active network is treated as offline, so both fields on the monitor are reset.
		if (info == null) {
			monitor.setApnType("");
			monitor.setWifi(false);
		} else {
			LogUtil.debug("******当前活动网络为:" + info.getTypeName());
			if (ConnectivityManager.TYPE_WIFI == info.getType()) {
				monitor.setApnType("");
				monitor.setWifi(true);
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				monitor.setApnType(ApnUtil.getApnType(context));
				monitor.setWifi(false);
			}
		}
	}
}
