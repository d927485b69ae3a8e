/*
 * Robolectric tests for `RadialDragView`, the unlocker at child index 2 of the lock screen's root
 * view, driven by touch events posted at its centre. A press sets `mode` to 1 and starts a
 * ring-and-targets animation. A release away from any target runs a ripple and a reverse pass that
 * returns `mode` to 0 and clears `pressThread`. Dragging onto the left or right target sends the
 * host's unlock broadcast and finishes the activity. Further tests cover how the targets move in
 * full-screen mode, vibration when a target is entered, and the intro ripple that starts after
 * resume.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

import static com.evrotia.goscreenlock.theme.typeplan.Screens.drag;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.dragOnto;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.rootView;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.startLockScreen;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.touch;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.unlockerCentre;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;
import com.evrotia.goscreenlock.theme.typeplan.RootView;
import com.evrotia.goscreenlock.theme.typeplan.TestRootView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class UnlockerTest {

	/**
	 * Keeps only the host's unlock broadcasts; Robolectric starts each test with a new
	 * application, so the list holds only this test's broadcasts.
	 */
	private static List<Intent> unlocks() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.evrotia.goscreenlock.unlock".equals(i.getAction())).toList();
	}

	private static Vibrator vibrator() {
		return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void pressRingRippleAndIdleAgain() throws Exception {
		RootView root = rootView(startLockScreen());
		// Child 2 of the root is the unlocker in every test here.
		RadialDragView unlocker = (RadialDragView) root.getChildAt(2);
		float x = unlockerCentre(root)[0];
		float y = unlockerCentre(root)[1];

		touch(unlocker, MotionEvent.ACTION_DOWN, x, y);
		assertEquals(1, unlocker.mode);
		// While pressed, the ring shrinks below dp(20) as the targets fade in past half alpha; the
		// wait lasts until both have happened.
		waitFor("the ring and targets", () -> unlocker.alphaProgress > 0.5f && unlocker.ringRadius < AppConfig.dp(20));
		// A 10-pixel move is far short of any target, so the release only ripples and sends no
		// unlock broadcast.
		touch(unlocker, MotionEvent.ACTION_MOVE, x + 10, y);
		touch(unlocker, MotionEvent.ACTION_UP, x + 10, y);
		assertTrue(unlocker.rippleRunning);
		waitFor("the reverse pass", () -> unlocker.mode == 0);
		assertNull(unlocker.pressThread);
		assertTrue(unlocks().isEmpty());

		// A second press must start a new pass, which shows the first pass left no thread or mode
		// behind.
		touch(unlocker, MotionEvent.ACTION_DOWN, x, y);
		assertEquals(1, unlocker.mode);
		touch(unlocker, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void leftTargetOpensTheCamera() throws Exception {
		TestRootView activity = startLockScreen();
		// (-1, 0) drags onto the left target: `type` 1 with action "camera".
		dragOnto(rootView(activity), -1, 0);
		Intent unlock = unlocks().get(0);
		assertEquals("com.evrotia.goscreenlock.theme.typeplan", unlock.getStringExtra("theme"));
		assertEquals(1, unlock.getIntExtra("type", -1));
		assertEquals("camera", unlock.getStringExtra("action"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rightTargetUnlocks() throws Exception {
		TestRootView activity = startLockScreen();
		dragOnto(rootView(activity), 1, 0);
		Intent unlock = unlocks().get(0);
		assertEquals("com.evrotia.goscreenlock.theme.typeplan", unlock.getStringExtra("theme"));
		// The right target sends a plain unlock with no `type` extra.
		assertFalse(unlock.hasExtra("type"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fullScreenHostMovesTheTargetsWithTheCircle() throws Exception {
		RootView root = rootView(startLockScreen());
		Bundle settings = new Bundle();
		settings.putBoolean("isfullscreen", true);
		// Starting with `isfullscreen` moves the unlocker's circle down, and the targets are
		// expected to move with it.
		root.onStart(settings);
		float[] c = unlockerCentre(root);
		// low on the camera target: its lower half, below where it sat before the circle moved down
		drag(root.getChildAt(2), c[0], c[1], c[0] - AppConfig.dp(100), c[1] + AppConfig.dp(30));
		assertEquals("camera", unlocks().get(0).getStringExtra("action"));
	}

	@Test
	public void enteringATargetVibratesOnceWhenQuakeIsOn() throws Exception {
		RootView root = rootView(startLockScreen());
		RadialDragView unlocker = (RadialDragView) root.getChildAt(2);
		float x = unlockerCentre(root)[0];
		float y = unlockerCentre(root)[1];
		touch(unlocker, MotionEvent.ACTION_DOWN, x, y);
		// Moving dp(100) to the left enters the left target, which vibrates once with pattern {0,
		// 50}.
		touch(unlocker, MotionEvent.ACTION_MOVE, x - AppConfig.dp(100), y);
		assertArrayEquals(new long[] { 0, 50 }, shadowOf(vibrator()).getPattern());
		// Resets the recorded pattern, so a null pattern after the next move means no new
		// vibration.
		ShadowVibrator.reset();
		// dp(98) is still inside the same target, so staying in it must not vibrate again.
		touch(unlocker, MotionEvent.ACTION_MOVE, x - AppConfig.dp(98), y);
		assertNull(shadowOf(vibrator()).getPattern());
		touch(unlocker, MotionEvent.ACTION_CANCEL, x, y);

		Bundle settings = new Bundle();
		// Turning `isquake` off through `onStart` must silence vibration on the next target entry,
		// here the right one.
		settings.putBoolean("isquake", false);
		root.onStart(settings);
		waitFor("the press to end", () -> unlocker.mode == 0);
		touch(unlocker, MotionEvent.ACTION_DOWN, x, y);
		touch(unlocker, MotionEvent.ACTION_MOVE, x + AppConfig.dp(100), y);
		assertNull(shadowOf(vibrator()).getPattern());
	}

	@Test
	public void resumeStartsTheIntroRipple() {
		RadialDragView unlocker = (RadialDragView) rootView(startLockScreen()).getChildAt(2);
		assertFalse(unlocker.rippleRunning);
		// The intro ripple is not running straight after start, and it starts within 200 ms of
		// main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(unlocker.rippleRunning);
	}
}
