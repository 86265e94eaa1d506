// Stand-in for the Unity engine's UnityPlayer, which the game supplies at run time: it holds
// Unity's current activity and reports each message sent to Unity in the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Delivers nothing to any GameObject, unlike Unity; it only logs.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String value) {
		Log.i("Unity", gameObject + "." + methodName + "(" + value + ")");
	}
}
