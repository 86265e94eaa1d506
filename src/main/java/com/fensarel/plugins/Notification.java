/*
 * Registers the device for cloud push messages and schedules or cancels local notifications
 * through AlarmManager, for calls made from Unity. Registration ids are cached in the Tools
 * preferences file along with the app version code, and a cached id counts only while that version
 * still matches. Each scheduled notification is a broadcast whose extras NotificationIntentService
 * reads later. It is keyed by a request code that must be reused to cancel it. All methods use the
 * static activity and context from PluginBase.
 */
package com.fensarel.plugins;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class Notification extends PluginBase {
	private static final String PREF_APP_VERSION = "appVersion";
	private static final String PREF_REG_ID = "registration_id";
    /**
     * NotificationIntentService compares incoming actions with this one to tell local alarms from
     * push messages.
     */
    public static final String SCHEDULE_ACTION =
    		"android.intent.action.LOCAL_NOTIFICATION";
	private static final String TAG = "Notification";

	/**
	 * Returns the push id, or "" when senderId is null or registration throws IOException; only a
	 * successful id is stored.
	 */
	public static String RegisterDevice(String senderId)
	{
		String registrationId = "";
		if (senderId == null) {
			return registrationId;
		}

		try {
			GoogleCloudMessaging gcm
				= GoogleCloudMessaging.getInstance(activity);
			registrationId = gcm.register(senderId);

			StoreRegistrationId(registrationId);
		} catch (IOException e) {
			Log.e(TAG, "failed to register the to gcm");
			Log.e(TAG, "exception = " + e.getMessage());
		}

		return registrationId;
	}

	public static boolean IsRegistered(Context context)
	{
		String regId = GetRegistrationId(context);
		return !TextUtils.isEmpty(regId);
	}

	public static String GetRegistrationId(Context context)
	{
		SharedPreferences prefs = Tools.GetUnityPreferences(context);
		String registrationId = prefs.getString(PREF_REG_ID, "");
		if (TextUtils.isEmpty(registrationId)) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		// With Integer.MIN_VALUE as the default, a missing stored version never equals the current
		// code. Example: stored 3 and current 4 gives "", so the caller registers again.
		int registeredVersion = prefs.getInt(PREF_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = Tools.GetVersionCode(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}

		return registrationId;
	}

	private static void StoreRegistrationId(String regId)
	{
		final SharedPreferences prefs = Tools.GetUnityPreferences(context);
		int appVersion = Tools.GetVersionCode(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_REG_ID, regId);
		editor.putInt(PREF_APP_VERSION, appVersion);
		// commit writes synchronously, so GetRegistrationId sees the new id as soon as this
		// returns.
		editor.commit();
	}

	public static void ScheduleNotification(int groupId, int requestCode,
			String statusTitle, String title, String message,
			String smallIconName, String soundName, long when)
	{
		Intent intent = MakeScheduleNotificationIntent(groupId, requestCode,
				statusTitle, title, message, smallIconName, soundName);
		ScheduleLocalIntent(intent, when, requestCode);
	}

	public static void ClearNotifications()
	{
		NotificationManager nm =
				(NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	public static void CancelLocalNotification(int requestCode)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A bare intent with the same action and category is enough, because PendingIntent lookup
		// ignores extras, so requestCode alone selects the alarm.
		Intent intent = MakeScheduleNotificationIntent();
		PendingIntent pendingIntent =
					PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			am.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	public static void CancelLocalNotificationRange(int firstRequestCode, int count)
	{
		// Example: first 10 and count 3 cancel codes 10, 11 and 12; a count of 0 or less cancels
		// nothing.
		for (int requestCode = firstRequestCode;
			 requestCode < firstRequestCode + count;
			 requestCode++) {
			CancelLocalNotification(requestCode);
		}
	}

	private static Intent MakeScheduleNotificationIntent(int groupId, int requestCode,
			String statusTitle, String title, String message, String smallIconName, String soundName)
	{
		Intent intent = MakeScheduleNotificationIntent();
		// NotificationIntentService.Notify reads these same keys when the alarm fires.
		intent.putExtra("group_id", groupId);
		intent.putExtra("request_code", requestCode);
		intent.putExtra("status", statusTitle);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("icon", smallIconName);
		intent.putExtra("sound", soundName);
		return intent;
	}

	private static Intent MakeScheduleNotificationIntent()
	{
		Intent intent = new Intent(SCHEDULE_ACTION);
		intent.addCategory("chlory");
		return intent;
	}

	private static void ScheduleLocalIntent(Intent intent, long when, int requestCode)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP takes when as wall-clock milliseconds and wakes the device to deliver it.
		am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
	}
}
