package com.zalvino.blockbox.bbsensor.stepanalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepAnalyserTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private final List<Integer> steps = new ArrayList<Integer>();
	private long nextSample;

	@Before
	public void deviceHasAnAccelerometer() {
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
	}

	/**
	 * The y axis swings as a left step and then a right step do, each a one second period with a
	 * still second after it, a sample each 20 ms.
	 */
	private void walk(float amplitude) throws InterruptedException {
		nextSample = System.currentTimeMillis();
		for (int i = 0; i < 200; i++) {
			float swing = (float) (amplitude * Math.sin(2 * Math.PI * i * 20 / 1000.0));
			sample(i < 50 ? swing : (i >= 100 && i < 150) ? -swing : 0f);
		}
	}

	/** The analyser times steps on the wall clock, so readings come at the device's pace. */
	private void sample(float y) throws InterruptedException {
		long wait = nextSample - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		// A late sample is followed at once by the next, so the swing keeps the device's timing.
		nextSample += 20;
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0f, y, 0f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	@Test
	public void walkingGivesLeftAndRightSteps() throws InterruptedException {
		BBStepAnalyser analyser = BBStepAnalyser.initStepAnalyser(context);
		analyser.setSensitivity(0.5f);
		analyser.setListener(steps::add);
		analyser.start();
		walk(4f);
		assertEquals(Arrays.asList(0, 1), steps);

		analyser.stop();
		assertFalse(sensors.hasListener(analyser));
	}

	@Test
	public void standingStillOrSwingingTooFastGivesNoSteps() throws InterruptedException {
		BBStepAnalyser analyser = BBStepAnalyser.initStepAnalyser(context);
		analyser.setListener(steps::add);
		analyser.start();
		walk(0.05f);
		assertTrue(steps.isEmpty());

		// A swing of 100 ms crosses both thresholds quicker than the minimum step duration.
		analyser.setSensitivity(1f);
		nextSample = System.currentTimeMillis();
		for (int i = 0; i < 60; i++) {
			sample((i / 5) % 2 == 0 ? 6f : -6f);
		}
		assertTrue(steps.isEmpty());
		analyser.stop();
	}

	@Test
	public void debugAnalyserShowsItsFiguresInItsTextView() throws InterruptedException {
		TextView view = new TextView(context);
		BBStepAnalyserDebug analyser = BBStepAnalyserDebug.initStepAnalyserDebug(context, view);
		analyser.setListener(steps::add);
		analyser.start();
		walk(4f);
		assertEquals(Arrays.asList(0, 1), steps);
		assertEquals("y=" + analyser.lastValue + "\n0 fps", view.getText().toString());
		analyser.stop();
	}
}
