/*
 * Tests the notification path end to end under Robolectric: scheduling through the plug-in, the
 * alarms this leaves in the shadow AlarmManager, firing or broadcasting into the manifest's
 * receiver, and the service that posts to the NotificationManager. setUp binds a fresh activity to
 * PluginBase and creates the service once per test. deliver stands in for the system: it idles the
 * looper and hands the started intent to that service by hand. Every delivery also checks that the
 * receiver's wake lock was released.
 */
package com.fensarel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.example.unitypluginsandroid.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Fixed once at class load, one minute ahead, so every test schedules the same future trigger
	 * time and can compare it exactly.
	 */
	private static final long WHEN = System.currentTimeMillis() + 60_000;
	private MainActivity activity;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;
	private NotificationIntentService service;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(MainActivity.class);
		PluginBase.SetActivity(activity);
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		service = Robolectric.setupService(NotificationIntentService.class);
	}

	private static void schedule(int requestCode, String statusTitle) {
		// Every alarm goes to group 5 with the same title, message and sound, so tests differ only
		// in request code and status text.
		Notification.ScheduleNotification(5, requestCode, statusTitle, "Title", "Message", "", "chime", WHEN);
	}

	/**
	 * Rebuilds the intent that the plug-in is expected to register for a request code. With
	 * FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so null
	 * means that code was cancelled.
	 */
	private PendingIntent scheduled(int requestCode) {
		Intent intent = new Intent(Notification.SCHEDULE_ACTION).addCategory("chlory");
		return PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
	}

	/** Lets the broadcast reach the manifest's receiver, then runs the service that it started. */
	private android.app.Notification deliver(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		service.onHandleIntent(shadowOf(activity.getApplication()).getNextStartedService());
		// The wake lock must be released even when the service posts nothing.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The id is the group id for local alarms and 0 for pushes; the result is null if nothing
		// was posted under it.
		return shadowOf(notifications).getNotification(id);
	}

	@Test
	public void schedulesOneWakeUpAlarmCarryingTheExtras() {
		schedule(10, "Status");
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(WHEN, alarm.getTriggerAtMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(5, intent.getIntExtra("group_id", 0));
		assertEquals(10, intent.getIntExtra("request_code", 0));
		assertEquals("Status", intent.getStringExtra("status"));
		assertEquals("Message", intent.getStringExtra("message"));
		assertEquals("chime", intent.getStringExtra("sound"));
	}

	@Test
	public void cancelsTheGivenRequestCodesOnly() {
		for (int requestCode = 10; requestCode < 15; requestCode++) {
			schedule(requestCode, null);
		}
		// Count 0 cancels nothing, so all five alarms remain.
		Notification.CancelLocalNotificationRange(10, 0);
		assertEquals(5, alarms.getScheduledAlarms().size());
		Notification.CancelLocalNotification(14);
		assertNull(scheduled(14));
		// Start 10 with count 3 removes 10, 11 and 12; 14 is already gone, so only 13 is left.
		Notification.CancelLocalNotificationRange(10, 3);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNotNull(scheduled(13));
	}

	@Test
	public void clearsTheStatusBar() {
		// Calls Notify directly and skips the alarm, since only clearing is under test.
		service.Notify(3, null, "Title", "Message", null, null, null);
		Notification.ClearNotifications();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void showsTheFiredAlarmAndReleasesTheWakeLock() {
		schedule(10, "Status");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// The alarm was scheduled in group 5, so its notification is posted under id 5.
		android.app.Notification shown = deliver(5);
		assertEquals("Title", shadowOf(shown).getContentTitle());
		assertEquals("Message", shadowOf(shown).getContentText());
		assertEquals("Status", shown.tickerText);
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()),
				shown.icon);
		// Although "chime" was scheduled, the posted sound is expected to be the system default
		// URI.
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, shown.sound);
		assertEquals(MainActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void countsTheBadgePerGroupAndTakesTheTitleAsMissingTicker() {
		// Three posts in group 5 should raise its badge to 3 while group 6 stays at 1, so the
		// count is kept per group; the null ticker falls back to the title.
		for (int i = 0; i < 3; i++) {
			service.Notify(5, null, "Title", "Message", null, null, null);
		}
		service.Notify(6, null, "Other", "Message", null, null, null);
		assertEquals(3, shadowOf(notifications).getNotification(5).number);
		assertEquals(1, shadowOf(notifications).getNotification(6).number);
		assertEquals("Title", shadowOf(notifications).getNotification(5).tickerText);
	}

	@Test
	public void releasesTheWakeLockForAnIgnoredAction() {
		// An action the service ignores still passes through the receiver, so the wake lock must
		// be released and nothing posted.
		new NotificationBroadcastReceiver().onReceive(activity, new Intent("com.example.OTHER"));
		assertNull(deliver(0));
	}

	@Test
	public void showsAPushMessageThatOpensTheStore() {
		// Sent as a real broadcast so that the receiver's filter for the GCM action is exercised.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", "Update").putExtra("default", "New version")
				.putExtra("package", "com.example.game"));
		android.app.Notification shown = deliver(0);
		assertEquals("New version", shadowOf(shown).getContentText());
		assertEquals("market://details?id=com.example.game",
				shadowOf(shown.contentIntent).getSavedIntent().getDataString());
	}
}
