/*
 * Robolectric tests of the BBTime clock sync, which draws on three time sources: GPS fixes pushed
 * through the shadowed LocationManager, SNTP from the machine's loopback server, and server time
 * from a local GameServer reached through a BBServerCommunicationHandler. BBTime is driven through
 * static calls. Its context, timeouts, server list, handler and listener are therefore set before
 * each test and undone after it, so one test's state does not carry into the next. Blocking offset
 * calls hold the test thread, so GPS fixes come from a helper thread. Asynchronous calls report to
 * Unity, and the UnityMessages rule collects those reports in order.
 */
package com.zalvino.blockbox.bbtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbcommunication.BBServerCommunicationHandler;
import com.zalvino.blockbox.unity.IBBTimeUnityCallbackBridge;
import com.zalvino.blockbox.unity.UnityMessages;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

	/** The machine's own SNTP server (chrony on loopback, started by .ci/run). */
	private static final List<String> LOCAL_SNTP = Arrays.asList("127.0.0.1");

	@Rule
	public UnityMessages unity = new UnityMessages();

	private final Context context = RuntimeEnvironment.getApplication();
	private ShadowLocationManager locations;
	private GameServer server;
	private BBServerCommunicationHandler handler;
	/**
	 * Synchronized because interval syncs run in the background while the test reads this list;
	 * tests compare it with the expected order of announcing sources.
	 */
	private final List<String> synced = Collections.synchronizedList(new ArrayList<String>());

	private final IBBTimeListener listener = new IBBTimeListener() {
		public void onGpsTimeSynced() {
			synced.add("gps");
		}

		public void onSntpTimeSynced() {
			synced.add("sntp");
		}

		public void onServerTimeSynced() {
			synced.add("server");
		}
	};

	@Before
	public void sources() throws Exception {
		// gpsFixAhead uses this shadow to see when a GPS listener registers and to push a fix; GPS
		// starts enabled, and tests disable it to make that source fail.
		locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Two tests set the context back to null later to check the no-context failure.
		BBTime.setContext(context);
		// A fresh handler's threads may first sleep their 3 s paused wait before they see the start,
		// then look for messages once a second.
		BBTime.setTimeout(5000);
		BBTime.setMaxRetryAttempts(0);
		BBTime.setSntpServerList(LOCAL_SNTP);
		// Unqualified, BBTimeUnity resolves to the same-package
		// com.zalvino.blockbox.bbtime.BBTimeUnity, not the bbtime.unity class the blocking tests
		// name in full, so its server list is set on its own.
		BBTimeUnity.mSntpServerList = LOCAL_SNTP;
		server = new GameServer();
		// The handler is given to BBTime only by tests that need server time, so the other tests
		// have no server source.
		handler = BBServerCommunicationHandler.initServerCommunicationHandler(server.url("/service"), 0, context);
		handler.start();
		BBTime.addTimeListener(listener);
	}

	@After
	public void stop() {
		BBTime.removeTimeListener(listener);
		// The handler is detached before reset, and both happen before the handler and the
		// GameServer stop below.
		BBTime.setServerCommunicationHandler(null);
		BBTime.reset();
		handler.stop();
		server.stop();
	}

	/** The GPS receiver: once asked for fixes, it gives one whose time is ahead of the local clock. */
	private void gpsFixAhead(long ahead) {
		// Runs on its own thread because the blocking calc and sync calls hold the test thread
		// until a fix arrives. It polls every 5 ms, up to 300 times (1.5 s), for a GPS update
		// listener, then sends one fix either way, stamped now plus ahead.
		new Thread(() -> {
			for (int i = 0; i < 300 && locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setTime(System.currentTimeMillis() + ahead);
			locations.simulateLocation(fix);
		}).start();
	}

	/**
	 * Allows under 300 ms either way for the time between stamping a fix or reply and reading the
	 * offset; expected 5000 accepts 4701 through 5299.
	 */
	private static void assertNear(long expected, long actual) {
		assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 300);
	}

	@Test
	public void blockingOffsetsFromUnity() {
		gpsFixAhead(5000);
		assertNear(5000, com.zalvino.blockbox.bbtime.unity.BBTimeUnity.calcGpsTimeOffset());
		// chrony serves this machine's own clock.
		assertNear(0, com.zalvino.blockbox.bbtime.unity.BBTimeUnity.calcSntpTimeOffset());
		// Server offsets need the handler. The server then stamps its replies 7000 ms behind this
		// machine's clock, so the offset should come out near -7000.
		BBTime.setServerCommunicationHandler(handler);
		server.setClockOffset(-7000);
		assertNear(-7000, com.zalvino.blockbox.bbtime.unity.BBTimeUnity.calcServerTimeOffset());
	}

	@Test
	public void nothingFoundGivesTheMarker() {
		// The 300 ms timeout keeps the failing waits short. No handler has been set in this test,
		// so no server offset can be found and Integer.MIN_VALUE comes back.
		com.zalvino.blockbox.bbtime.unity.BBTimeUnity.setTimeout(300);
		assertEquals(Integer.MIN_VALUE, com.zalvino.blockbox.bbtime.unity.BBTimeUnity.calcServerTimeOffset());
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(Integer.MIN_VALUE, BBTime.calcGpsTimeOffset());
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A GPS time more than a year ahead is not believed.
		gpsFixAhead(400L * 24 * 3600 * 1000);
		assertEquals(Integer.MIN_VALUE, BBTime.calcGpsTimeOffset());
		// Nor one 30 days ahead or behind, which no int offset holds.
		gpsFixAhead(30L * 24 * 3600 * 1000);
		// The L suffix keeps these products in long. 30 days is 2,592,000,000 ms, above
		// Integer.MAX_VALUE (2,147,483,647), and minus 30 days is below Integer.MIN_VALUE, so both
		// give the marker.
		assertEquals(Integer.MIN_VALUE, BBTime.calcGpsTimeOffset());
		gpsFixAhead(-30L * 24 * 3600 * 1000);
		assertEquals(Integer.MIN_VALUE, BBTime.calcGpsTimeOffset());
		BBTime.setSntpServerList(Arrays.asList("127.0.0.1", "127.0.0.2"));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(Integer.MIN_VALUE, BBTime.calcSntpTimeOffset());
		BBTime.setContext(null);
		assertEquals(Integer.MIN_VALUE, BBTime.calcGpsTimeOffset());
	}

	@Test
	public void asynchronousOffsetsFromUnity() throws Exception {
		// Results go to the Unity object Clock through OnGps and OnSntp, each printed as
		// "Clock.Method: flag;offset".
		IBBTimeUnityCallbackBridge bridge = new IBBTimeUnityCallbackBridge();
		bridge.setUnityObject("Clock");
		bridge.setUnityMethodOnGpsTimeSync("OnGps");
		bridge.setUnityMethodOnSntpTimeSync("OnSntp");

		// Returns before the result arrives; the loop waits up to 300 × 10 ms = 3 s for the first
		// Unity message.
		BBTimeUnity.calcSntpTimeOffset(1000, bridge);
		for (int i = 0; i < 300 && unity.get().isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertTrue(unity.get().toString(), unity.get().get(0).startsWith("Clock.OnSntp: 1;"));
		// The offset is parsed from after the semicolon and should be near 0 against the local
		// clock.
		assertNear(0, Integer.parseInt(unity.get().get(0).split(";")[1]));

		// The fix thread starts first so that it is already waiting when this call registers its
		// GPS listener.
		gpsFixAhead(3000);
		BBTimeUnity.calcGpsTimeOffset(1500, bridge);
		for (int i = 0; i < 300 && unity.get().size() < 2; i++) {
			Thread.sleep(10);
		}
		assertTrue(unity.get().get(1).startsWith("Clock.OnGps: 1;"));
		assertNear(3000, Integer.parseInt(unity.get().get(1).split(";")[1]));

		// A GPS time 30 days ahead is more than the int offset holds.
		gpsFixAhead(30L * 24 * 3600 * 1000);
		BBTimeUnity.calcGpsTimeOffset(1500, bridge);
		for (int i = 0; i < 300 && unity.get().size() < 3; i++) {
			Thread.sleep(10);
		}
		// An offset too large for an int is reported as failure with flag 0 and offset 0, not as
		// Integer.MIN_VALUE.
		assertEquals("Clock.OnGps: 0;0", unity.get().get(2));

		BBTime.setContext(null);
		BBTimeUnity.calcGpsTimeOffset(100, bridge);
		BBTimeUnity.calcSntpTimeOffset(100, bridge);
		// Read with no wait loop: with a null context, both failures are expected to be sent
		// before the calls return.
		assertEquals(Arrays.asList("Clock.OnGps: 0;0", "Clock.OnSntp: 0;0"), unity.get().subList(3, 5));
	}

	@Test
	public void syncedTimePrefersGpsThenSntpThenServer() {
		BBTime.setServerCommunicationHandler(handler);
		server.setClockOffset(60000);
		assertTrue(BBTime.syncServerTime());
		assertNear(60000, BBTime.getLocalTimeOffsetServer());
		// With only the server synced, the synced time is the local clock plus the server's 60000
		// ms.
		assertNear(System.currentTimeMillis() + 60000, BBTime.getSyncedTimeLong());

		assertTrue(BBTime.syncSntpTime());
		// SNTP outranks the server, so the synced time drops back to the local clock that chrony
		// serves.
		assertNear(System.currentTimeMillis(), BBTime.getSyncedTime().getTime());

		gpsFixAhead(20000);
		assertTrue(BBTime.syncGpsTime());
		// GPS outranks both, giving now plus 20000.
		assertNear(System.currentTimeMillis() + 20000, BBTime.getSyncedTime().getTime());
		assertEquals(Arrays.asList("server", "sntp", "gps"), synced);

		// reset clears all three flags, and the synced time falls back to the local clock.
		BBTime.reset();
		assertFalse(BBTime.isGpsSynced() || BBTime.isSntpSynced() || BBTime.isServerSynced());
		assertNear(System.currentTimeMillis(), BBTime.getSyncedTimeLong());
	}

	@Test
	public void gpsThatFailsCascadesToSntpAndThenTheServer() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		BBTime.setSntpServerList(Arrays.asList("127.0.0.2"));
		BBTime.setServerCommunicationHandler(handler);
		server.setClockOffset(30000);
		// syncGpsTime returns false, yet the flags below show it went on to SNTP and then to the
		// server.
		assertFalse(BBTime.syncGpsTime());
		assertFalse(BBTime.isGpsSynced());
		assertFalse(BBTime.isSntpSynced());
		assertTrue(BBTime.isServerSynced());
		// Failed sources are expected to report the fallback's offset: GPS gives about 30000, and
		// SNTP equals the server's.
		assertNear(30000, BBTime.getLocalTimeOffsetGps());
		assertEquals(BBTime.getLocalTimeOffsetServer(), BBTime.getLocalTimeOffsetSntp());
		// Only the server's listener call fires; the fallback announces neither GPS nor SNTP.
		assertEquals(Arrays.asList("server"), synced);
		assertFalse(BBTime.syncAll());
	}

	/**
	 * Counts live threads named syncThread in the snapshot from getAllStackTraces.
	 */
	private static int syncThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("syncThread") && thread.isAlive()) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void intervalSyncRepeatsUntilStopped() throws Exception {
		BBTime.setServerCommunicationHandler(handler);
		BBTime.setSyncInterval(100);
		// Starts in quick succession, and a stop and start while a cycle runs, keep one chain.
		BBTime.startIntervalSyncServerTime();
		BBTime.startIntervalSyncServerTime();
		BBTime.stopIntervalSyncServerTime();
		BBTime.startIntervalSyncServerTime();
		// Waits up to 500 × 10 ms = 5 s for three server syncs at the 100 ms interval.
		for (int i = 0; i < 500 && synced.size() < 3; i++) {
			Thread.sleep(10);
		}
		// Takes the lowest of five samples 30 ms apart, so a moment when one cycle's thread is
		// still ending as the next starts does not count; two live chains would show at least 2 in
		// every sample.
		int fewest = Integer.MAX_VALUE;
		for (int i = 0; i < 5; i++) {
			fewest = Math.min(fewest, syncThreads());
			Thread.sleep(30);
		}
		assertEquals(1, fewest);
		BBTime.stopIntervalSyncAll();
		assertTrue(synced.size() >= 2);
		assertFalse(BBTime.isIntervalSyncServerStarted());
		// The first half second lets a cycle already under way finish; no sync may be heard during
		// the second.
		Thread.sleep(500);
		int heard = synced.size();
		Thread.sleep(500);
		assertEquals(heard, synced.size());
	}

	@Test
	public void nmeaTimeIsTheSentencesUtcSecondAndItsArrival() throws Exception {
		BBTimeNmeaListener nmea = new BBTimeNmeaListener();
		// In $GPRMC, the first field is the UTC time as hhmmss and the ninth is the date as
		// ddmmyy.
		nmea.onNmeaReceived(0, "$GPRMC,103045,A,4807.038,N,01131.000,E,022.4,084.4,161226,003.1,W*6B");
		// Date.UTC counts years from 1900 and months from 0, so 126 and 11 match the sentence's yy
		// 26 and month 12, at 10:30:45.
		assertEquals(Date.UTC(126, 11, 16, 10, 30, 45), nmea.nmeaDate.getTime());
		Date arrival = nmea.foundDate;
		// Other sentences that follow leave the pair as it was.
		Thread.sleep(20);
		// After the 20 ms pause, a re-stamped arrival would differ from the one kept, so equality
		// shows that the GPGGA sentence left it alone.
		nmea.onNmeaReceived(0, "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
		assertEquals(arrival, nmea.foundDate);
	}

	@Test
	public void serverTimeStrings() throws Exception {
		Date date = BBTime.parseServerTimeStringToDate("2026-12-16T12:30:45.123456+02:00");
		// The +02:00 offset is taken off, so 12:30 becomes 10:30 UTC, and of the six fraction
		// digits only 123 ms remain.
		assertEquals(Date.UTC(126, 11, 16, 10, 30, 45) + 123, date.getTime());
		// Formatting writes UTC with three fraction digits and +00:00.
		assertEquals("2026-12-16T10:30:45.123+00:00", BBTime.parseDateToServerTimeString(date));
		// The round trip gives back an equal Date, since nothing below a millisecond is left to
		// lose.
		assertEquals(date, BBTime.parseServerTimeStringToDate(BBTime.parseDateToServerTimeString(date)));
	}
}
