/*
 * Tests PluginBase binding, device registration and the Tools helpers against a Robolectric
 * MainActivity. setUp binds the activity before every test and opens the "UnityPlayer" shared
 * preferences that registration writes, so tests can read or alter the stored id and version
 * directly. Registration goes through the GCM stub, whose ids begin with the package name and
 * sender ids, and which fails on a non-numeric sender.
 */
package com.fensarel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.example.unitypluginsandroid.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private MainActivity activity;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(MainActivity.class);
		PluginBase.SetActivity(activity);
		preferences = activity.getSharedPreferences("UnityPlayer", 0);
	}

	@Test
	public void bindsTheActivityAndKeepsTheContextForNull() {
		assertSame(activity, PluginBase.activity);
		assertSame(activity.getApplicationContext(), PluginBase.context);
		PluginBase.SetActivity(null);
		assertNull(PluginBase.activity);
		assertSame(activity.getApplicationContext(), PluginBase.context);
	}

	@Test
	public void registersAndStoresTheIdWithTheVersionCode() {
		String id = Notification.RegisterDevice("1234");
		// The stub's id is package, sender and a random UUID, so only this prefix is fixed.
		assertTrue(id.startsWith("com.example.unitypluginsandroid:1234:"));
		assertEquals(id, preferences.getString("registration_id", null));
		// The manifest's version code, 1, is stored beside the id.
		assertEquals(1, preferences.getInt("appVersion", 0));
	}

	@Test
	public void aNullOrFailedRegisterGivesEmptyAndKeepsTheStoredId() {
		assertEquals("", Notification.RegisterDevice(null));
		assertEquals("", Notification.GetRegistrationId(activity));
		assertFalse(Notification.IsRegistered(activity));
		String id = Notification.RegisterDevice("1234");
		// A failed register returns empty but must not overwrite the id stored a line earlier.
		assertEquals("", Notification.RegisterDevice("not-a-number"));
		assertEquals(id, Notification.GetRegistrationId(activity));
	}

	@Test
	public void readsTheIdOnlyUnderTheVersionItWasStoredWith() {
		String id = Notification.RegisterDevice("1234");
		assertEquals(id, Notification.GetRegistrationId(activity));
		assertTrue(Notification.IsRegistered(activity));
		// Storing version 2 while the app is still at 1 makes the saved id stale, so it reads as
		// empty and unregistered.
		preferences.edit().putInt("appVersion", 2).commit();
		assertEquals("", Notification.GetRegistrationId(activity));
		assertFalse(Notification.IsRegistered(activity));
	}

	@Test
	public void tellsTheManifestsIdentity() {
		assertEquals("com.example.unitypluginsandroid", Tools.GetPackageName(activity));
		assertEquals("1.0", Tools.GetVersionName(activity));
		assertEquals(1, Tools.GetVersionCode(activity));
		assertEquals("Unity Plugins Android", Tools.GetProductName(activity));
	}

	@Test
	public void namesTheProductByItsLabelBesideAnApplicationClass() throws Exception {
		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		// An Application class name must not change the product name, which still comes from the
		// label.
		info.applicationInfo.name = "com.example.game.GameApplication";
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertEquals("Unity Plugins Android", Tools.GetProductName(activity));
	}

	@Test
	public void sendsTheMessageToTheListenerObject() {
		Tools.SendUnityMessage("OnPush", "hello");
		// The stub logs object.method(value), so this shows NativeAndroidListener as the receiving
		// object.
		assertEquals("NativeAndroidListener.OnPush(hello)", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}
}
