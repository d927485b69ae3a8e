/*
 * Covers the bottom target, which swaps in a random background, and the top target, which shares
 * it. The choice is read back from RootView's currentBg and previousBg and from the
 * random-background row in DatabaseContentProvider. The last test calls
 * HiWorldUtil.getRandomBgName directly on a prepared cache directory.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import static com.evrotia.goscreenlock.theme.typeplan.Screens.dragOnto;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.installShareApp;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.rootView;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.share;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.startLockScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import com.evrotia.goscreenlock.theme.typeplan.data.DatabaseContentProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RandomBackgroundTest {
	/**
	 * The five bundled backgrounds. Their names end in the digit used by the random_bg_N strings.
	 */
	private static final List<String> BUNDLED = List.of("1000_1", "1000_2", "1000_3", "1000_4", "1000_5");
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads one column of the first row the provider returns for the random-background query.
	 */
	private String stored(String column) {
		try (Cursor row = context.getContentResolver().query(DatabaseContentProvider.randomBgQueryUri, null, null, null, null)) {
			row.moveToFirst();
			return row.getString(row.getColumnIndexOrThrow(column));
		}
	}

	@Test
	public void bottomTargetShowsAnotherBundledBackground() throws Exception {
		RootView root = rootView(startLockScreen());
		// The first bottom drag copies all five bundled pictures into the cache as .jpg files and
		// sets is_writed to 1.
		dragOnto(root, 0, 1);
		String[] cached = new File(HiWorldUtil.getCacheDir(context)).list();
		Arrays.sort(cached);
		assertEquals(List.of("1000_1.jpg", "1000_2.jpg", "1000_3.jpg", "1000_4.jpg", "1000_5.jpg"), List.of(cached));
		assertEquals("1", stored("is_writed"));
		assertTrue(BUNDLED.contains(root.currentBg));
		assertSame(root.backgroundBitmap, ((BitmapDrawable) root.backgroundView.getDrawable()).getBitmap());

		// With five pictures, each pick avoids both the current and the previous background.
		for (int i = 0; i < 6; i++) {
			String current = root.currentBg;
			String previous = root.previousBg;
			dragOnto(root, 0, 1);
			assertNotEquals(current, root.currentBg);
			assertNotEquals(previous, root.currentBg);
		}
		// After use, is_used_random_bg is 1, and mark holds the name now shown.
		assertEquals("1", stored("is_used_random_bg"));
		assertEquals(root.currentBg, stored("mark"));
	}

	@Test
	public void withoutItsDatabaseTheBottomTargetStillShowsOne() throws Exception {
		// A directory in the database's place keeps the database from opening. The recreated
		// provider then has no usable table, and the bottom target must still pick a bundled
		// picture.
		File database = context.getDatabasePath("type_plan.db");
		database.delete();
		database.mkdirs();
		Robolectric.buildContentProvider(DatabaseContentProvider.class).create("com.evrotia.goscreenlock.theme.typeplan.provider");
		RootView root = rootView(startLockScreen());
		dragOnto(root, 0, 1);
		assertTrue(BUNDLED.contains(root.currentBg));
		assertSame(root.backgroundBitmap, ((BitmapDrawable) root.backgroundView.getDrawable()).getBitmap());
	}

	@Test
	public void theNextLockKeepsItAndSharesItByName() throws Exception {
		installShareApp("com.android.email");
		RootView root = rootView(startLockScreen());
		dragOnto(root, 0, 1);
		String chosen = root.currentBg;

		// The next lock starts with the same random background and its bitmap loaded.
		RootView next = rootView(startLockScreen());
		assertEquals(chosen, next.currentBg);
		assertNotNull(next.backgroundBitmap);
		// The top target opens the share picker. Clicking its first row shares with the installed
		// email app and starts an intent carrying the background's name.
		dragOnto(next, 0, -1);
		next.choiceAdapter.getView(0, null, (ListView) next.settingDialog.findViewById(R.id.list_view)).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(chosen, started.getStringExtra("random_bg"));
		share(started);
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The shown name comes from string random_bg_ plus the text after the fifth character. For
		// example, "1000_3" gives "3", so random_bg_3 is used.
		String name = context.getString(R.string.class.getField("random_bg_" + chosen.substring(5)).getInt(null));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(name + " is on"));
	}

	@Test
	public void pickAvoidsCurrentAndWithThreeOrMoreThePreviousToo() throws Exception {
		// The pictures are marked as written, and the files created below are what the expected
		// picks come from.
		ContentValues written = new ContentValues();
		written.put("is_writed", 1);
		context.getContentResolver().update(DatabaseContentProvider.randomBgUpdateUri, written, "_id=1", null);
		File dir = new File(HiWorldUtil.getCacheDir(context));
		dir.mkdirs();
		new File(dir, "a.jpg").createNewFile();
		new File(dir, "b.jpg").createNewFile();
		// With a (current) and b (previous) as the only pictures, b is returned, because only the
		// current one is ruled out.
		for (int i = 0; i < 20; i++) {
			assertEquals("b", HiWorldUtil.getRandomBgName(context, "a", "b"));
		}
		// With a third file, c is returned every time: once there are three or more, the previous
		// one is avoided as well.
		new File(dir, "c.jpg").createNewFile();
		for (int i = 0; i < 20; i++) {
			assertEquals("c", HiWorldUtil.getRandomBgName(context, "a", "b"));
		}
	}
}
