/*
 * Runs under Robolectric as a JUnit test and stands in for a Unity host, calling the library's
 * static Unity wrappers the way a Unity script would and printing what they return. A started
 * Activity is placed in UnityPlayer.currentActivity before any wrapper call. Listener bridges for
 * the log and the battery are registered next, so the later log line and battery broadcast produce
 * the Unity messages. The order of steps matters: each broadcast is followed by a main-looper idle
 * so receivers run, and the accelerometer event is sent only after the sensor's own thread has
 * registered its listener.
 */
package com.zalvino.blockbox.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommunication.communicationthread.unity.BBHttpJsonServerCommunicationThreadUnity;
import com.zalvino.blockbox.bbsensor.BBAccelerometerSensorStatic;
import com.zalvino.blockbox.bbsensor.unity.BBAccelerometerSensorUnity;
import com.zalvino.blockbox.bbsystem.unity.BBBatteryUnity;
import com.zalvino.blockbox.bbsystem.unity.BBDeviceUnity;
import com.zalvino.blockbox.bbsystem.unity.BBMemoryUnity;
import com.zalvino.blockbox.unity.IBBBatteryListenerBridge;
import com.zalvino.blockbox.unity.IBBLogListenerBridge;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Plays Unity's part: Robolectric starts TheTargetApplication from the manifest, then this calls
 * the library the way a Unity script does and prints what comes back, including each
 * UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		// setup() drives the activity through create, start and resume, so it has a window,
		// resources and system services.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// The device reports its battery with a sticky broadcast.
		activity.sendStickyBroadcast(batteryIntent(BatteryManager.BATTERY_STATUS_DISCHARGING, 80));

		IBBLogListenerBridge logBridge = new IBBLogListenerBridge();
		logBridge.setUnityObject("NativeLog");
		logBridge.setUnityMethodOnLogLineAdded("OnLogLineAdded");
		// From here on each log line, including the error logged near the end, is passed to this
		// bridge.
		BBLog.addLogListener(logBridge);

		IBBBatteryListenerBridge batteryBridge = new IBBBatteryListenerBridge();
		batteryBridge.setUnityObject("Battery");
		batteryBridge.setUnityMethodOnBatteryStateChanged("OnBatteryStateChanged");
		batteryBridge.setUnityMethodOnBatteryLevelChanged("OnBatteryLevelChanged");
		// Registered after the first broadcast, so the charging broadcast below is the change it
		// reports.
		BBBatteryUnity.addBatteryListener(batteryBridge);

		// Reads the sticky discharging intent, with level 80 of scale 100.
		System.out.println("battery state " + BBBatteryUnity.getBatteryState() + ", level " + BBBatteryUnity.getBatteryLevel());
		activity.sendStickyBroadcast(batteryIntent(BatteryManager.BATTERY_STATUS_CHARGING, 81));
		// Runs the main looper's pending work, so receivers handle the charging broadcast before
		// the next prints.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("model " + BBDeviceUnity.getModel() + ", Android " + BBDeviceUnity.getOSVersion()
				+ ", screen " + BBDeviceUnity.getScreenWidth() + "x" + BBDeviceUnity.getScreenHeight()
				+ ", density " + BBDeviceUnity.getScreenDensity());
		System.out.println("memory used " + BBMemoryUnity.getUsedMemory() + " of " + BBMemoryUnity.getTotalMemory()
				+ " bytes, processors " + BBMemoryUnity.getAvailableProcessors());

		// The device has an accelerometer; the sensor starts on its own thread and gets one reading.
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before init, so the sensor is already there when init looks it up.
		sensors.addSensor(accelerometer);
		BBAccelerometerSensorUnity.initAccelerometerSensor();
		BBAccelerometerSensorUnity.start();
		// Polls for up to 500 × 10 ms = 5 s; an event sent before the listener is registered would
		// reach nobody and be lost.
		for (int i = 0; i < 500 && !sensors.hasListener(BBAccelerometerSensorStatic.getInstance()); i++) {
			Thread.sleep(10);
		}
		// One reading: x 0.5, y 9.8, z 0.1, timestamp 1.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0.5f, 9.8f, 0.1f}).setTimestamp(1L).build());
		System.out.println("accelerometer " + BBAccelerometerSensorUnity.getValuesString());
		BBAccelerometerSensorUnity.stop();

		BBLog.error("UnityHostExample", "a log line for Unity");

		// The game's server (its stand-in, on a loopback port) answers a direct call from Unity.
		GameServer server = new GameServer();
		// Posts a one-element JSON array holding a single call, id 1, method "echo", to the local
		// server, with 5000 as the timeout.
		System.out.println("server " + BBHttpJsonServerCommunicationThreadUnity.doHttpPost(server.url("/service/"),
				"[{\"id\":1,\"method\":\"echo\",\"arguments\":{\"hello\":\"server\"}}]", 5000));
		// Stopped so the loopback port is released when the test ends.
		server.stop();
	}

	/**
	 * The scale is fixed at 100, so a level of 80 means 80 of 100.
	 */
	private static Intent batteryIntent(int status, int level) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100);
	}
}
