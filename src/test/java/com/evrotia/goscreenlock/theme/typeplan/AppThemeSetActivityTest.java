/*
 * Checks the apply button with the host lock-screen app absent and then present. With no package
 * answering the launch intent, the click starts nothing. Once a launcher activity is registered
 * for the host, the click opens it and names this theme.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppThemeSetActivityTest {

	@Test
	public void applyOpensTheHostWithThisTheme() {
		AppThemeSetActivity screen = Robolectric.buildActivity(AppThemeSetActivity.class).setup().get();
		assertEquals(List.of("Apply the Type Plan theme in the lock screen app.", "Apply"),
				Screens.texts(screen.findViewById(android.R.id.content)));
		screen.findViewById(R.id.apply).performClick();
		// The host is not installed yet, so no activity is started, and the test still expects the
		// screen to finish.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());

		ComponentName host = new ComponentName("com.evrotia.goscreenlock", "com.evrotia.goscreenlock.Main");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The host's activity gets a MAIN/LAUNCHER filter so that getLaunchIntentForPackage finds
		// it and returns an intent aimed at that component.
		packageManager.addActivityIfNotPresent(host);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(host, launcher);
		screen = Robolectric.buildActivity(AppThemeSetActivity.class).setup().get();
		((Button) screen.findViewById(R.id.apply)).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(host, started.getComponent());
		// The theme extra carries this app's package name.
		assertEquals("com.evrotia.goscreenlock.theme.typeplan", started.getStringExtra("theme"));
		assertTrue(screen.isFinishing());
	}
}
