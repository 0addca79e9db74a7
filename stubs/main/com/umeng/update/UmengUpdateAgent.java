// Stand-in for the umeng update SDK (com.umeng.update.UmengUpdateAgent), which no package registry
// serves. There is no update server: the answer is "no update" unless a test gives the agent a
// newer version with setServerResponse.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	public static final int STATUS_YES = 0;
	public static final int STATUS_NO = 1;
	public static final int STATUS_NO_WIFI = 2;

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UpdateResponse serverResponse;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * What the update server answers from now on; null means "no update".
	 */
	public static void setServerResponse(UpdateResponse response) {
		serverResponse = response;
	}

	/**
	 * Checks for a newer version and answers on the main thread, as the SDK does.
	 */
	public static void update(final Context context) {
		final UpdateResponse response = serverResponse;
		final int status;
		if (updateOnlyWifi && !isWifi(context)) {
			status = STATUS_NO_WIFI;
		} else {
			status = response != null ? STATUS_YES : STATUS_NO;
		}
		final UmengUpdateListener listener = updateListener;
		final boolean autoPopup = updateAutoPopup;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
				if (status == STATUS_YES && autoPopup) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	/**
	 * Asks whether to get the new version; yes opens its download address.
	 */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("New version " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("Update now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
