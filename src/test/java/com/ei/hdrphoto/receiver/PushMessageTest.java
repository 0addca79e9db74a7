/*
 * Runs the periodic message pull end to end under Robolectric. setUp starts an ApiServer on the
 * files in src/test/resources/server and hands its base URL to the app through the api.host
 * property. Each test then fires the scheduled AlarmManager PendingIntents by hand and waits for
 * the notifications that follow. Alarms are found by request code: 200 is the alarm the boot
 * broadcast arms, and 201 is the re-armed pull. Notifications are found by id (202, 203, 204), and
 * the server's request log, read in order, shows which msgId each pull sent.
 */
package com.ei.hdrphoto.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ei.hdrphoto.HomeActivity;
import com.ei.hdrphoto.Host;
import com.ei.hdrphoto.R;
import com.ei.hdrphoto.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

/** The pull alarm, NotifyPushReceiver and PullMessageTask against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	private Application app;
	private ApiServer server;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new ApiServer(new File("src/test/resources/server")).start(0);
		// The property is cleared again in tearDown, so a later test cannot reach a server that
		// has already been stopped.
		System.setProperty("api.host", server.baseUrl());
		// The first pull request must carry this same device id as its deviceToken.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		System.clearProperty("api.host");
		server.stop();
	}

	@Test
	public void bootAlarmReachesTheReceiverWhichPullsAndNotifies() throws Exception {
		// The boot broadcast arms the first pull alarm, which is found below by request code 200.
		// settle(0) lets the receiver run before the alarm is looked up.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle(0);
		fire(alarm(200));

		Notification text = awaitNotification(202);
		assertEquals("New frames have arrived in the editor.", text.tickerText.toString());
		assertEquals(app.getString(R.string.title_notification),
				text.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(server.requests().get(0).matches(
				"GET /Notifications/PushMsg\\?.*deviceToken=356938035643809.*"));
		// msgId=-1 is what the first pull sends while no message id is stored yet. The next checks
		// show the id "1" kept after that message.
		assertTrue(server.requests().get(0).contains("msgId=-1"));
		assertTrue(server.requests().get(0).contains("clientVersionId=3"));
		// The message's id and interval (3600 s) are kept; the alarm is re-armed by it.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("last_push_message_id", null));
		assertEquals(3600000L, PreferenceManager.getDefaultSharedPreferences(app).getLong("pull_notification_period", 0));
		// The delay is measured from now, so it is slightly under the stored 3600000 ms. The lower
		// bound of 3500000 allows 100 s for the test's own running time.
		long next = alarm(201).getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(next > 3500000L && next <= 3600000L);
	}

	/** A text message only dismisses; a URL message opens the page; a launch message opens Home. */
	@Test
	public void eachMessageTypeGivesItsNotification() throws Exception {
		fire(alarm(201));
		Notification text = awaitNotification(202);
		assertTrue(shadowOf(text.contentIntent).isBroadcast());
		assertNull(shadowOf(text.contentIntent).getSavedIntent().getComponent());

		fire(alarm(201));
		Notification url = awaitNotification(203);
		Intent view = shadowOf(url.contentIntent).getSavedIntent();
		assertTrue(shadowOf(url.contentIntent).isActivity());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://photoapp.example/hdr-guide", view.getDataString());

		fire(alarm(201));
		Notification launch = awaitNotification(204);
		Intent home = shadowOf(launch.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The third request carries msgId=2, the id kept from the URL message, so each pull asks
		// with the last message it received.
		assertTrue(server.requests().get(2).contains("msgId=2"));

		// Nothing newer: no notification, and the next pull waits the last interval (1800 s).
		fire(alarm(201));
		// Four requests means the fourth pull reached the server. settle(200) then gives any stray
		// notification time to appear before the count is held at the three already posted.
		Host.until(() -> server.requests().size() == 4);
		Host.settle(200);
		assertEquals(3, shadowOf(notifications).size());
		long next = alarm(201).getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(next > 1700000L && next <= 1800000L);
	}

	/**
	 * Looks up the scheduled alarm whose PendingIntent has the given request code. If that alarm
	 * was never armed or re-armed, the test fails here with the code in the message.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm " + requestCode);
	}

	/** The alarm goes off: Android sends its broadcast. */
	private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws PendingIntent.CanceledException {
		alarm.operation.send();
		// Lets the broadcast's receiver run before the caller starts waiting for its notification.
		Host.settle(0);
	}

	/**
	 * Polls until a notification with this id is posted, then reads it again from the shadow to
	 * return it.
	 */
	private Notification awaitNotification(int id) {
		Host.until(() -> shadowOf(notifications).getNotification(id) != null);
		return shadowOf(notifications).getNotification(id);
	}
}
