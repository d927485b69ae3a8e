/*
 * Tests for `ShareActivity`, which gets the app package, class and background mark from the
 * picker's intent extras. Without a host package installed, it writes the background to `bg.jpg`
 * in the cache directory, starts an `image/png` `ACTION_SEND` aimed at the chosen activity, and
 * sends a plain unlock broadcast. With a supported host version, it starts nothing itself and
 * instead puts the send intent inside the unlock broadcast. Each share is also counted in the
 * `SHARED_COUNT` preferences and reported to the stub's logger URL. The count goes back to 0 after
 * a report is received and keeps growing while reports fail.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import static com.evrotia.goscreenlock.theme.typeplan.Screens.share;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ThemeServer server;

	@Before
	public void startServer() throws Exception {
		server = new ThemeServer(0, "1.0");
		// `loggerUrl` is static, so it is pointed at this test's stub here and moved off it in
		// `@After`.
		ServerHelper.loggerUrl = "http://127.0.0.1:" + server.port() + "/logger/world";
	}

	@After
	public void stopServer() {
		server.stop();
		ServerHelper.loggerUrl = "http://127.0.0.1:9/logger/world";
	}

	/**
	 * The same three extras the picker sends when a row is clicked.
	 */
	private static Intent shareWith(String pkg, String randomBg) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		intent.putExtra("share_package_name", pkg);
		intent.putExtra("share_class_name", pkg + ".Share");
		intent.putExtra("random_bg", randomBg);
		return intent;
	}

	/**
	 * Installs the host package with the given version code and name; installing again replaces
	 * the earlier one.
	 */
	private void installHost(int versionCode, String versionName) {
		PackageInfo host = new PackageInfo();
		host.packageName = "com.evrotia.goscreenlock";
		host.versionCode = versionCode;
		host.versionName = versionName;
		shadowOf(context.getPackageManager()).installPackage(host);
	}

	private List<Intent> unlocks() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.evrotia.goscreenlock.unlock".equals(i.getAction())).toList();
	}

	@Test
	public void sharesTheBackgroundWithTheChosenApp() throws Exception {
		// No host is installed, so the share intent is started directly.
		share(shareWith("com.android.email", "0_0"));
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals("My lock screen", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look at my lock screen today.", send.getStringExtra(Intent.EXTRA_TEXT));
		// The same text goes into `sms_body` as well as `EXTRA_TEXT`.
		assertEquals("Look at my lock screen today.", send.getStringExtra("sms_body"));
		File bg = new File(HiWorldUtil.getCacheDir(context), "bg.jpg");
		assertTrue(bg.length() > 0);
		assertEquals(Uri.fromFile(bg), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(new ComponentName("com.android.email", "com.android.email.Share"), send.getComponent());
		assertEquals(1, unlocks().size());
		assertFalse(unlocks().get(0).hasExtra("type"));
	}

	@Test
	public void hostFrom274CarriesTheShareInItsUnlock() throws Exception {
		installHost(274, "1.70");
		share(shareWith("com.android.email", "1000_3"));
		// Host 274 is supported, so the activity starts nothing itself and the send intent travels
		// in the unlock broadcast, which has `type` 3.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Intent unlock = unlocks().get(0);
		assertEquals(3, unlock.getIntExtra("type", -1));
		Intent send = unlock.getBundleExtra("shareIntent").getParcelable("shareIntent");
		// For mark 1000_3 the text uses that record's description, "Blue plan".
		assertEquals("Blue plan is on my lock screen today.", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void hostVersionRule() {
		// Cases by index: 270 is refused; 272 is accepted with names "1.63" and "1.62" but refused
		// with "1.61" and "beta"; 273 with "1.62" is refused; 280 is accepted even with name "x".
		int[] codes = { 270, 272, 272, 272, 273, 272, 280 };
		String[] names = { "1.70", "1.63", "1.62", "1.61", "1.62", "beta", "x" };
		boolean[] supported = { false, true, true, false, false, false, true };
		for (int i = 0; i < codes.length; i++) {
			installHost(codes[i], names[i]);
			ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, shareWith("com.android.email", "0_0")).create().get();
			// The failure message names the code and name of the case that failed.
			assertEquals(codes[i] + " " + names[i], supported[i], activity.versionOk);
		}
	}

	@Test
	public void countsSharesAndReportsThem() throws Exception {
		share(shareWith("com.tencent.mm", "0_0"));
		SharedPreferences counts = context.getSharedPreferences("SHARED_COUNT", Context.MODE_PRIVATE);
		// The first share sets `first_shared_app` to 1 and records the shared package.
		assertEquals(1, counts.getInt("first_shared_app", 0));
		assertEquals("com.tencent.mm", counts.getString("cur_shared_app_pkgname", null));
		waitFor("the share report", () -> server.reports().size() == 1);
		// The report is URL-decoded and split on "||"; fields 1 to 6 are checked.
		String[] report = URLDecoder.decode(server.reports().get(0), "UTF-8").split("\\|\\|");
		assertEquals(List.of("200", "1", "61", "1.0", "com.tencent.mm", "0"), List.of(report).subList(1, 7));
		// Once the report has been received, the count goes back to 0.
		waitFor("the count to start again", () -> counts.getInt("SHARED_COUNT", -1) == 0);

		server.stop();
		share(shareWith("com.tencent.mm", "0_0"));
		share(shareWith("com.tencent.mm", "0_0"));
		// Waits for the failed report attempts: with the server stopped, both shares are still
		// counted, so `SHARED_COUNT` reaches 2 and `first_shared_app` becomes 2.
		Thread.sleep(300);
		assertEquals(2, counts.getInt("SHARED_COUNT", -1));
		assertEquals(2, counts.getInt("first_shared_app", 0));
	}
}
