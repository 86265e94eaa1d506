/*
 * Forwards every intent it receives, whatever its action, to NotificationIntentService by
 * retargeting the intent's class, so the service alone decides what to act on.
 */
package com.fensarel.plugins;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM pushes and scheduled local alarms and hands them, with a wake lock held, to
 * NotificationIntentService, which releases it.
 */
public class NotificationBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setClass(context, NotificationIntentService.class));
	}
}
