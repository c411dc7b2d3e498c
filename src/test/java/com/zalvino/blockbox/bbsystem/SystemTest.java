/*
 * Checks the battery, network, device, memory, app and whole-system readers through their static
 * Unity fronts and plain static classes, with Robolectric shadows modelling the device. Helpers
 * post a sticky battery broadcast, or set the active network and broadcast a connectivity change,
 * then idle the main looper so the registered receivers run before the assertions. The
 * UnityMessages rule collects what bridges send to Unity as "object.method: payload" strings,
 * which is how listener notifications are checked. A TrafficStats shadow lets one test set the
 * app's byte counters. Other tests clear the context to see which calls throw and which fall back.
 */
package com.zalvino.blockbox.bbsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbsystem.unity.BBAppUnity;
import com.zalvino.blockbox.bbsystem.unity.BBBatteryUnity;
import com.zalvino.blockbox.bbsystem.unity.BBDeviceUnity;
import com.zalvino.blockbox.bbsystem.unity.BBMemoryUnity;
import com.zalvino.blockbox.bbsystem.unity.BBNetworkUnity;
import com.zalvino.blockbox.bbsystem.unity.BBSystemUnity;
import com.zalvino.blockbox.unity.IBBBatteryListenerBridge;
import com.zalvino.blockbox.unity.IBBNetworkListenerBridge;
import com.zalvino.blockbox.unity.UnityMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {

	@Rule
	public UnityMessages unity = new UnityMessages();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The intent is sticky, so later queries for ACTION_BATTERY_CHANGED still see it, and
	 * registered receivers get it once the looper idles.
	 */
	private void battery(int status, int level, int scale) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A negative type means no active network; otherwise the info is connected or disconnected to
	 * match state, and a connectivity broadcast announces the change.
	 */
	private void network(int type, NetworkInfo.State state) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, state));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryFromUnityReadsTheStickyIntentAndTellsChanges() {
		battery(BatteryManager.BATTERY_STATUS_FULL, 45, 50);
		// Full counts as state 1, and the level is scaled to a percentage: 45 of a scale of 50 is
		// 45 × 100 / 50 = 90.
		assertEquals(1, BBBatteryUnity.getBatteryState());
		assertEquals(90, BBBatteryUnity.getBatteryLevel());
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 30, 100);
		// Discharging is state 0.
		assertEquals(0, BBBatteryUnity.getBatteryState());

		IBBBatteryListenerBridge bridge = new IBBBatteryListenerBridge();
		bridge.setUnityObject("Battery");
		bridge.setUnityMethodOnBatteryStateChanged("OnState");
		bridge.setUnityMethodOnBatteryLevelChanged("OnLevel");
		BBBatteryUnity.addBatteryListener(bridge);
		battery(BatteryManager.BATTERY_STATUS_CHARGING, 31, 100);
		// Charging also gives state 1; each change is sent to the bridge's object and method with
		// the value as payload.
		assertTrue(unity.get().containsAll(Arrays.asList("Battery.OnState: 1", "Battery.OnLevel: 31")));

		BBBatteryUnity.removeBatteryListener(bridge);
		int heard = unity.get().size();
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 20, 100);
		// After removal, the next change adds no message.
		assertEquals(heard, unity.get().size());
	}

	@Test
	public void listenersMayLeaveFromInsideTheirCallbacks() {
		List<String> heard = new ArrayList<String>();
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 50, 100);
		// This listener hears level 50 and removes itself within that call, so the later change to
		// 40 is not recorded.
		BBBattery.addBatteryListener(new IBBBatteryListener() {
			public void onBatteryStateChanged(int batteryState) {
			}

			public void onBatteryLevelChanged(int batteryLevel) {
				heard.add("battery " + batteryLevel);
				BBBattery.removeBatteryListener(this);
			}
		}, app);
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 40, 100);

		IBBNetworkListenerBridge staying = new IBBNetworkListenerBridge();
		// A bridge with no Unity object set, kept registered until the end of the test while the
		// other network listener comes and goes.
		BBNetwork.addNetworkListener(staying, app);
		// Starts from no active network, so the Wi-Fi connection below is a change to connected.
		network(-1, null);
		BBNetwork.addNetworkListener(new IBBNetworkListener() {
			public void onNetworkStateChanged(int state) {
			}

			public void onNetworkTypeChanged(int type) {
			}

			public void onConnectedChanged(boolean connected) {
				heard.add("connected " + connected);
				BBNetwork.removeNetworkListener(this);
			}
		}, app);
		// Connecting tells the listener true, and it removes itself in that call, so losing the
		// network next is not recorded.
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		network(-1, null);
		BBNetwork.removeNetworkListener(staying);
		// Registering hands over the battery's sticky state at once.
		assertEquals("[battery 50, connected true]", heard.toString());
	}

	@Test
	public void networkFromUnityFollowsTheActiveNetworkAndTellsChanges() {
		IBBNetworkListenerBridge bridge = new IBBNetworkListenerBridge();
		bridge.setUnityObject("Net");
		bridge.setUnityMethodOnNetworkStateChanged("OnState");
		bridge.setUnityMethodOnNetworkTypeChanged("OnType");
		bridge.setUnityMethodOnConnectedChanged("OnConnected");
		network(-1, null);
		BBNetworkUnity.addNetworkListener(bridge);

		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		// Wi-Fi connected maps to state 0 and type 0, and booleans reach Unity as 1 or 0.
		assertTrue(BBNetworkUnity.isConnected());
		assertEquals(0, BBNetworkUnity.getNetworkState());
		assertEquals(0, BBNetworkUnity.getNetworkType());
		assertTrue(unity.get().containsAll(Arrays.asList("Net.OnConnected: 1", "Net.OnType: 0", "Net.OnState: 0")));

		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		assertFalse(BBNetworkUnity.isConnected());
		// A disconnected mobile network maps to state 1 and type 1.
		assertEquals(1, BBNetworkUnity.getNetworkState());
		assertEquals(1, BBNetworkUnity.getNetworkType());
		assertTrue(unity.get().containsAll(Arrays.asList("Net.OnConnected: 0", "Net.OnType: 1", "Net.OnState: 1")));

		network(-1, null);
		// With no active network, both state and type are -1.
		assertEquals(-1, BBNetworkUnity.getNetworkState());
		assertEquals(-1, BBNetworkUnity.getNetworkType());
		BBNetworkUnity.removeNetworkListener(bridge);
	}

	/** The device's per-app byte counters, moved by the test. */
	@Implements(TrafficStats.class)
	public static class Traffic extends ShadowTrafficStats {
		/**
		 * The byte counts returned for this app's uid; they are static, so each test sets them
		 * before reading.
		 */
		static long received, sent;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// Any other uid is reported as unsupported.
			return uid == Process.myUid() ? received : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return uid == Process.myUid() ? sent : TrafficStats.UNSUPPORTED;
		}
	}

	@Test
	@Config(shadows = Traffic.class)
	public void networkDetailsFromUnity() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier One");
		assertEquals("Carrier One", BBNetworkUnity.getCarrier());
		Traffic.received = 900;
		Traffic.sent = 50;
		// Usage is the difference from the counters at the session start: 1200 − 900 = 300
		// received and 70 − 50 = 20 sent.
		BBNetworkUnity.startDataUsageSession();
		Traffic.received = 1200;
		Traffic.sent = 70;
		assertEquals(300, BBNetworkUnity.getDataUsageSessionReceived());
		assertEquals(20, BBNetworkUnity.getDataUsageSessionSent());
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-normal-port-xhdpi")
	public void deviceFromUnityReadsTheDevice() {
		ShadowBuild.setModel("Test Phone");
		assertEquals("Test Phone", BBDeviceUnity.getModel());
		assertEquals(Build.VERSION.RELEASE, BBDeviceUnity.getOSVersion());
		assertEquals(Locale.getDefault().toString(), BBDeviceUnity.getDefaultLocale());
		// The qualifiers give a 400 × 700 dp screen at xhdpi, density 2, so 800 × 1400 pixels.
		assertEquals(800, BBDeviceUnity.getScreenWidth());
		assertEquals(1400, BBDeviceUnity.getScreenHeight());
		assertEquals("normal", BBDeviceUnity.getScreenSize());
		assertEquals(2.0f, BBDeviceUnity.getScreenDensity(), 0.001f);

		// No camera is reported until FEATURE_CAMERA_ANY is set.
		assertFalse(BBDeviceUnity.hasCamera());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		assertTrue(BBDeviceUnity.hasCamera());
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// There is one camera and it faces front, so the count is 1 and there is no back-facing
		// camera.
		ShadowCamera.addCameraInfo(0, front);
		assertEquals(1, BBDeviceUnity.getNumberOfCameras());
		assertTrue(BBDeviceUnity.hasFrontFacingCamera());
		assertFalse(BBDeviceUnity.hasBackFacingCamera());

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The expected UUID is fixed by the Android ID set above; a null ID gives an empty string.
		assertEquals("3c086f59-6b4a-3e58-a1d7-1b3626fefc87", BBDeviceUnity.getDeviceUUID());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals("", BBDeviceUnity.getDeviceUUID());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		// Volume is the music stream's level over its maximum; here the level is half the maximum,
		// divided in integers before the float division.
		assertEquals((float) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				BBDeviceUnity.getAudioVolume(), 0.001f);
	}

	@Test
	public void memoryAndAppFromUnity() {
		long total = BBMemoryUnity.getTotalMemory();
		// Used and free memory each lie within the total, and their percentages sum to 100 within
		// one point.
		assertTrue(total > 0 && BBMemoryUnity.getUsedMemory() <= total && BBMemoryUnity.getFreeMemory() <= total);
		assertEquals(100.0, BBMemoryUnity.getUsedMemoryPercentage() + BBMemoryUnity.getFreeMemoryPercentage(), 1.0);
		assertEquals(Runtime.getRuntime().availableProcessors(), BBMemoryUnity.getAvailableProcessors());

		assertEquals("1.0", BBAppUnity.getVersion());
		assertEquals("portrait", BBAppUnity.getOrientation());
		assertEquals("en-US", BBAppUnity.getLocale());
	}

	@Test
	public void wholeSystemStateIsBuiltFromTheParts() {
		battery(BatteryManager.BATTERY_STATUS_CHARGING, 50, 100);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		// The map holds readable names rather than codes: charging reads as Plugged and Wi-Fi as
		// WIFI, with numbers as strings.
		Map<String, String> state = BBSystemUnity.getFullSystemState();
		assertEquals("Plugged", state.get("batteryState"));
		assertEquals("50", state.get("batteryLevel"));
		assertEquals("Connected", state.get("networkState"));
		assertEquals("WIFI", state.get("networkType"));
		assertEquals(Build.MODEL, state.get("model"));
		assertEquals("1.0", state.get("appVersion"));
		// The string form writes each entry as the key, a colon, the value and a semicolon.
		assertTrue(BBSystemUnity.getFullSystemStateString().contains("batteryLevel: 50; "));
	}

	@Test
	public void withoutAContextTheCallsFailOrFallBack() {
		try {
			// The plain static class throws when given no context.
			BBSystem.getFullSystemState(null);
			throw new AssertionError("no exception");
		} catch (BBContextNotProvidedException expected) {
		}
		BBUnityReference.setContext(null);
		// The Unity fronts left without a context fall back: -1 for battery state and screen
		// width, density 1, not connected and no system state map.
		assertEquals(-1, BBBatteryUnity.getBatteryState());
		assertEquals(-1, BBDeviceUnity.getScreenWidth());
		assertEquals(1f, BBDeviceUnity.getScreenDensity(), 0f);
		assertFalse(BBNetworkUnity.isConnected());
		assertNull(BBSystemUnity.getFullSystemState());
	}
}
