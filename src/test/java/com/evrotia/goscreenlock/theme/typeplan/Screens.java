package com.evrotia.goscreenlock.theme.typeplan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import com.evrotia.goscreenlock.theme.typeplan.utils.ShareActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Test helpers: the lock screen from its host, its texts, touches and waiting for threads. */
public final class Screens {

	public static TestRootView startLockScreen() {
		return Robolectric.buildActivity(TestRootView.class).setup().get();
	}

	public static RootView rootView(Activity activity) {
		return (RootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The texts of the visible TextViews below the view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the background threads run for a while, then the main looper. */
	public static void settle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Press at (x, y), move to (toX, toY) and release there. */
	public static void drag(View view, float x, float y, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Where the unlocker's centre icon rests, from the view's own circle top. */
	public static float[] unlockerCentre(RootView root) throws ReflectiveOperationException {
		View unlocker = root.getChildAt(2);
		Field baseY = unlocker.getClass().getDeclaredField("baseY");
		baseY.setAccessible(true);
		return new float[] { AppConfig.screenWidth / 2, baseY.getFloat(unlocker) + AppConfig.dp(100) };
	}

	/**
	 * Drags the unlocker's centre icon by (dx, dy) times the circle's radius and releases it, once
	 * an earlier press has ended.
	 */
	public static void dragOnto(RootView root, int dx, int dy) throws Exception {
		Field pressThread = root.getChildAt(2).getClass().getDeclaredField("pressThread");
		pressThread.setAccessible(true);
		waitFor("the unlocker to be idle", () -> {
			try {
				return pressThread.get(root.getChildAt(2)) == null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		float[] c = unlockerCentre(root);
		drag(root.getChildAt(2), c[0], c[1], c[0] + dx * AppConfig.dp(100), c[1] + dy * AppConfig.dp(100));
	}

	/** Installs an app whose activity PKG.Share takes shared PNG pictures. */
	public static void installShareApp(String pkg) throws Exception {
		ComponentName component = new ComponentName(pkg, pkg + ".Share");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/png");
		packageManager.addIntentFilterForActivity(component, filter);
	}

	/** Runs ShareActivity with the intent until it has shared and finished. */
	public static ShareActivity share(Intent intent) throws InterruptedException {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).create().get();
		waitFor("the share", activity::isFinishing);
		return activity;
	}

	public static byte[] jpeg(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(80, 128, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(new Color(rgb));
		graphics.fillRect(0, 0, 80, 128);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
