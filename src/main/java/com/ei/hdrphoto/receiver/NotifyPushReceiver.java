/*
 * Handles each alarm broadcast by arming the next alarm and starting a background pull of a push
 * message. PullMessageTask posts any result through this receiver's notificationManager, then
 * calls scheduleNextPull again after saving the new pull time.
 */
package com.ei.hdrphoto.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.setting.SettingPrefs;

public class NotifyPushReceiver extends BroadcastReceiver {
	/**
	 * Shared by all receiver instances, so at most one pull runs at a time: a new task starts only
	 * when none exists or the last one has finished.
	 */
	private static PullMessageTask pullTask;

	NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.println("receive a broadcast to pull message");
		// Armed before the pull starts, so an alarm is pending even if the pull does not complete.
		scheduleNextPull(context);

		// Must be set before the task starts, because PullMessageTask.onPostExecute posts the
		// notification through this field.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (pullTask == null || pullTask.getStatus() == AsyncTask.Status.FINISHED) {
			pullTask = (PullMessageTask) new PullMessageTask(this).execute(new Void[0]);
		}
	}

	/**
	 * Request code 201 keeps this pending intent apart from the boot one (200). Calling cancel and
	 * then set replaces any alarm already armed with this intent.
	 */
	static void scheduleNextPull(Context context) {
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent startServiceIntent = new Intent(context, NotifyPushReceiver.class);

		int requestCode = 201;
		PendingIntent pendIntent = PendingIntent.getBroadcast(context,
				requestCode, startServiceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Setup periodic alarms
		mgr.cancel(pendIntent);
		mgr.set(AlarmManager.RTC_WAKEUP,
				SettingPrefs.getNextPullNotificationTime(), pendIntent);
	}
}
