/*
 * Drives the location managers (GPS, WLAN and tap-on-map) and the controller over them, both
 * through the static Unity facades and from Java. Robolectric's shadow LocationManager switches
 * providers on and off, injects fixes and shows which managers are registered. The UnityMessages
 * rule records what reaches Unity as "Object.Method: payload", and the bridge sends location,
 * heading and status events to object Loc. A small map class stands in for the host that hands in
 * taps. Each manager singleton, the static holders and the map provider are cleared after every
 * test so the next test starts fresh.
 */
package com.zalvino.blockbox.bblocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.zalvino.blockbox.bbcommon.position.BBPosition;
import com.zalvino.blockbox.bbcommon.position.BBPositionUtil;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProviderListener;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bblocation.exception.BBMissingDummyPositionProviderException;
import com.zalvino.blockbox.bblocation.exception.BBUnknowLocationSourceException;
import com.zalvino.blockbox.bblocation.unity.BBGPSLocationManagerUnity;
import com.zalvino.blockbox.bblocation.unity.BBLocationControllerUnity;
import com.zalvino.blockbox.bblocation.unity.BBTapOnMapLocationManagerUnity;
import com.zalvino.blockbox.bblocation.unity.BBWLANLocationManagerUnity;
import com.zalvino.blockbox.unity.IBBLocationListenerBridge;
import com.zalvino.blockbox.unity.UnityMessages;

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
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Rule
	public UnityMessages unity = new UnityMessages();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the system LocationManager, used to switch providers, send fixes and list
	 * registered listeners.
	 */
	private ShadowLocationManager locations;
	private final IBBLocationListenerBridge bridge = new IBBLocationListenerBridge();

	/** The game's map: the host that hands in taps on the map. */
	private static class Map implements IBBDummyPositionProvider {
		final List<IBBDummyPositionProviderListener> listeners = new ArrayList<IBBDummyPositionProviderListener>();

		public void addDummyPositionProviderListener(IBBDummyPositionProviderListener listener) {
			listeners.add(listener);
		}

		public void removeDummyPositionProviderListener(IBBDummyPositionProviderListener listener) {
			listeners.remove(listener);
		}

		void tap(BBPosition position) {
			// Works on a copy, so a listener can be removed during a tap without breaking the
			// loop.
			for (IBBDummyPositionProviderListener listener : new ArrayList<IBBDummyPositionProviderListener>(listeners)) {
				listener.onDummyPositionChanged(position);
			}
		}
	}

	@Before
	public void providersOn() {
		locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		bridge.setUnityObject("Loc");
		bridge.setUnityMethodOnLocationChanged("OnLocation");
		bridge.setUnityMethodOnHeadingChanged("OnHeading");
		bridge.setUnityMethodOnStatusChanged("OnStatus");
	}

	@After
	public void destroyTheSingletons() {
		// Destroys any manager singleton still alive, then clears the static holders and the map
		// provider.
		for (IBBLocationManager manager : new IBBLocationManager[] {BBGPSLocationManager.mInstance, BBWLANLocationManager.mInstance, BBTapOnMapLocationManager.mInstance}) {
			if (manager != null) {
				manager.destroy();
			}
		}
		BBLocationControllerStatic.instance = null;
		BBGPSLocationManagerStatic.instance = null;
		BBWLANLocationManagerStatic.instance = null;
		BBTapOnMapLocationManagerStatic.instance = null;
		BBUnityReference.setMapDummyPositionProvider(null);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 500 times, 10 ms apart. Each round idles the main looper so work posted to
		// the main thread runs under Robolectric.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private void awaitRequest(String provider, LocationListener manager) throws Exception {
		// Managers register with the provider asynchronously, so fixes sent before this wait could
		// be missed.
		await(() -> locations.getLocationUpdateListeners(provider).contains(manager));
	}

	/**
	 * Every fix has altitude 12.5, speed 1.5, accuracy 8 and a fixed time; a bearing is set only
	 * when given, so null leaves the fix without one.
	 */
	private static Location fix(String provider, double longitude, double latitude, Float bearing) {
		Location location = new Location(provider);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setAltitude(12.5);
		location.setSpeed(1.5f);
		location.setAccuracy(8f);
		location.setTime(1700000000000L);
		if (bearing != null) {
			location.setBearing(bearing);
		}
		return location;
	}

	@Test
	public void unitySeesWhetherTheProvidersAreEnabled() {
		assertTrue(BBLocationControllerUnity.isGpsEnabled());
		assertTrue(BBLocationControllerUnity.isWlanLocationEnabled());
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(BBLocationControllerUnity.isGpsEnabled());
		assertTrue(BBLocationControllerUnity.isWlanLocationEnabled());
		// With no context, the WLAN check gives false instead of failing.
		BBUnityReference.setContext(null);
		assertFalse(BBLocationControllerUnity.isWlanLocationEnabled());
	}

	@Test
	public void defaultControllerFromUnityForwardsFixesHeadingsAndStatus() throws Exception {
		BBLocationControllerUnity.initDefaultLocationController();
		BBLocationControllerUnity.addLocationListener(bridge);
		BBLocationControllerUnity.startUpdatingLocation();
		BBLocationControllerUnity.startUpdatingHeading();
		// The default controller registers with both the network and the GPS provider.
		awaitRequest(LocationManager.NETWORK_PROVIDER, BBWLANLocationManager.mInstance);
		awaitRequest(LocationManager.GPS_PROVIDER, BBGPSLocationManager.mInstance);

		locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 4.35, 50.85, 45f));
		// The payload is longitude, latitude, altitude, speed, 8.0 twice, time, then the source: 1
		// for a network fix, 0 for GPS, 2 for tap-on-map.
		await(() -> unity.get().contains("Loc.OnLocation: 4.35,50.85,12.5,1.5,8.0,8.0,1700000000000,1"));
		// The bearing of 45 appears twice, then 0.0, the time and source 1.
		await(() -> unity.get().contains("Loc.OnHeading: 45.0,45.0,0.0,1700000000000,1"));
		assertArrayEquals(new double[] {4.35, 50.85, 12.5, 1.5, 8, 8, 1700000000000L, 1}, BBLocationControllerUnity.getCurrentLocationArray(), 0.0001);
		assertArrayEquals(new double[] {45, 45, 0, 1700000000000L, 1}, BBLocationControllerUnity.getCurrentHeadingArray(), 0.0001);

		// A GPS fix with no bearing; its source field is 0.
		locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 4.36, 50.86, null));
		await(() -> unity.get().contains("Loc.OnLocation: 4.36,50.86,12.5,1.5,8.0,8.0,1700000000000,0"));
		assertEquals(0, BBLocationControllerUnity.getCurrentStatusArray()[0]);

		// GPS is optional: switching it off leaves the status; WLAN is required.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The status goes to 1 once the required WLAN source is off.
		await(() -> unity.get().contains("Loc.OnStatus: 1,-1"));
		assertArrayEquals(new int[] {1, -1}, BBLocationControllerUnity.getCurrentStatusArray());

		BBLocationControllerUnity.stopUpdatingLocation();
		BBLocationControllerUnity.stopUpdatingHeading();
		// Stopping removes the WLAN manager from the provider's listeners.
		assertFalse(locations.getLocationUpdateListeners().contains(BBWLANLocationManager.mInstance));
		BBLocationControllerUnity.destroy();
		// Destroying from Unity clears the singleton, so a new one can be made later.
		assertNull(BBWLANLocationManager.mInstance);
	}

	@Test
	public void gpsAloneFromUnityGivesGpsFixes() throws Exception {
		BBGPSLocationManagerUnity.initGPSLocationManager();
		BBGPSLocationManagerUnity.addLocationListener(bridge);
		BBGPSLocationManagerUnity.startUpdatingLocation();
		awaitRequest(LocationManager.GPS_PROVIDER, BBGPSLocationManager.mInstance);
		locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 2.0, 48.0, 90f));
		await(() -> unity.get().contains("Loc.OnLocation: 2.0,48.0,12.5,1.5,8.0,8.0,1700000000000,0"));
		// Index 7 of the location array is the source, 0 for GPS.
		assertEquals(0, (int) BBGPSLocationManagerUnity.getCurrentLocationArray()[7]);
		// Heading updates were not asked for.
		assertFalse(unity.get().toString().contains("OnHeading"));

		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// GPS alone, switched off, reports status "1,0".
		await(() -> unity.get().contains("Loc.OnStatus: 1,0"));
		BBGPSLocationManagerUnity.destroy();
	}

	private static boolean workerRunning(String name) {
		// Finds a live thread by name; the managers' workers carry their class names.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(name) && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void stoppedUpdatesLeaveNoWorkerAndNoRequest() throws Exception {
		IBBLocationManager[] managers = {BBGPSLocationManager.initGPSLocationManager(context), BBWLANLocationManager.initWLANLocationManager(context)};
		String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		for (int m = 0; m < managers.length; m++) {
			LocationListener manager = (LocationListener) managers[m];
			// Three start, register and stop rounds in a row must each register again.
			for (int i = 0; i < 3; i++) {
				managers[m].startUpdatingLocation();
				awaitRequest(providers[m], manager);
				managers[m].stopUpdatingLocation();
			}
			// Stopped before its worker could register.
			managers[m].startUpdatingHeading();
			managers[m].stopUpdatingHeading();
			String worker = m == 0 ? "BBGPSLocationManager" : "BBWLANLocationManager";
			// The worker started for the heading must end, even though it was stopped before it
			// registered.
			await(() -> !workerRunning(worker));
			assertFalse(locations.getLocationUpdateListeners(providers[m]).contains(manager));
		}
	}

	@Test
	public void gpsHeadingAloneStaysHeadingAfterTheProviderComesBack() throws Exception {
		BBGPSLocationManagerUnity.initGPSLocationManager();
		BBGPSLocationManagerUnity.addLocationListener(bridge);
		BBGPSLocationManagerUnity.startUpdatingHeading();
		awaitRequest(LocationManager.GPS_PROVIDER, BBGPSLocationManager.mInstance);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Switching the provider off and on again brings the status back to "0,0".
		await(() -> unity.get().contains("Loc.OnStatus: 0,0"));
		locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 2.0, 48.0, 90f));
		await(() -> unity.get().contains("Loc.OnHeading: 90.0,90.0,0.0,1700000000000,0"));
		// Only heading was started, so the fix gives a heading and no location.
		assertFalse(unity.get().toString().contains("OnLocation"));
		// A location with nothing set yet prints its defaults.
		assertTrue(BBLocation.initLocation().toString().endsWith("source = Unknown"));
		// A location with nothing set prints a short form starting with "pos = ".
		assertTrue(BBLocation.initLocation().toStringShort().startsWith("pos = "));
	}

	@Test
	public void wlanAloneFromUnityGivesNetworkFixesOnly() throws Exception {
		BBWLANLocationManagerUnity.initWLANLocationManager();
		BBWLANLocationManagerUnity.addLocationListener(bridge);
		BBWLANLocationManagerUnity.startUpdatingLocation();
		awaitRequest(LocationManager.NETWORK_PROVIDER, BBWLANLocationManager.mInstance);
		// The WLAN manager never registers with GPS.
		assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(BBWLANLocationManager.mInstance));

		locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 5.0, 52.0, null));
		await(() -> unity.get().contains("Loc.OnLocation: 5.0,52.0,12.5,1.5,8.0,8.0,1700000000000,1"));
		// WLAN alone reports status {0, 1}.
		assertArrayEquals(new int[] {0, 1}, BBWLANLocationManagerUnity.getCurrentStatusArray());
		BBWLANLocationManagerUnity.destroy();
	}

	@Test
	public void tapOnMapFromTheUnityControllerJumpsToEachTap() throws Exception {
		Map map = new Map();
		BBUnityReference.setMapDummyPositionProvider(map);
		// With walking off (false), the location jumps straight to each tap; 5 is the walking
		// speed.
		BBLocationControllerUnity.initDefaultTapOnMapLocationController(5f, false);
		BBLocationControllerUnity.addLocationListener(bridge);
		BBLocationControllerUnity.startUpdatingLocation();
		BBLocationControllerUnity.startUpdatingHeading();

		map.tap(BBPosition.initPosition(4.0, 50.0));
		map.tap(BBPosition.initPosition(4.001, 50.0));
		await(() -> BBLocationControllerUnity.getCurrentLocationArray()[0] == 4.001);
		double[] heading = BBLocationControllerUnity.getCurrentHeadingArray();
		// From the first tap to a second one 0.001° further east, the heading is 90; index 4 is
		// the source, 2 for tap-on-map.
		assertEquals(90, heading[0], 0.1);
		assertEquals(2, (int) heading[4]);
		// A tap carries no altitude, speed or accuracy, so these are sent as 0.0.
		await(() -> unity.get().toString().contains("Loc.OnLocation: 4.001,50.0,0.0,0.0,0.0,0.0,"));
		assertEquals(0, BBLocationControllerUnity.getCurrentStatusArray()[0]);
	}

	@Test
	public void tapOnMapWalksTowardTheTapAtTheSetSpeed() throws Exception {
		Map map = new Map();
		BBUnityReference.setMapDummyPositionProvider(map);
		// Walking at 20 m/s, with interpolated walking on.
		BBTapOnMapLocationManagerUnity.initTapOnMapLocationController(20f, true);
		List<BBLocation> walked = new ArrayList<BBLocation>();
		List<BBHeading> headings = new ArrayList<BBHeading>();
		BBTapOnMapLocationManagerUnity.addLocationListener(new IBBLocationListener() {
			public void onLocationChanged(BBLocation location) {
				walked.add(location);
			}

			public void onHeadingChanged(BBHeading heading) {
				headings.add(heading);
			}

			public void onStatusChanged(BBLocationSourceStatus status) {
			}
		});
		BBTapOnMapLocationManagerUnity.startUpdatingLocation();
		BBTapOnMapLocationManagerUnity.startUpdatingHeading();

		BBPosition start = BBPosition.initPosition(4.0, 50.0);
		map.tap(start);
		BBPosition east = BBPosition.initPosition(4.0005, 50.0);
		map.tap(east);
		// The target of the walk is the tapped position itself.
		assertArrayEquals(new double[] {4.0005, 50.0}, BBTapOnMapLocationManagerUnity.getNextInterpolatedWalkingPositionArray(), 0);
		// About 36 m at 20 m/s: ticks every 250 ms until the location stands on the tap.
		await(() -> BBTapOnMapLocationManagerUnity.getCurrentLocation().getPosition().getLongitude() == 4.0005);
		// At 20 m/s each 250 ms tick covers 5 m, so about 36 m takes more than five ticks.
		assertTrue(walked.size() >= 5);
		// Starts from index 2, leaving out the headings from the first tap; from there each step
		// must face east and must not go west.
		for (int i = 2; i < headings.size(); i++) {
			assertEquals("heading " + i, 90, headings.get(i).getTrueHeading(), 0.5);
			assertTrue(walked.get(i).getPosition().getLongitude() >= walked.get(i - 1).getPosition().getLongitude());
		}

		// The next walk starts from the arrival and leaves the tapped positions where they are.
		map.tap(BBPosition.initPosition(4.0, 50.0));
		await(() -> BBTapOnMapLocationManagerUnity.getCurrentLocation().getPosition().getLongitude() == 4.0);
		// Walking back west faces 270.
		assertEquals(270, BBTapOnMapLocationManagerUnity.getCurrentHeading().getTrueHeading(), 0.5);
		// The walk does not move the tapped position objects.
		assertEquals(4.0005, east.getLongitude(), 0);
		// 2 is the tap-on-map source number.
		assertEquals(2, BBTapOnMapLocationManagerUnity.getLocationSource());

		// With walking turned off mid-walk, a tap is where the location stays.
		map.tap(BBPosition.initPosition(4.0005, 50.0));
		BBTapOnMapLocationManager.mInstance.setInterpolatedWalkingEnabled(false);
		map.tap(BBPosition.initPosition(4.0002, 50.0));
		// Leaves time for any remaining tick of the broken-off walk; with walking off the tap
		// holds.
		Thread.sleep(400);
		assertEquals(4.0002, BBTapOnMapLocationManagerUnity.getCurrentLocation().getPosition().getLongitude(), 0);

		// A new map takes over the taps.
		Map other = new Map();
		BBTapOnMapLocationManager.mInstance.setDummyPositionProvider(other);
		// Taps on the old map are no longer followed.
		map.tap(BBPosition.initPosition(4.0009, 50.0));
		other.tap(BBPosition.initPosition(4.0003, 50.0));
		// With walking off, the new map's tap takes effect before this line runs, with no wait.
		assertEquals(4.0003, BBTapOnMapLocationManagerUnity.getCurrentLocation().getPosition().getLongitude(), 0);
	}

	@Test
	public void sourcesFromJavaAnyMixRequiredOrOptional() throws Exception {
		Map map = new Map();
		BBLocationController controller = BBLocationControllerStatic.initLocationController(Arrays.asList(
				BBLocationSourceSpec.initLocationSourceSpec(0, false, null),
				BBLocationSourceSpec.initLocationSourceSpec(1, true, null),
				BBLocationSourceSpec.initLocationSourceSpec(2, true, map)), context);
		assertEquals(3, controller.getLocationManagerMap().size());
		assertEquals(0, controller.getCurrentStatus().getStatus());
		// A required source switched off makes the whole controller unavailable.
		controller.startUpdatingLocation();
		awaitRequest(LocationManager.GPS_PROVIDER, BBGPSLocationManager.mInstance);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		await(() -> controller.getCurrentStatus().getStatus() == 1);

		try {
			// Id 3 names no source and throws.
			BBLocationControllerStatic.initLocationController(Arrays.asList(BBLocationSourceSpec.initLocationSourceSpec(3, false, null)), context);
			throw new AssertionError("no exception");
		} catch (BBUnknowLocationSourceException expected) {
		}
		BBTapOnMapLocationManager.mInstance.destroy();
		try {
			// Tap-on-map with no map, here or set in BBUnityReference, throws.
			BBLocationControllerStatic.initLocationController(Arrays.asList(BBLocationSourceSpec.initLocationSourceSpec(2, true, null)), context);
			throw new AssertionError("no exception");
		} catch (BBMissingDummyPositionProviderException expected) {
		}
		// The default tap-on-map controller with no map comes back null instead of throwing.
		assertNull(BBLocationController.initDefaultTapOnMapLocationController(context, null));
	}
}
