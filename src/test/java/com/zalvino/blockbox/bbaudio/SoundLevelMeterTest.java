/*
 * Tests BBSoundLevelMeter against a shadowed MediaRecorder whose amplitude and failures the test
 * sets through static flags. The meter samples on its own schedule, so each test changes the
 * amplitude and then polls with awaitLevel instead of reading the level once. Expected values come
 * from levelOf. The flags are put back in finally blocks because static fields outlive a single
 * test.
 */
package com.zalvino.blockbox.bbaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;

import com.zalvino.blockbox.bbaudio.exceptions.BBAudioException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundLevelMeterTest.Microphone.class)
public class SoundLevelMeterTest {

	/** The microphone: the recorder reports the amplitude the test sets, as the device would. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Volatile because the meter reads these from its sampling thread while the test thread
		 * writes them.
		 */
		static volatile int amplitude;
		static volatile boolean busy;
		static volatile boolean denied;
		static volatile boolean silent;

		@Override
		@Implementation
		protected void setAudioSource(int source) {
			if (denied) {
				throw new RuntimeException("setAudioSource failed");
			}
			super.setAudioSource(source);
		}

		@Override
		@Implementation
		protected void stop() {
			if (silent) {
				throw new RuntimeException("stop failed: no audio received");
			}
			super.stop();
		}

		@Override
		@Implementation
		protected void prepare() {
			if (busy) {
				throw new IllegalStateException("microphone in use");
			}
			super.prepare();
		}

		@Implementation
		protected int getMaxAmplitude() {
			return amplitude;
		}
	}

	/**
	 * Expected level for a raw amplitude; 1000 gives 20 * log10(1000 / 1.036110672), about 59.7.
	 */
	private static double levelOf(int amplitude) {
		return 20 * Math.log10(amplitude / 1.036110672);
	}

	private static void awaitLevel(BBSoundLevelMeter meter, double level) throws InterruptedException {
		// Polls up to 300 times at 10 ms, about 3 s, and stops early once within 0.01; the assert
		// after it then reports the value actually reached.
		for (int i = 0; i < 300 && Math.abs(meter.getCurrentSoundLevel() - level) > 0.01; i++) {
			Thread.sleep(10);
		}
		assertEquals(level, meter.getCurrentSoundLevel(), 0.01);
	}

	@Test
	public void levelFollowsTheMicrophoneInDecibels() throws Exception {
		BBSoundLevelMeter meter = BBSoundLevelMeter.initSoundLevelMeter();
		// A filter of 1 lets each sample replace the level fully, so the level equals levelOf of
		// the current amplitude.
		meter.setLowPassFilter(1f);
		assertEquals(-1, meter.getCurrentSoundLevel(), 0);

		Microphone.amplitude = 1000;
		meter.start();
		assertTrue(meter.isStarted());
		awaitLevel(meter, levelOf(1000));
		Microphone.amplitude = 20000;
		awaitLevel(meter, levelOf(20000));
		Microphone.amplitude = 100;
		awaitLevel(meter, levelOf(100));
		// The maximum keeps the highest level seen, that of 20000, though the current level has
		// fallen back to that of 100.
		assertEquals(levelOf(20000), meter.getMaxSoundLevel(), 0.01);

		meter.stop();
		assertFalse(meter.isStarted());
		Microphone.amplitude = 30000;
		Thread.sleep(300);
		// After stop the new amplitude never reaches the level, which keeps its last sampled
		// value.
		assertEquals(levelOf(100), meter.getCurrentSoundLevel(), 0.01);
	}

	@Test
	public void silenceKeepsTheLevelAndTheFilterSmooths() throws Exception {
		BBSoundLevelMeter meter = BBSoundLevelMeter.initSoundLevelMeter();
		Microphone.amplitude = 0;
		meter.start();
		Thread.sleep(300);
		// A zero amplitude is not turned into a level, so -1 stays.
		assertEquals(-1, meter.getCurrentSoundLevel(), 0);

		// With the default filter 0.7 each sample moves 70 % of the way from the last level.
		meter.setSoundLevelTimerPeriod(60000);
		meter.stop();
		Microphone.amplitude = 1000;
		meter.start();
		// Starting from -1, one sample at 1000 gives -1 + 0.7 * (59.7 + 1), about 41.5; with the
		// 60 s period a second sample, which would move it further, cannot arrive within the wait.
		awaitLevel(meter, -1 + 0.7 * (levelOf(1000) + 1));
		meter.stop();
	}

	@Test
	public void aMicrophoneThatCannotBePreparedOrIsDeniedIsReported() throws Exception {
		BBSoundLevelMeter meter = BBSoundLevelMeter.initSoundLevelMeter();
		// busy makes prepare throw and denied makes setAudioSource throw; either must come back as
		// BBAudioException, with no recorder kept and the meter not started.
		Microphone.busy = true;
		try {
			meter.start();
			throw new AssertionError("no exception");
		} catch (BBAudioException expected) {
			assertFalse(meter.isStarted());
			assertEquals(null, meter.getMediaRecorder());
		} finally {
			Microphone.busy = false;
		}

		Microphone.denied = true;
		try {
			meter.start();
			throw new AssertionError("no exception");
		} catch (BBAudioException expected) {
			assertFalse(meter.isStarted());
			assertEquals(null, meter.getMediaRecorder());
		} finally {
			Microphone.denied = false;
		}

		// Stopped before any audio arrived, the meter can still start again.
		meter.start();
		// A failing recorder stop must not escape meter.stop, since nothing here catches it; the
		// recorder is still dropped and a fresh start works.
		Microphone.silent = true;
		try {
			meter.stop();
		} finally {
			Microphone.silent = false;
		}
		assertFalse(meter.isStarted());
		assertEquals(null, meter.getMediaRecorder());
		meter.start();
		assertTrue(meter.isStarted());
		meter.stop();
	}
}
