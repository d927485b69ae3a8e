package com.evrotia.goscreenlock.theme.typeplan;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Screen size, density and switches shared by the lock screen's parts.
 */
public final class AppConfig {

	/** The logging switch. */
	public static final boolean DEBUG = false;

	/** Decode bounds of the backgrounds, which are 800x1280. */
	public static final int MAX_WIDTH = 800;
	public static final int MAX_HEIGHT = 1280;

	/** The product number sent to the servers. */
	public static final int FUN_CODE = 61;

	public static int screenWidth = 480;
	public static int screenHeight = 800;

	public static boolean unlocking = false;

	private static float density = 1.0f;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/** Density-independent pixels to whole pixels. */
	public static int dp(float dip) {
		return (int) (dip * density + 0.5f);
	}

	/** The current time in the given pattern. */
	public static String formatPattern(String pattern, Context context) {
		return DateFormat.format(pattern, System.currentTimeMillis()).toString();
	}

	public static int statusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isDigits(String text) {
		return text != null && text.matches("\\d+");
	}

	// Rounds down, so a ring's dot count follows its length and ring 0 gets none.
	public static float floor(float value) {
		return (float) Math.floor(value);
	}
}
