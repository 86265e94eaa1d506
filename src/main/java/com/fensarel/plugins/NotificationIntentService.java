/*
 * Turns incoming intents into status-bar notifications, from push messages and from the alarms set
 * by Notification. onHandleIntent sends each one by action to Notify(Intent, boolean). That method
 * reads the extras, then hands the values to the string-based Notify. There defaults are filled in
 * and the icon and sound are resolved to resources. It builds a notification that opens either
 * this app or a store details page. The final Notify posts it under the group id, so each group
 * shows as a single notification whose badge number comes from a per-instance count map.
 */
package com.fensarel.plugins;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class NotificationIntentService extends IntentService {
    public static final String TAG = "NotificationIntentService";
	private static final int DEFAULT_GROUP_ID = 0;

	/**
	 * Maps group id to how many notifications this service instance has built for that group.
	 */
	private HashMap<Integer, Integer> notiCountMap = new HashMap<Integer, Integer>();

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            // The push action marks remote payloads, whose values arrive as strings; other actions
            // are ignored.
            if (action.equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE")) {
            	Notify(intent, true);
            } else if (action.equalsIgnoreCase(Notification.SCHEDULE_ACTION)) {
            	Notify(intent, false);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            // This sits in finally, so completeWakefulIntent runs for every intent, even when
            // notifying fails.
            NotificationBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private NotificationCompat.Builder BuildAppNotification(int groupId, String statusTitle, String title, String message, int smallIcon, Uri soundUri)
    {
    	Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
	    // CLEAR_TOP brings an already running app activity to the front instead of stacking a new
	    // copy.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // groupId becomes the PendingIntent code and the notification id.
	    return BuildNotification(intent, groupId, statusTitle, title, message, smallIcon, soundUri);
    }

    private NotificationCompat.Builder BuildGoogleStoreNotification(int groupId, String statusTitle, String title, String message, int smallIcon, Uri soundUri, String packageName)
    {
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id=" + packageName));
	    // NEW_TASK lets the store activity start from a service context.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    return BuildNotification(intent, groupId, statusTitle, title, message, smallIcon, soundUri);
    }

    private NotificationCompat.Builder BuildNotification(
    		Intent intent, int groupId, String statusTitle, String title,
    		String message, int smallIcon, Uri soundUri)
    {
	    // FLAG_UPDATE_CURRENT keeps one pending intent per group id and refreshes its extras with
	    // each new notification.
	    PendingIntent contentIntent = PendingIntent.getActivity(this, groupId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	    // 화면 상단의 notification 아이콘 하단에 표시되는 숫자를 지정한다. 그룹별로 테이블에 카운트를 가지고 있다가 1씩 증가하여 전달한다.    
	    Integer notiCount;
	    // Example: the first notification for group 5 stores 1 and the next stores 2.
	    if(this.notiCountMap.containsKey(groupId)) {
		    notiCount = this.notiCountMap.get(groupId);
	    	notiCount++;
	    } else {
	    	notiCount = 1;
	    }        	    	
	    this.notiCountMap.put(groupId, notiCount);          	

	    Resources res = getResources();
	    // getIdentifier returns 0 when the drawable does not exist.
	    int largeIcon = res.getIdentifier("app_icon", "drawable", getPackageName());
	    
	    Log.v("plugindev", "large icon");
	    Log.v("plugindev", String.valueOf(largeIcon));
	    Log.v("plugindev", "small icon");
	    Log.v("plugindev", String.valueOf(smallIcon));
	    
	    return new NotificationCompat.Builder(this)
	            .setSmallIcon(smallIcon)
	            .setTicker(statusTitle)            
	            .setContentTitle(title)
	            .setContentText(message)
	            .setAutoCancel(true)
	            .setSound(soundUri)
	            .setLargeIcon(BitmapFactory.decodeResource(res, largeIcon))
	            .setContentIntent(contentIntent)
	            .setNumber(this.notiCountMap.get(groupId));
    }

	/**
	 * Reads one intent's extras. If "message" is missing it uses "default", and an empty package
	 * name is passed on as null.
	 */
	public void Notify(Intent intent, boolean isRemote) {

    	// A missing group_id falls back to group 0. A push carries its values as strings.
    	int groupId = intent.getIntExtra("group_id", DEFAULT_GROUP_ID);
    	if (isRemote && intent.getStringExtra("group_id") != null) {
    		groupId = Integer.parseInt(intent.getStringExtra("group_id"));
    	}
		String statusTitle = intent.getStringExtra("status");
		String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        if (message == null) {
        	message = intent.getStringExtra("default");
        }
        String smallIconName = intent.getStringExtra("icon");
        String soundName = intent.getStringExtra("sound");
        String packageName = intent.getStringExtra("package");

        if (!TextUtils.isEmpty(packageName)) {
        	Notify(groupId, statusTitle, title, message, smallIconName, soundName, packageName);
        } else {
        	Notify(groupId, statusTitle, title, message, smallIconName, soundName, null);
        }
	}

	public void Notify(int groupId, String statusTitle, String title, String message,
			String smallIconName, String soundName, String packageName)
	{
		// Null fields become empty strings, and a missing status line reuses the title. Example:
		// title "Hi" with no status gives ticker "Hi".
		if (title == null)
		{
			title = "";
		}

		if (statusTitle == null)
		{
			statusTitle = title;
		}

        if (message == null) {
        	message = "";
        }

        int smallIcon = GetIcon(smallIconName);
        Uri soundUri = GetSound(soundName);

		// A package name makes the tap open its store page; otherwise it opens this app.
		if (!TextUtils.isEmpty(packageName)) {
			NotificationCompat.Builder builder = BuildGoogleStoreNotification(groupId, statusTitle, title, message, smallIcon, soundUri, packageName);
			Notify(groupId, builder);
		} else {
			NotificationCompat.Builder builder = BuildAppNotification(groupId, statusTitle, title, message, smallIcon, soundUri);
			Notify(groupId, builder);
		}
	}

    private void Notify(int groupId, NotificationCompat.Builder notificationBuilder)
    {
    	 NotificationManager notificationManager =
                 (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

         // The notification id is the group id, so a new notification in a group replaces the one
         // shown before.
         notificationManager.notify(groupId, notificationBuilder.build());
    }

    private int GetIcon(String iconName) {
    	Resources res = getResources();
        // An empty name falls back to the app_icon drawable; a name that does not exist yields 0.
        return res.getIdentifier(
                TextUtils.isEmpty(iconName) ? "app_icon" : iconName,
                "drawable",
                getPackageName());
    }

    private Uri GetSound(String soundName) {
    	Uri soundUri = null;

        if (!TextUtils.isEmpty(soundName)) {
	    	Resources res = getResources();
        	int soundResId = res.getIdentifier(soundName, "raw", getPackageName());
        	// 0 means no raw resource has that name.
        	if (soundResId > 0) {
	        	soundUri =
		    			Uri.parse("android.resource://" + this.getPackageName() + "/" + soundResId);
        	}
        }

        if (soundUri == null) {
        	// An empty or unknown sound name falls back to the default notification sound.
        	soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return soundUri;
    }
}
