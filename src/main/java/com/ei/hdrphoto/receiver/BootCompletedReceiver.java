/*
 * Arms a one-shot wake-up alarm that sends a broadcast to NotifyPushReceiver, which starts the
 * message-pull cycle. The pending intent uses request code 200 with FLAG_UPDATE_CURRENT, so a
 * repeated broadcast reuses it.
 */
package com.ei.hdrphoto.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ei.engine.util.LogUtil;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.println("BootCompletedReceiver  successs!");
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent startServiceIntent = new Intent(context, NotifyPushReceiver.class);
		int requestCode = 200;
		PendingIntent pendIntent = PendingIntent.getBroadcast(context, requestCode, startServiceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Setup periodic alarms
		mgr.cancel(pendIntent);
		// 60 * 1000 is 60,000 ms, so the alarm fires one minute from now in wall-clock time and
		// wakes the device.
		mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, pendIntent);
	}
}
