/*
 * Drives the plug-in under Robolectric the way a Unity game would. It binds an activity, registers
 * a device id, schedules and cancels local alarms, fires one alarm and sends a GCM-style
 * broadcast, then prints the posted notifications and the app-identity helpers. Each step prints
 * its call and result instead of asserting, so the console output is the record. The activity and
 * service fields are shared with handOn, which must run only after the service exists and after
 * each broadcast, because Robolectric delivers queued broadcasts only when the main looper is
 * idled.
 */
package com.fensarel.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import com.example.unitypluginsandroid.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** Plays Unity's part: calls the plug-in's entry points as the game does and prints the results. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	private Activity activity;
	private NotificationIntentService service;

	@Test
	public void run() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		UnityPlayer.currentActivity = activity;
		// Reports whether PluginBase already holds this activity and its application context
		// before any explicit SetActivity call.
		print("bound on load", PluginBase.activity == activity && PluginBase.context == activity.getApplicationContext());
		// Null should clear the activity but keep the context, as PluginTest asserts; the real
		// activity is bound again before any call needs it.
		PluginBase.SetActivity(null);
		print("SetActivity(null) keeps the context", PluginBase.context);
		PluginBase.SetActivity(activity);

		print("RegisterDevice(\"1234567890\")", Notification.RegisterDevice("1234567890"));
		// A null id and a non-numeric one should both give an empty string; the second fails
		// because the GCM stub throws on a sender id that is not all digits.
		print("RegisterDevice(null)", Notification.RegisterDevice(null));
		print("RegisterDevice(\"not-a-number\")", Notification.RegisterDevice("not-a-number"));
		print("GetRegistrationId", Notification.GetRegistrationId(activity));
		print("IsRegistered", Notification.IsRegistered(activity));

		// One minute ahead, so the alarms stay pending instead of falling due at once.
		long when = System.currentTimeMillis() + 60_000;
		// Schedules request codes 10 to 13, all in group 5. The cancels below remove 13, then 11
		// and 12 (start 11, count 2), while count 0 at 10 removes nothing, so one alarm, code 10,
		// should be left.
		for (int code = 10; code < 14; code++) {
			Notification.ScheduleNotification(5, code, "New mail", "Mailbox", "Message " + code, "", "chime", when);
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		print("scheduled alarms", alarms.getScheduledAlarms().size());
		// Taken before the cancels and kept for firing below; all four alarms share the same
		// trigger time.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		print("first alarm is RTC_WAKEUP at the given time", alarm.getType() == AlarmManager.RTC_WAKEUP && alarm.getTriggerAtMs() == when);
		Notification.CancelLocalNotification(13);
		Notification.CancelLocalNotificationRange(11, 2);
		Notification.CancelLocalNotificationRange(10, 0);
		print("alarms left after cancelling 13, 11 and 12", alarms.getScheduledAlarms().size());

		// Must exist before handOn runs, because handOn calls its onHandleIntent directly instead
		// of letting Robolectric start it.
		service = Robolectric.setupService(NotificationIntentService.class);
		alarms.fireAlarm(alarm);
		handOn();
		// The extras imitate a GCM push: the title, the message under "default", and the package
		// that the tap intent opens.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", "Update").putExtra("default", "A new version is out")
				.putExtra("package", "com.example.game"));
		handOn();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Expected here: the alarm's notification under group id 5 and the push under id 0.
		for (StatusBarNotification posted : nm.getActiveNotifications()) {
			android.app.Notification n = posted.getNotification();
			print("notification " + posted.getId(), shadowOf(n).getContentTitle() + " / "
					+ shadowOf(n).getContentText() + " / ticker " + n.tickerText + " / badge " + n.number
					+ " / icon " + activity.getResources().getResourceEntryName(n.icon) + " / sound " + n.sound
					+ " / tap " + shadowOf(n.contentIntent).getSavedIntent().toUri(0));
		}
		Notification.ClearNotifications();
		print("notifications after ClearNotifications", shadowOf(nm).size());

		print("GetPackageName", Tools.GetPackageName(activity));
		print("GetVersionName", Tools.GetVersionName(activity));
		print("GetVersionCode", Tools.GetVersionCode(activity));
		print("GetProductName", Tools.GetProductName(activity));
		// The Unity stub logs under the tag "Unity", so the first entry shows which object and
		// method the message went to.
		Tools.SendUnityMessage("OnNotification", "hello");
		print("Unity received", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	/** Delivers the broadcast to the manifest's receiver and runs the service that it started. */
	private void handOn() {
		// Idling delivers the pending broadcast to the receiver, which queues a started-service
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		print("receiver started", started.getComponent().getShortClassName() + " for " + started.getAction());
		// Runs the service synchronously on this thread; the print after it should show false,
		// because the service releases the wake lock that the receiver took.
		service.onHandleIntent(started);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		print("wake lock held after the service", lock.isHeld());
	}

	private static void print(String call, Object result) {
		System.out.println(call + ": " + result);
	}
}
