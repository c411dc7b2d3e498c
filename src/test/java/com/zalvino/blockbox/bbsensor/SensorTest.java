/*
 * Drives the sensor wrappers through Robolectric's shadow sensor manager: the wrappers register on
 * a sensor thread, readings are pushed in as device events, and results are read back through the
 * static Unity fronts, the factory and the instances. The UnityMessages rule gathers what is sent
 * to Unity as "object.method: payload" strings, so a bridge naming an object and a method shows up
 * there. The tests cover low-pass filtering, the type number of each wrapper, a listener removing
 * itself from inside its callback, the ending of sensor threads on stop, a missing context or
 * instance, and a sensor the device lacks.
 */
package com.zalvino.blockbox.bbsensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbsensor.unity.BBAccelerometerSensorUnity;
import com.zalvino.blockbox.bbsensor.unity.BBGyroscopeSensorUnity;
import com.zalvino.blockbox.bbsensor.unity.BBMagnetometerSensorUnity;
import com.zalvino.blockbox.bbsensor.unity.BBOrientationSensorUnity;
import com.zalvino.blockbox.unity.IBBSensorListenerBridge;
import com.zalvino.blockbox.unity.UnityMessages;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

	@Rule
	public UnityMessages unity = new UnityMessages();

	private final Context context = RuntimeEnvironment.getApplication();
	private ShadowSensorManager sensors;

	@Before
	public void deviceHasTheSensors() {
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION}) {
			sensors.addSensor(ShadowSensor.newInstance(type));
		}
	}

	/** Waits for the sensor thread to register, then sends one reading as the device would. */
	private void feed(BBSensor sensor, float... values) throws InterruptedException {
		// Registration happens on another thread, so this polls for up to 500 × 10 ms, five
		// seconds, before failing.
		for (int i = 0; i < 500 && !sensors.hasListener(sensor); i++) {
			Thread.sleep(10);
		}
		assertTrue(sensors.hasListener(sensor));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor.getSensor()).setValues(values).setTimestamp(1L).build());
		// Runs what was posted to the main looper, so listeners and Unity messages are delivered
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A bridge forwarding each reading to the Unity method OnSensorChanged on the object Sensors.
	 */
	private IBBSensorListenerBridge bridge() {
		IBBSensorListenerBridge bridge = new IBBSensorListenerBridge();
		bridge.setUnityObject("Sensors");
		bridge.setUnityMethodOnSensorChanged("OnSensorChanged");
		return bridge;
	}

	@Test
	public void accelerometerFromUnityGivesFilteredValuesToUnity() throws InterruptedException {
		BBAccelerometerSensorUnity.initAccelerometerSensor(SensorManager.SENSOR_DELAY_GAME, 0.5f);
		BBAccelerometerSensorUnity.addSensorListener(bridge());
		BBAccelerometerSensorUnity.start();
		assertTrue(BBAccelerometerSensorUnity.isStarted());
		assertEquals(SensorManager.SENSOR_DELAY_GAME, BBAccelerometerSensorUnity.getSensorSpeed());

		// Half of each step from the last values (zero at the start) to the reading.
		feed(BBAccelerometerSensorUnity.getInstance(), 2f, 4f, 6f);
		// 0 + 0.5 × (2 − 0) = 1, and likewise 2 and 3 for the readings 4 and 6.
		assertEquals("1.0;2.0;3.0", BBAccelerometerSensorUnity.getValuesString());
		feed(BBAccelerometerSensorUnity.getInstance(), 2f, 4f, 6f);
		// The second reading of 2 gives 1 + 0.5 × (2 − 1) = 1.5, and likewise 3 and 4.5.
		assertArrayEquals(new float[] {1.5f, 3f, 4.5f}, BBAccelerometerSensorUnity.getValues(), 0.0001f);
		// The Unity payload begins with the sensor type, 0 for the accelerometer, followed by the
		// values joined by semicolons.
		assertTrue(unity.get().contains("Sensors.OnSensorChanged: 0;1.5;3.0;4.5"));
		assertEquals(0, BBAccelerometerSensorUnity.getSensorType());

		BBAccelerometerSensorUnity.stop();
		// Stopping unregisters the wrapper from the sensor manager.
		assertFalse(sensors.hasListener(BBAccelerometerSensorUnity.getInstance()));
		assertFalse(BBAccelerometerSensorUnity.isStarted());
	}

	@Test
	public void gyroscopeMagnetometerAndOrientationFromUnity() throws InterruptedException {
		BBGyroscopeSensorUnity.initGyroscopeSensor();
		BBMagnetometerSensorUnity.initMagnetometerSensor(SensorManager.SENSOR_DELAY_UI);
		// A filter of 1 moves all the way to each reading, so orientation passes readings through
		// unchanged, as do the two wrappers set up without a filter argument.
		BBOrientationSensorUnity.initOrientationSensor(1f);
		BBSensor[] started = {BBGyroscopeSensorUnity.getInstance(), BBMagnetometerSensorUnity.getInstance(), BBOrientationSensorUnity.getInstance()};
		IBBSensorListenerBridge bridge = bridge();
		for (BBSensor sensor : started) {
			sensor.addSensorListener(bridge);
			sensor.start();
			feed(sensor, 0.25f, -1f, 8f);
		}
		assertEquals("0.25;-1.0;8.0", BBGyroscopeSensorUnity.getValuesString());
		assertEquals("0.25;-1.0;8.0", BBMagnetometerSensorUnity.getValuesString());
		assertEquals("0.25;-1.0;8.0", BBOrientationSensorUnity.getValuesString());
		assertTrue(unity.get().containsAll(java.util.Arrays.asList(
				"Sensors.OnSensorChanged: 1;0.25;-1.0;8.0", "Sensors.OnSensorChanged: 2;0.25;-1.0;8.0", "Sensors.OnSensorChanged: 3;0.25;-1.0;8.0")));
		// The types run 1 for gyroscope, 2 for magnetometer and 3 for orientation.
		assertEquals(1, BBGyroscopeSensorUnity.getSensorType());
		assertEquals(2, BBMagnetometerSensorUnity.getSensorType());
		assertEquals(3, BBOrientationSensorUnity.getSensorType());
		for (BBSensor sensor : started) {
			sensor.stop();
		}
	}

	@Test
	public void factoryGivesTheSensorOfEachType() {
		// Types 0 to 3 each give a sensor that keeps the speed and filter passed in.
		for (int type = 0; type <= 3; type++) {
			BBSensor sensor = BBSensorFactory.createSensor(context, type, SensorManager.SENSOR_DELAY_FASTEST, 0.2f);
			assertEquals(type, sensor.getSensorType());
			assertEquals(SensorManager.SENSOR_DELAY_FASTEST, sensor.getSensorSpeed());
			assertEquals(0.2f, sensor.getLowPassFilter(), 0f);
		}
		assertEquals(3, BBSensorFactory.createSensor(context, 3).getSensorType());
		// Type 4 is outside that range and yields null.
		assertNull(BBSensorFactory.createSensor(context, 4));
	}

	/**
	 * Counts live threads named sensorThread, to compare the count before a start with the count
	 * after a stop.
	 */
	private static int sensorThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("sensorThread") && thread.isAlive()) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void readingsAfterStopAreDropped() throws InterruptedException {
		int running = sensorThreads();
		BBSensor sensor = BBSensorFactory.createSensor(context, 0);
		List<float[]> heard = new ArrayList<float[]>();
		// A listener may leave from inside its callback.
		sensor.addSensorListener(new IBBSensorListener() {
			public void onSensorChanged(int sensorType, float[] values) {
				heard.add(values);
				// The listener removes itself from within its own callback, during delivery of the
				// first reading.
				sensor.removeSensorListener(this);
			}
		});
		sensor.start();
		feed(sensor, 1f, 2f, 3f);
		assertEquals(1, heard.size());
		// A new speed restarts the sensor; each stop ends the thread of its registration.
		sensor.setSensorSpeed(SensorManager.SENSOR_DELAY_GAME);
		feed(sensor, 1f, 2f, 3f);
		sensor.stop();
		// Waits up to a second for the count to fall back to what it was before this test, which
		// shows that the restart's thread ended too.
		for (int i = 0; i < 100 && sensorThreads() > running; i++) {
			Thread.sleep(10);
		}
		assertEquals(running, sensorThreads());
		// A reading handed straight to the stopped sensor leaves its values at the last fed
		// reading, 1, 2, 3.
		sensor.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(sensor.getSensor()).setValues(new float[] {9f, 9f, 9f}).setTimestamp(2L).build());
		assertArrayEquals(new float[] {1f, 2f, 3f}, sensor.getValues(), 0f);
	}

	@Test
	public void withoutAContextOrAnInstanceTheSensorsRefuse() {
		// With no context set, initialising a Unity wrapper throws BBContextNotProvidedException.
		BBUnityReference.setContext(null);
		try {
			BBGyroscopeSensorUnity.initGyroscopeSensor();
			throw new AssertionError("no exception");
		} catch (BBContextNotProvidedException expected) {
		}
		// With no instance the static front waits for one, then falls back.
		BBMagnetometerSensorStatic.instance = null;
		// -1 is that fallback type.
		assertEquals(-1, BBMagnetometerSensorUnity.getSensorType());
	}

	@Test
	public void aSensorTheDeviceLacksStartsWithoutReadings() throws InterruptedException {
		sensors.removeSensor(sensors.getSensorList(Sensor.TYPE_GYROSCOPE).get(0));
		BBSensor sensor = BBSensorFactory.createSensor(context, 1);
		// The gyroscope was removed above, so the wrapper holds no device sensor.
		assertNull(sensor.getSensor());
		sensor.start();
		Thread.sleep(100);
		// Start still marks the sensor as started, and after 100 ms no reading has arrived, so the
		// values stay zero.
		assertTrue(sensor.isStarted());
		assertArrayEquals(new float[] {0f, 0f, 0f}, sensor.getValues(), 0f);
		sensor.stop();
	}
}
