/*
 * Tests for the picture-download path. The `DOWNLOAD` broadcast makes a receiver start
 * `PicDowmloadService` with the download task extra. The service posts a model request to a local
 * `ThemeServer` stub, reached through the static `ServerHelper.serverHost`. Depending on the
 * stored records, it fetches the stored picture into the file cache and updates that record's
 * query day and count. The tests also check that the lock screen broadcasts `DOWNLOAD` once a
 * record's stored query time is five hours old. They cover a mobile network behind a proxy and a
 * device with no network. The last test checks how `parseModels` orders the models in an answer.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import static com.evrotia.goscreenlock.theme.typeplan.Screens.jpeg;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.rootView;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.settle;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.startLockScreen;
import static com.evrotia.goscreenlock.theme.typeplan.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;
import com.evrotia.goscreenlock.theme.typeplan.RootView;
import com.evrotia.goscreenlock.theme.typeplan.data.PlanRecordStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The action string the download receiver listens for, spelled exactly as the app uses it.
	 */
	private static final String DOWNLOAD = "com.evrotia.goscreenlock.theme.typeplan.PicDownloadb_boardcast";
	private final Context context = RuntimeEnvironment.getApplication();
	private final PlanRecordStore store = new PlanRecordStore(context);
	private ThemeServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the stub take any free port; `serverHost` is pointed at it.
		server = new ThemeServer(0, "1.0");
		ServerHelper.serverHost = "127.0.0.1:" + server.port();
	}

	@After
	public void stopServer() {
		server.stop();
		// `serverHost` is static and outlives the test, so it is moved off the stopped server.
		ServerHelper.serverHost = "127.0.0.1:9";
	}

	/** The download broadcast, BootReceiver and the service it starts. */
	private PicDowmloadService download() {
		// Clears earlier starts so the lookup below finds the service started by this broadcast.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		context.sendBroadcast(new Intent(DOWNLOAD));
		// Running the main looper delivers the broadcast, which lets the receiver start the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServerHelper.downloadExtraValue, started.getStringExtra(ServerHelper.filterExtraKey));
		// Runs the service with the receiver's own intent: `onCreate`, then `onStartCommand` with
		// flags 0 and start id 1.
		return Robolectric.buildService(PicDowmloadService.class, started).create().startCommand(0, 1).get();
	}

	private static int today() {
		// Day of year, the unit the store keeps as a record's query day.
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	@Test
	public void broadcastPostsTheProtocolHeader() throws Exception {
		download();
		waitFor("the model request", () -> server.modelRequests().size() == 1);
		JSONObject request = new JSONObject(server.modelRequests().get(0));
		// With only the seeded records, the request asks from mark 0, and its `phead` carries
		// `pversion` "1.0".
		assertEquals(0, request.getLong("mark"));
		assertEquals("1.0", request.getJSONObject("phead").getString("pversion"));
	}

	@Test
	public void newModelsEndAtTheirHiddenKeys() throws Exception {
		// The stub offers model `1800_7`; after the request and a further 300 ms, no image for it
		// is saved and the last mark is still "0_noid".
		server.addPicture(1800, 7, jpeg(0xFF0000), "2026-12-01 08:00:00", "Coast", "#FFFFFF");
		download();
		waitFor("the model request", () -> server.modelRequests().size() == 1);
		settle(300);
		assertFalse(new File(HiWorldUtil.getImagePath(context, "1800_7")).exists());
		assertEquals("0_noid", store.getLastMark());
	}

	@Test
	public void withoutNewModelsTheStoredPictureIsFetchedAndShown() throws Exception {
		byte[] picture = jpeg(0x00AA00);
		server.addPicture(1700, 1, picture, "2026-12-01 08:00:00", "Harbour", "#FF00AA00");
		// A record already queried today and pointing at the stub's picture, so the service
		// fetches the stored picture.
		store.insertRecord("1700_1", "Harbour", server.pictureUrl(1700, 1), "#FF00AA00", today(), System.currentTimeMillis());
		File file = new File(HiWorldUtil.getFileCachePath(context, "1700_1"));
		download();
		waitFor("the picture", () -> file.length() == picture.length);
		assertArrayEquals(picture, Files.readAllBytes(file.toPath()));

		RootView root = rootView(startLockScreen());
		// The lock screen's text view 1000 takes the record's colour, 0xFF00AA00.
		assertEquals(0xFF00AA00, ((TextView) root.findViewById(1000)).getCurrentTextColor());

		// Sets the query day back to yesterday with count 5; the next download must raise the
		// count and set the day to today.
		store.updateQueryStats("1700_1", today() - 1, 5);
		download();
		waitFor("the query stats", () -> store.getQueryTime("1700_1") > 5);
		assertEquals(today(), store.getQueryDay("1700_1"));
	}

	@Test
	public void outOfDatePictureAsksForADownload() throws Exception {
		// 5 × 3600 × 1000 = 18,000,000 ms, five hours before now.
		long fiveHoursAgo = System.currentTimeMillis() - 5 * 3600 * 1000;
		store.insertRecord("1700_1", "Harbour", server.pictureUrl(1700, 1), "#FF00AA00", today(), System.currentTimeMillis());
		Files.write(new File(HiWorldUtil.getFileCachePath(context, "1700_1")).toPath(), jpeg(0x00AA00));
		startLockScreen();
		// With a fresh query time and the picture file already cached, no download is requested.
		settle(300);
		assertFalse(broadcasts().contains(DOWNLOAD));

		// Only the query time has changed, so the later broadcast is caused by the stored query
		// time being five hours old.
		store.updateQueryStats("1700_1", today(), fiveHoursAgo);
		startLockScreen();
		waitFor("the download broadcast", () -> broadcasts().contains(DOWNLOAD));
	}

	private List<String> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction).toList();
	}

	@Test
	public void mobileNetworkBehindAProxyStillAsks() throws Exception {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// The proxy property is global to the JVM, so it is cleared in `finally` even if the wait
		// fails.
		System.setProperty("http.proxyHost", "proxy.example");
		try {
			download();
			waitFor("the model request", () -> server.modelRequests().size() == 1);
		} finally {
			System.clearProperty("http.proxyHost");
		}
	}

	@Test
	public void noNetworkWaitsInsteadOfAsking() throws Exception {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		download();
		// The waiting shows up as a thread whose stack includes `PeriodicUpdateTask.run`; 300 ms
		// after that the stub must still have had no request.
		waitFor("the waiting task", () -> Thread.getAllStackTraces().values().stream().anyMatch(
				stack -> List.of(stack).toString().contains("PeriodicUpdateTask.run")));
		settle(300);
		assertTrue(server.modelRequests().isEmpty());
	}

	@Test
	public void modelsAreSortedByPubtime() throws Exception {
		JSONObject answer = new JSONObject("{\"result\":1,\"count\":3,\"mark\":1900,\"models\":["
				+ "{\"id\":2,\"pubtime\":\"2026-12-02 10:00:00\"},{\"id\":1,\"pubtime\":\"2026-11-30 23:59:00\"},"
				+ "{\"id\":3,\"pubtime\":\"2026-12-02 10:01:00\"}]}");
		List models = HiWorldUtil.parseModels(answer);
		// Sorted by `pubtime`, oldest first: 11-30 23:59 (id 1), 12-02 10:00 (id 2), 12-02 10:01
		// (id 3).
		assertEquals(List.of(1, 2, 3), models.stream().map(m -> ((HashMap) m).get("id")).toList());
		// Each model map also gets the answer's top-level `mark`, as a `Long`.
		assertEquals(1900L, ((HashMap) models.get(0)).get("mark"));
		// An answer with `result` 0 gives an empty list.
		assertTrue(HiWorldUtil.parseModels(new JSONObject("{\"result\":0}")).isEmpty());
	}
}
