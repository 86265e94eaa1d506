/*
 * Checks that MainActivity, once set up by Robolectric, places a single FrameLayout under the
 * content view and shows a support action bar titled with the app's label. The plug-in tests use
 * the same activity only as a host.
 */
package com.example.unitypluginsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsItsLayoutUnderTheAppCompatThemeWithAnActionBar() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals("Unity Plugins Android", activity.getSupportActionBar().getTitle());
	}
}
