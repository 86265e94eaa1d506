/*
 * Static helpers for the plugins. They read package metadata, open the shared preferences file
 * used for push registration, and send string messages into Unity. The metadata getters swallow
 * their exceptions and return null, or -1 for the version code, so callers must handle those
 * values.
 */
package com.fensarel.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class Tools extends PluginBase {

	public static String GetPackageName(Context context) {
        String ret = null;
		
        try {
        	// Any exception is swallowed, and the result is then null.
        	ret = context.getPackageName();
        } catch (Exception e) {
        }

        return ret	;
	}

    public static String GetVersionName(Context context) {
        String ret = null;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ret;
    }

    public static int GetVersionCode(Context context) {
        int ret = -1;

        try {
            // Notification compares this code with the one saved at registration, so a failed
            // lookup returns -1 instead of throwing.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ret;
    }

    public static String GetProductName(Context context) {
    	 String ret = null;

         try {
             PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
             ApplicationInfo aInfo = pInfo.applicationInfo;

             // A label written in the manifest as plain text; otherwise the label resource is loaded.
             if (aInfo.nonLocalizedLabel != null) {
            	 ret = aInfo.nonLocalizedLabel.toString();
             } else {
            	 PackageManager packageManager = context.getPackageManager();
            	 ret = packageManager.getApplicationLabel(aInfo).toString();
             }
         } catch (Exception e) {
         }

         return ret;
    }

	public static SharedPreferences GetUnityPreferences(Context context) {
		// Named by the UnityPlayer class's simple name and private to this app; Notification keeps
		// its registration id and version here.
		return context.getSharedPreferences(UnityPlayer.class.getSimpleName(), Context.MODE_PRIVATE);
	}

    public static void SendUnityMessage(String methodName, String value) {
        // Calls methodName with value on the Unity object named NativeAndroidListener.
        UnityPlayer.UnitySendMessage("NativeAndroidListener", methodName, value);
    }
}
