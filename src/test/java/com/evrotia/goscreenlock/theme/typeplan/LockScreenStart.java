/*
 * Starts the lock screen once and leaves it for a person to inspect, without assertions. The pause
 * and idle let delayed refreshes land before the texts are read and the window is drawn.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: TestRootView, the host's stand-in, shows the lock screen; its texts are
 * printed and a screenshot goes to target/lock-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenStart {

	@Test
	public void start() throws Exception {
		TestRootView activity = Robolectric.buildActivity(TestRootView.class).setup().get();
		// DelayTask sleeps 500 ms off the UI thread before it refreshes the alarm row. Waiting 700
		// ms and then idling the main looper lets that refresh show.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		// The bitmap is sized from the laid-out decor view. NATIVE graphics mode makes the draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/lock-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Only the TextView's own visibility is checked. A group is walked even when it is hidden.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
