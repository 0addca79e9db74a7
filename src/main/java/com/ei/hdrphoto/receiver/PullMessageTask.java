/*
 * Fetches at most one push message in the background and, on the main thread, turns it into a
 * status-bar notification. pullMessage sends the device id, the last shown message id and a
 * language-based client version. onPostExecute posts the notification, saves the message id and
 * its interval, computes the next pull time and re-arms NotifyPushReceiver's alarm. When no
 * message arrives, the stored pull period is used instead, so the cycle continues either way.
 */
package com.ei.hdrphoto.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ei.engine.util.LogUtil;
import com.ei.hdrphoto.App;
import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.cache.AppConfig;
import com.ei.hdrphoto.cache.Language;
import com.ei.hdrphoto.network.ApiClient;
import com.ei.hdrphoto.setting.SettingPrefs;

import java.util.HashMap;
import java.util.Map;

final class PullMessageTask extends AsyncTask {
	/**
	 * Supplies the NotificationManager used to post; NotifyPushReceiver sets its manager before
	 * calling execute.
	 */
	final NotifyPushReceiver receiver;

	@Override
	protected final Object doInBackground(Object... params) {
		// Runs off the main thread; any failure comes back as null.
		return pullMessage();
	}

	@Override
	protected final void onPostExecute(Object result) {
		PushMessage message = (PushMessage) result;
		super.onPostExecute(message);

		if (message != null) {
			Notification notification = new Notification(
					R.drawable.status_icon, message.getContent(),
					System.currentTimeMillis());

			// Also used as the notification id, so a new message of the same kind replaces the
			// previous one. A message of none of the three kinds keeps 202 and gets a null content
			// intent.
			int requestCode = 202;
			PendingIntent intent = null;
			// Text messages get an intent with no action or target, so a tap does little beyond
			// the auto-cancel.
			if (message.isText()) {
				requestCode = 202;
				Intent contentIntent = new Intent();
				intent = PendingIntent.getBroadcast(App.instance, requestCode,
						contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (message.isLaunchApp()) {
				requestCode = 204;
				Intent contentIntent = new Intent();
				contentIntent.setClass(App.instance, HomeActivity.class);
				// NEW_TASK is needed to start an activity from the application context. CLEAR_TOP
				// brings an existing HomeActivity forward by finishing the activities above it.
				contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent = PendingIntent.getActivity(App.instance, requestCode,
						contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (message.isUrl()) {
				requestCode = 203;
				Intent contentIntent = new Intent(Intent.ACTION_VIEW);
				contentIntent.setData(Uri.parse(message.getUrl()));
				intent = PendingIntent.getActivity(App.instance, requestCode,
						contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// Update latest message id.
			String messageId = message.getId();
			// Written before the next pull, whose msgId parameter reads this same key.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
					App.instance).edit();
			editor.putString("last_push_message_id", messageId);
			editor.commit();

			// DEFAULT_ALL adds the default sound, vibration and lights; FLAG_AUTO_CANCEL removes
			// the notification when it is tapped.
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(App.instance,
					App.instance.getString(R.string.title_notification),
					message.getContent(), intent);

			receiver.notificationManager.notify(requestCode, notification);

			// Save pull interval.
			long pullInterval = message.getInterval() * 1000L;
			editor = PreferenceManager.getDefaultSharedPreferences(
					App.instance).edit();
			// The interval arrives in seconds and is stored in milliseconds. The L suffix makes
			// the product a long; for example, 3600 becomes 3,600,000.
			editor.putLong("pull_notification_period", pullInterval);
			editor.commit();

			// next pull time.
			SettingPrefs.savePullNotificationTime(System.currentTimeMillis()
					+ pullInterval);
		} else {
			// next pull time.
			SettingPrefs.savePullNotificationTime(System.currentTimeMillis()
					+ SettingPrefs.getPullNotificationPeriod());
		}

		// scheduleNextPull takes its time from SettingPrefs.getNextPullNotificationTime, so the
		// save above has to happen first.
		NotifyPushReceiver.scheduleNextPull(App.instance);
	}

	private static PushMessage pullMessage() {
		LogUtil.println("start pull message");
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceToken", App.telephonyManager.getDeviceId());

			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(App.instance);
			// "-1" is sent when no message id has been saved yet.
			params.put("msgId", preference.getString(
					"last_push_message_id", "-1"));

			if (Language.CN == AppConfig.LANGUAGE) {
				params.put("clientVersionId", "1");
			} else {
				params.put("clientVersionId", "3");
			}

			ApiClient client = ApiClient.getInstance();
			PushMessageList results = client.fetch(
					"https://api.photoapp.example/Notifications/PushMsg",
					params, PushMessageList.class);
			// A null response and an unsuccessful one both end in null. A successful response can
			// still carry a null message, which onPostExecute handles the same way.
			if (results != null && results.isSuccess()) {
				PushMessage msg = results.getPushMessage();
				return msg;
			}
		} catch (Exception e) {
			// Any exception is printed and becomes a null result, so the caller falls back to the
			// stored period.
			e.printStackTrace();
		}
		return null;
	}

	PullMessageTask(NotifyPushReceiver receiver) {
		super();
		this.receiver = receiver;
	}
}
