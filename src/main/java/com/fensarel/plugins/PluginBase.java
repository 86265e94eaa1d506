/*
 * Holds the activity and application context shared by every plugin class. The static initializer
 * fills them from Unity's current activity the first time the class is used. SetActivity can
 * replace them later.
 */
package com.fensarel.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PluginBase {
	protected static Activity activity = null;
	protected static Context context = null;

    public static void SetActivity(Activity activity) {
    	try{
    		PluginBase.activity = activity;
    		if (PluginBase.activity != null)
    		{
    			PluginBase.context = activity.getApplicationContext();
    		}
    	} catch(NoClassDefFoundError e) {
    		Log.e("UnityPlugins", "Can not found UnityPlayerActivity");
    		return;
    	}
    }

    static {
    	if (PluginBase.activity == null) {
    		PluginBase.SetActivity(UnityPlayer.currentActivity);
    	}
    }
}
