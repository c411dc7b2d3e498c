/*
 * Tests the Unity photo camera end to end: the bridge starts BBNativePhotoCamera from
 * UnityPlayer.currentActivity, that activity starts BBNativePhotoCameraActivity for a result, and
 * the outcome reaches Unity as a message collected by the UnityMessages rule. Robolectric does not
 * run that chain by itself, so cameraScreen and finish hand each started intent and each result
 * along. Messages take the form "Camera.OnPhoto: path;code;text", with 0 for success, -408 for
 * cancel and -400 for errors.
 */
package com.zalvino.blockbox.bbcamera.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zalvino.blockbox.bbcamera.DeviceCamera;
import com.zalvino.blockbox.unity.BBNativePhotoCameraBridge;
import com.zalvino.blockbox.unity.IBBNativePhotoCameraDelegateBridge;
import com.zalvino.blockbox.unity.UnityMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class NativePhotoCameraTest {

	/**
	 * Collects the messages sent to Unity, in order, as "object.method: arguments".
	 */
	@Rule
	public UnityMessages unity = new UnityMessages();

	private final BBNativePhotoCameraBridge bridge = new BBNativePhotoCameraBridge();
	private final File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
	/**
	 * Set by cameraScreen and read by finish, which passes the screen's result back to the
	 * activity that asked for it.
	 */
	private BBNativePhotoCamera nativeCamera;
	private ShadowActivity.IntentForResult forResult;

	@Before
	public void deviceWithACamera() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// The bridge starts its activity from UnityPlayer.currentActivity, so a live activity must
		// be there.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		IBBNativePhotoCameraDelegateBridge delegate = new IBBNativePhotoCameraDelegateBridge();
		// Results go to object Camera, method OnPhoto, which gives every message its
		// "Camera.OnPhoto: " prefix.
		delegate.setUnityObject("Camera");
		delegate.setUnityMethodOnPictureTaken("OnPhoto");
		bridge.setNativePhotoCameraDelegate(delegate);
		DeviceCamera.jpeg = DeviceCamera.photo(640, 480, Color.BLUE);
	}

	@After
	public void reset() {
		// Reset clears the static Instance and the delegate, so the next test starts fresh.
		bridge.Reset();
		ShadowCamera.clearCameraInfo();
	}

	/** Android's part: the bridge's activity starts, then the camera screen it asks for. */
	private BBNativePhotoCameraActivity cameraScreen() {
		Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
		nativeCamera = Robolectric.buildActivity(BBNativePhotoCamera.class, started).setup().get();
		// Runs the main looper for 500 ms so BBNativePhotoCamera gets to start the camera screen
		// before its intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		forResult = shadowOf(nativeCamera).getNextStartedActivityForResult();
		return Robolectric.buildActivity(BBNativePhotoCameraActivity.class, forResult.intent).setup().get();
	}

	/** Android's part: the camera screen's result goes back to the bridge's activity. */
	private void finish(BBNativePhotoCameraActivity screen) {
		assertTrue(screen.isFinishing());
		// Hands the screen's result code and intent to the waiting activity, which then sends the
		// message to Unity.
		shadowOf(nativeCamera).receiveResult(forResult.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void aPhotoTakenFromUnityIsSavedTurnedAndCropped() {
		// Asks for a 200 x 100 photo with the switch button shown; the overlay test passes false
		// in that place and sees the button hidden.
		bridge.OpenNativePhotoCamera(photo.getAbsolutePath(), 200, 100, true, true);
		BBNativePhotoCameraActivity screen = cameraScreen();
		assertEquals(View.VISIBLE, screen.mBtnSwitchCamera.getVisibility());
		assertTrue(screen.mBtnTakePicture.getDrawable() != null);

		screen.mBtnTakePicture.performClick();
		finish(screen);

		assertEquals("Camera.OnPhoto: " + photo.getAbsolutePath() + ";0;Success", unity.get().get(0));
		Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
		assertEquals(200, saved.getWidth());
		assertEquals(100, saved.getHeight());
		// The centre pixel must still show the sensor's blue picture after the photo is brought to
		// 200 x 100.
		assertTrue(Color.blue(saved.getPixel(100, 50)) > 200 && Color.red(saved.getPixel(100, 50)) < 60);
	}

	@Test
	public void theOverlayIsDrawnIntoThePhotoAtItsPlace() throws Exception {
		File overlay = new File(RuntimeEnvironment.getApplication().getFilesDir(), "frame.png");
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(overlay)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A 10 x 10 red PNG is placed at x 20, y 30 with size 40 x 40, so it covers x 20 to 59 and
		// y 30 to 69 of the photo.
		bridge.OpenNativePhotoCameraWithOverlay(photo.getAbsolutePath(), 200, 100, true, false, overlay.getAbsolutePath(), 20, 30, 40, 40);
		BBNativePhotoCameraActivity screen = cameraScreen();
		assertEquals(View.INVISIBLE, screen.mBtnSwitchCamera.getVisibility());
		screen.mBtnTakePicture.performClick();
		finish(screen);

		Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
		// (50, 40) lies inside that box and (150, 80) outside it.
		int inside = saved.getPixel(50, 40);
		int outside = saved.getPixel(150, 80);
		assertTrue(Color.red(inside) > 200 && Color.blue(inside) < 60);
		assertTrue(Color.blue(outside) > 200 && Color.red(outside) < 60);
	}

	@Test
	public void cancelAndErrorsReachUnityWithTheirCodes() {
		bridge.OpenNativePhotoCamera(photo.getAbsolutePath(), 0, 0, true, true);
		BBNativePhotoCameraActivity screen = cameraScreen();
		// Cancelling before any capture still reports to Unity, with -408.
		screen.mBtnCancel.performClick();
		finish(screen);
		assertEquals("Camera.OnPhoto: " + photo.getAbsolutePath() + ";-408;Cancelled", unity.get().get(0));

		// With no JPEG from the sensor the capture fails, and Unity gets -400 with an error text.
		DeviceCamera.jpeg = null;
		bridge.OpenNativePhotoCamera(photo.getAbsolutePath(), 0, 0, true, true);
		screen = cameraScreen();
		screen.mBtnTakePicture.performClick();
		finish(screen);
		assertTrue(unity.get().get(1).startsWith("Camera.OnPhoto: " + photo.getAbsolutePath() + ";-400;"));

		// No camera on the device.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
		bridge.OpenNativePhotoCamera(photo.getAbsolutePath(), 0, 0, true, true);
		// With no camera, the screen fails during setup and finishes without any click, reporting
		// the preview error.
		screen = cameraScreen();
		finish(screen);
		assertTrue(unity.get().get(2).startsWith("Camera.OnPhoto: " + photo.getAbsolutePath() + ";-400;Error while creating camera preview"));
	}

	@Test
	public void resetClearsTheInstanceAndTheDelegate() {
		bridge.OpenNativePhotoCamera(photo.getAbsolutePath(), 0, 0, true, true);
		cameraScreen();
		// Reset while the camera activity is still open.
		bridge.Reset();
		assertNull(BBNativePhotoCamera.Instance);
		assertNull(bridge.getNativePhotoCameraDelegate());
	}
}
