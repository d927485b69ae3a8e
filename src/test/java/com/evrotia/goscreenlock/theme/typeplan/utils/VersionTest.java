/*
 * Tests for the version check and the scheduled reports, both run by `PicDowmloadService`. Opening
 * the lock screen starts the service with the analytics task. With a newer version on the server,
 * the service posts a notification that opens `GOScreenLockInstallDialog`, and that dialog's
 * download button views the apk URL. `UpdateChecker` is tested on its own through an
 * `UpdateListener`: the test records which answer it gives on each call and checks how often it
 * asks the server. The last test fires the service's alarms by hand, checks the report each one
 * sends, and checks that destroying the service removes all remaining alarms.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import static com.evrotia.goscreenlock.theme.typeplan.Screens.settle;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.startLockScreen;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrotia.goscreenlock.theme.typeplan.GOScreenLockInstallDialog;
import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;
import com.evrotia.goscreenlock.theme.typeplan.R;
import com.evrotia.goscreenlock.theme.typeplan.update2.UpdateChecker;
import com.evrotia.goscreenlock.theme.typeplan.update2.UpdateInfo;
import com.evrotia.goscreenlock.theme.typeplan.update2.UpdateListener;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.ThemeServer;

/** The version server's fixed host, service.example:8888, is this machine in the test JVM's hosts file. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ThemeServer server;

	@After
	public void stopServer() {
		// Some tests never start a server.
		if (server != null) {
			server.stop();
		}
		ServerHelper.loggerUrl = "http://127.0.0.1:9/logger/world";
	}

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Builds the service with the given task extra and runs `onCreate`, then `onStartCommand` with
	 * start id 1.
	 */
	private static ServiceController<PicDowmloadService> service(String task) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicDowmloadService.class);
		intent.putExtra(ServerHelper.filterExtraKey, task);
		return Robolectric.buildService(PicDowmloadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void lockScreenStartsTheCheckThatOffersTheDownload() throws Exception {
		// Port 8888 is fixed because the version server's host and port are built in; the stub
		// offers version 1.1.
		server = new ThemeServer(8888, "1.1");
		startLockScreen();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServerHelper.uploadAnalyticValue, started.getStringExtra(ServerHelper.filterExtraKey));

		Robolectric.buildService(PicDowmloadService.class, started).create().startCommand(0, 1);
		// Starting the analytics task schedules one alarm.
		assertEquals(1, alarms().getScheduledAlarms().size());
		waitFor("the update notification", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Type Plan", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Version 1.1 is available.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification's content intent opens the install dialog.
		Intent dialogIntent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GOScreenLockInstallDialog.class.getName(), dialogIntent.getComponent().getClassName());
		GOScreenLockInstallDialog dialog = Robolectric.buildActivity(GOScreenLockInstallDialog.class, dialogIntent).setup().get();
		dialog.findViewById(R.id.download).performClick();
		Intent view = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://service.example:8888/download/typeplan-1.1.apk"), view.getData());
		assertTrue(dialog.isFinishing());

		notifications().cancelAll();
		// After the notifications are cancelled and the last update time is set to 0, a new run of
		// the service still posts no notification within 500 ms.
		HiWorldUtil.saveLastUpdateTime(context, 0);
		service(ServerHelper.uploadAnalyticValue);
		settle(500);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	/** Records which answer the check gave. */
	private static final class Answers implements UpdateListener {
		/**
		 * A copy-on-write list, so the test thread can read it while answers are being added.
		 */
		final List<String> answers = new CopyOnWriteArrayList<>();

		public void onUpToDate() { answers.add("up to date"); }
		public void onUpdateAvailable(UpdateInfo info) { answers.add("update " + info.extra); }
		public void onCancelled() { answers.add("cancelled"); }
		public void onForceUpdate() { answers.add("force"); }
		public void onFailed() { answers.add("failed"); }
	}

	@Test
	public void checkAnswersOnceADay() throws Exception {
		Answers answers = new Answers();
		new UpdateChecker().checkUpdate(context, answers);
		// With no server running, the check answers "failed".
		waitFor("no server", () -> answers.answers.equals(List.of("failed")));

		server = new ThemeServer(8888, "1.0");
		new UpdateChecker().checkUpdate(context, answers);
		// A second check made right after the first gives no new answer, even though a server is
		// now running.
		settle(300);
		assertEquals(List.of("failed"), answers.answers);

		// Setting the last update time 25 hours back lets the next check reach the server; version
		// 1.0 counts as up to date and posts no notification.
		HiWorldUtil.saveLastUpdateTime(context, System.currentTimeMillis() - 25 * 3600 * 1000L);
		new UpdateChecker().checkUpdate(context, answers);
		waitFor("the latest version", () -> answers.answers.equals(List.of("failed", "up to date")));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	/**
	 * Calls `onStartCommand` again on the same service object with a new start id, as a repeated
	 * start would.
	 */
	private static void command(ServiceController<PicDowmloadService> controller, String task, int startId) {
		controller.get().onStartCommand(new Intent().putExtra(ServerHelper.filterExtraKey, task), 0, startId);
	}

	private static List<Long> triggerTimes(List<ShadowAlarmManager.ScheduledAlarm> alarms) {
		// Sorted, so alarm lists can be compared without regard to their order.
		return alarms.stream().map(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs).sorted().collect(Collectors.toList());
	}

	@Test
	public void alarmsSendTheReportsUntilTheServiceEnds() throws Exception {
		server = new ThemeServer(0, "1.0");
		ServerHelper.loggerUrl = "http://127.0.0.1:" + server.port() + "/logger/world";
		// The last update time is set to now, so the analytics task here does not go on to a
		// version check.
		HiWorldUtil.saveLastUpdateTime(context, System.currentTimeMillis());
		ServiceController<PicDowmloadService> controller = service(ServerHelper.uploadAnalyticValue);
		command(controller, ServerHelper.uploadShareValue, 2);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(2, scheduled.size());
		// The pause makes the times of any rescheduled alarms differ, so unchanged trigger times
		// show that repeating a task keeps its alarm.
		Thread.sleep(20);
		command(controller, ServerHelper.uploadShareValue, 3);
		command(controller, ServerHelper.uploadAnalyticValue, 4);
		assertEquals(triggerTimes(scheduled), triggerTimes(alarms().getScheduledAlarms()));
		List<Integer> kinds = new CopyOnWriteArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			// Each alarm is set more than 23 hours ahead.
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 23 * 3600 * 1000L);
			// The alarm's `share` extra tells which report it sends: 1 for share, 0 for analytics;
			// the report must end with that digit.
			int clientType = shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("share", false) ? 1 : 0;
			kinds.add(clientType);
			int before = server.reports().size();
			// Fires the alarm's pending intent by hand, then waits for exactly one new report.
			alarm.operation.send();
			waitFor("the report", () -> server.reports().size() == before + 1);
			assertTrue(URLDecoder.decode(server.reports().get(before), "UTF-8").endsWith("||" + clientType));
		}
		assertTrue(kinds.contains(0) && kinds.contains(1));

		Thread.sleep(20);
		// After the share alarm has fired, a new share command must schedule a new, later share
		// alarm.
		command(controller, ServerHelper.uploadShareValue, 5);
		long shareAlarm = scheduled.get(kinds.indexOf(1)).getTriggerAtMs();
		assertTrue(alarms().getScheduledAlarms().stream().anyMatch(alarm -> alarm.getTriggerAtMs() > shareAlarm
				&& shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("share", false)));

		// Destroying the service removes all of its alarms.
		controller.destroy();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}
}
