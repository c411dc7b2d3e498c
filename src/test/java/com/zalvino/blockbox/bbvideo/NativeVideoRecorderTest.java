/*
 * Robolectric tests of recording video from Unity through BBNativeVideoRecorderBridge. The bridge
 * starts BBNativeVideoRecorder from Unity's current activity, and that activity starts
 * BBNativeVideoRecorderActivity for a result. The outcome reaches Unity as "Video.OnVideo:
 * path;code;text". Each test rebuilds that chain with recorderScreen, acts on the screen's buttons
 * or lifecycle, then hands the screen's result back with finish. The Recorder shadow keeps the
 * MediaRecorder and its info listener in static fields so that a test can fire the
 * maximum-duration notice.
 */
package com.zalvino.blockbox.bbvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zalvino.blockbox.unity.BBNativeVideoRecorderBridge;
import com.zalvino.blockbox.unity.IBBNativeVideoRecorderDelegateBridge;
import com.zalvino.blockbox.unity.UnityMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeVideoRecorderTest.Recorder.class)
public class NativeVideoRecorderTest {

	/** The device's recorder: it tells when the maximum duration is reached, as the device does. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * Static because Robolectric builds the shadow itself; they hold the last MediaRecorder to
		 * receive an info listener, and that listener.
		 */
		static MediaRecorder.OnInfoListener infoListener;
		static MediaRecorder recorder;

		@RealObject
		private MediaRecorder mRecorder;

		@Override
		@Implementation
		protected void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
			// Keeps ShadowMediaRecorder's own record of the listener as well.
			super.setOnInfoListener(listener);
			infoListener = listener;
			recorder = mRecorder;
		}
	}

	@Rule
	public UnityMessages unity = new UnityMessages();

	private final BBNativeVideoRecorderBridge bridge = new BBNativeVideoRecorderBridge();
	private final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "videos");
	private BBNativeVideoRecorder recorder;
	private ShadowActivity.IntentForResult forResult;
	private ActivityController<BBNativeVideoRecorderActivity> screenController;

	@Before
	public void deviceWithACamera() {
		// cancelNoCameraAndResetReachUnity turns this feature off to reach the no-camera result.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// The device's camcorder profiles: duration, quality, format, codec, bit rate, frame rate,
		// size, audio codec, bit rate, sample rate and channels.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, 2, 2, 12000000, 30, 1920, 1080, 3, 128000, 48000, 2));
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 15, 176, 144, 3, 12200, 8000, 1));
		// The bridge starts its activity from this one, and recorderScreen reads the started
		// intent from it.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		IBBNativeVideoRecorderDelegateBridge delegate = new IBBNativeVideoRecorderDelegateBridge();
		delegate.setUnityObject("Video");
		delegate.setUnityMethodOnVideoRecorded("OnVideo");
		bridge.setNativeVideoRecorderDelegate(delegate);
	}

	@After
	public void reset() {
		// The last test shows that Reset clears the recorder instance and the delegate, so no test
		// inherits them.
		bridge.Reset();
		ShadowCamera.clearCameraInfo();
	}

	/** Android's part: the bridge's activity starts, then the recorder screen, whose surface appears. */
	private BBNativeVideoRecorderActivity recorderScreen() {
		// The tests check only that the result path is clip.mp4 inside this folder.
		bridge.OpenNativeVideoPlayer(folder.getAbsolutePath(), "clip", 10.0, 640, 480, true);
		Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
		recorder = Robolectric.buildActivity(BBNativeVideoRecorder.class, started).setup().get();
		// Gives the recorder 500 ms of main-looper time to start the screen for a result before
		// that request is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		forResult = shadowOf(recorder).getNextStartedActivityForResult();
		screenController = Robolectric.buildActivity(BBNativeVideoRecorderActivity.class, forResult.intent).setup();
		BBNativeVideoRecorderActivity screen = screenController.get();
		// Without a camera the screen finishes during setup, so the surface call is skipped;
		// otherwise the test calls surfaceCreated itself with the screen's holder.
		if (!screen.isFinishing()) {
			screen.surfaceCreated(screen.mHolder);
		}
		return screen;
	}

	private void finish(BBNativeVideoRecorderActivity screen) {
		assertTrue(screen.isFinishing());
		// The two activities are built separately, so the screen's result code and intent are
		// handed to the recorder by hand, and the recorder then reports to Unity.
		shadowOf(recorder).receiveResult(forResult.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void aVideoRecordedFromUnityStopsWithItsButton() throws InterruptedException {
		BBNativeVideoRecorderActivity screen = recorderScreen();
		// Recording is expected to start on the record button, make the stop button visible and
		// create the folder.
		screen.mBtnRecord.performClick();
		assertTrue(screen.mIsRecording);
		assertEquals(View.VISIBLE, screen.mBtnStop.getVisibility());
		assertTrue(folder.isDirectory());
		Thread.sleep(1100);
		screen.mBtnStop.performClick();
		finish(screen);
		assertEquals("Video.OnVideo: " + new File(folder, "clip.mp4").getAbsolutePath() + ";0;Success", unity.get().get(0));

		// Leaving the app while recording ends the recording with its result.
		screen = recorderScreen();
		screen.mBtnRecord.performClick();
		screenController.pause();
		finish(screen);
		// The second message, at index 1, carries the same path and code 0 as the first.
		assertEquals("Video.OnVideo: " + new File(folder, "clip.mp4").getAbsolutePath() + ";0;Success", unity.get().get(1));
	}

	@Test
	public void recordingStopsAtTheMaximumDuration() {
		BBNativeVideoRecorderActivity screen = recorderScreen();
		screen.mBtnRecord.performClick();
		// Sends the notice through the listener and recorder that the shadow kept, with extra 0.
		Recorder.infoListener.onInfo(Recorder.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		finish(screen);
		assertEquals("Video.OnVideo: " + new File(folder, "clip.mp4").getAbsolutePath() + ";0;Success", unity.get().get(0));
	}

	@Test
	public void cancelNoCameraAndResetReachUnity() {
		BBNativeVideoRecorderActivity screen = recorderScreen();
		screen.mBtnCancel.performClick();
		finish(screen);
		// Cancel gives an empty path, code -302 and Cancelled.
		assertEquals("Video.OnVideo: ;-302;Cancelled", unity.get().get(0));

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		screen = recorderScreen();
		finish(screen);
		// No camera gives code -301.
		assertEquals("Video.OnVideo: ;-301;Device does not have camera", unity.get().get(1));

		// The recorder screen ended by the system, with no result of its own.
		recorderScreen();
		// RESULT_CANCELED is 0 and comes with no intent; the recorder reports -300 and quotes that
		// code.
		shadowOf(recorder).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Video.OnVideo: ;-300;Received result code from activity = 0", unity.get().get(2));

		bridge.Reset();
		assertNull(BBNativeVideoRecorder.Instance);
		assertNull(bridge.getNativeVideoRecorderDelegate());
	}
}
