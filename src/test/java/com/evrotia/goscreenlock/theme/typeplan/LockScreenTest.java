package com.evrotia.goscreenlock.theme.typeplan;

import static com.evrotia.goscreenlock.theme.typeplan.Screens.rootView;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.startLockScreen;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.texts;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.typeplan.data.PlanRecordStore;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	/**
	 * Full English weekday name, for example "Monday", the form the clock's weekday row is
	 * expected to show.
	 */
	private static String weekday() {
		return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
	}

	@Test
	public void showsBundledBackgroundClockAndUnlocker() throws Exception {
		RootView root = rootView(startLockScreen());
		// No plan picture is cached, so the background is the bundled R.drawable.bg.
		assertEquals(R.drawable.bg, shadowOf(root.backgroundView.getDrawable()).getCreatedFromResId());
		List<String> texts = texts(root.clockView);
		// By default the first clock text is 24-hour HH:mm, for example "07:05" or "23:59".
		assertTrue(texts.get(0), texts.get(0).matches("([01]\\d|2[0-3]):[0-5]\\d"));
		assertTrue(texts.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertTrue(texts.contains(weekday()));
		// Before the host reports a level, the clock shows 1%.
		assertTrue(texts.contains("Charging(1%)"));
		// Background, clock and unlocker. The share picker is added as a child only when it is
		// opened.
		assertEquals(3, root.getChildCount());
		assertTrue(Screens.unlockerCentre(root)[1] > AppConfig.screenHeight / 2);
	}

	@Test
	public void followsTheHostsCalls() {
		RootView root = rootView(startLockScreen());
		Bundle level = new Bundle();
		level.putString("type", "batterylevel");
		level.putInt("param", 42);
		// A batterylevel call with param 42 turns the row into "Charging(42%)". A batterystate
		// call with param 2 then makes that text go.
		root.onMonitor(level);
		assertTrue(texts(root.clockView).contains("Charging(42%)"));
		Bundle state = new Bundle();
		state.putString("type", "batterystate");
		state.putInt("param", 2);
		root.onMonitor(state);
		assertFalse(texts(root.clockView).contains("Charging(42%)"));

		Bundle settings = new Bundle();
		settings.putBoolean("isdisplaydate", true);
		settings.putString("dateformat", "dd/MM/yyyy");
		// istime24 0 switches to 12-hour time with AM/PM, for example "07:05 PM". dateformat sets
		// the date row's pattern.
		settings.putInt("istime24", 0);
		root.onStart(settings);
		List<String> texts = texts(root.clockView);
		assertTrue(texts.get(0), texts.get(0).matches("(0[1-9]|1[0-2]):[0-5]\\d (AM|PM)"));
		assertTrue(texts.contains(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));

		// With isdisplaydate false, no text matching dd:dd remains, and the weekday and date are
		// gone too.
		settings.putBoolean("isdisplaydate", false);
		root.onStart(settings);
		texts = texts(root.clockView);
		assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.matches(".*\\d\\d:\\d\\d.*")));
		assertFalse(texts.contains(weekday()));
		assertFalse(texts.contains(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
	}

	@Test
	public void timeTickAndNextAlarmRefreshTheClock() throws Exception {
		// A NEXT_ALARM_FORMATTED value made only of digits is read as epoch milliseconds and shown
		// as " EE HH:mm", with a leading space.
		String millis = "1800000000000";
		String formatted = " " + new SimpleDateFormat("EE HH:mm").format(new Date(Long.parseLong(millis)));
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, millis);
		ActivityController<TestRootView> controller = Robolectric.buildActivity(TestRootView.class).setup();
		RootView root = rootView(controller.get());
		assertTrue(texts(root.clockView).contains(formatted));
		TextView time = (TextView) root.clockView.findViewById(1000);
		// The time is blanked first so that the tick's refresh can be seen.
		time.setText("--:--");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));

		Settings.System.putString(root.getContext().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 07:30");
		// Changing the setting alone does not redraw the alarm row. It is read again only after
		// onResume.
		assertFalse(texts(root.clockView).contains(" Mon 07:30"));
		// Resume starts DelayTask, which sleeps 500 ms on another thread, so the test polls with
		// waitFor instead of idling once.
		controller.pause().resume();
		waitFor("the alarm row", () -> texts(root.clockView).contains(" Mon 07:30"));

		Settings.System.putString(root.getContext().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, millis);
		controller.pause().resume();
		// Digits again go through the millisecond format, so the row goes back to the formatted
		// time.
		waitFor("the formatted alarm", () -> texts(root.clockView).contains(formatted));
	}

	@Test
	public void cachedPlanPictureIsTheBackgroundInItsFontColour() throws Exception {
		// A record for today's day of year, with the picture already in the cache path, lets the
		// lock screen show it without downloading from the URL.
		PlanRecordStore store = new PlanRecordStore(RuntimeEnvironment.getApplication());
		store.insertRecord("1700_1", "Harbour", "http://127.0.0.1:9/pic", "0xFF00C000",
				Calendar.getInstance().get(Calendar.DAY_OF_YEAR), System.currentTimeMillis());
		File picture = new File(HiWorldUtil.getFileCachePath(RuntimeEnvironment.getApplication(), "1700_1"));
		Files.write(picture.toPath(), Screens.jpeg(0x3366CC));

		RootView root = rootView(startLockScreen());
		assertEquals("1700_1", root.currentBg);
		assertNotNull(root.backgroundBitmap);
		assertSame(root.backgroundBitmap, ((BitmapDrawable) root.backgroundView.getDrawable()).getBitmap());
		// The record's colour string "0xFF00C000" becomes the time text colour (view id 1000).
		assertEquals(0xFF00C000, ((TextView) root.clockView.findViewById(1000)).getCurrentTextColor());

		store.updateRecord("1700_1", "Harbour", "http://127.0.0.1:9/pic", "#FF112233",
				Calendar.getInstance().get(Calendar.DAY_OF_YEAR), System.currentTimeMillis());
		root = rootView(startLockScreen());
		assertEquals(0xFF112233, ((TextView) root.clockView.findViewById(1000)).getCurrentTextColor());

		// "112233", with no prefix, is not taken as a colour, and the text falls back to white
		// 0xFFFFFFFF.
		store.updateRecord("1700_1", "Harbour", "http://127.0.0.1:9/pic", "112233",
				Calendar.getInstance().get(Calendar.DAY_OF_YEAR), System.currentTimeMillis());
		root = rootView(startLockScreen());
		assertEquals(0xFFFFFFFF, ((TextView) root.clockView.findViewById(1000)).getCurrentTextColor());
	}

	@Test
	public void destroyLetsGoOfTheReceivers() {
		ActivityController<TestRootView> controller = Robolectric.buildActivity(TestRootView.class).setup();
		Intent tick = new Intent(Intent.ACTION_TIME_TICK);
		// The auto_upload action is the one AutoUploadReceiver answers. After destroy, neither it
		// nor the tick receiver may still be registered.
		Intent upload = new Intent("com.evrotia.typeplan.intent.action.auto_upload");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(tick));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(tick));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(upload));
	}
}
