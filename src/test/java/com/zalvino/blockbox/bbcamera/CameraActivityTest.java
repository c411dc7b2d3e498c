/*
 * Tests the camera on a Robolectric device with a back camera at id 0 and a front one at id 1,
 * through the DeviceCamera shadow, which focuses at once and hands over a set JPEG. Two tests
 * drive the camera screens through their buttons and check the result each screen finishes with.
 * The third uses BBCamera directly and records its callbacks in heard to check their order. The
 * shadows' static state is set in deviceWithTwoCameras and cleared in clear, so no test sees
 * another's camera setup.
 */
package com.zalvino.blockbox.bbcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvino.blockbox.R;
import com.zalvino.blockbox.bbcamera.exceptions.BBCameraDoesNotSupportZoomException;
import com.zalvino.blockbox.bbcamera.exceptions.BBCameraException;
import com.zalvino.blockbox.bbcamera.exceptions.BBCameraNotInitializedException;
import com.zalvino.blockbox.bbcamera.exceptions.BBCameraUnavailableException;
import com.zalvino.blockbox.bbcamera.exceptions.BBNoCameraOnDeviceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class CameraActivityTest {

	/**
	 * Output file used by the assertions; request builds the same path for the screens.
	 */
	private final File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
	/**
	 * Callback names in order of arrival; the from-code test asserts on their positions.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void deviceWithTwoCameras() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		// Green 640 x 480 sensor picture for every test; the from-code test swaps it to null for
		// one capture.
		DeviceCamera.jpeg = DeviceCamera.photo(640, 480, Color.GREEN);
		DeviceCamera.busy = false;
	}

	@After
	public void clear() {
		ShadowCamera.clearCameraInfo();
		// Reset here as well, since the from-code test ends with the camera marked busy.
		DeviceCamera.busy = false;
	}

	/** The camera's parameters say it zooms from 0 to 3. */
	private static void zoomable(BBCamera camera) {
		// Zoom support is faked through the parameter keys and written back with setParameters;
		// max-zoom 3 is the limit the zoom test drives to.
		Camera.Parameters parameters = camera.getCamera().getParameters();
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "3");
		parameters.set("zoom", "0");
		camera.getCamera().setParameters(parameters);
	}

	/**
	 * Asks for a 120 x 90 picture at shot.jpg, with the switch button shown and a custom
	 * take-picture image.
	 */
	private static Intent request(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("outputFilePath", new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg").getAbsolutePath())
				.putExtra("targetOutputPictureWidth", 120)
				.putExtra("targetOutputPictureHeight", 90)
				.putExtra("showSwitchCameraButton", true)
				.putExtra("takePictureButtonImageResource", R.drawable.bbmap_button_testwalk);
	}

	@Test
	public void theCameraScreenSavesThePictureAndAnswersOk() {
		// Runs the same checks on the plain screen and on the overlay screen.
		for (Class<? extends BBCameraActivity> screenClass : new Class[] {BBCameraActivity.class, BBCameraOverlayActivity.class}) {
			BBCameraActivity screen = Robolectric.buildActivity(screenClass, request(screenClass)).setup().get();
			// Once setup completes, the preview is the first child of the screen's preview frame.
			assertTrue(screen.mPreview.getChildAt(0) instanceof BBCameraPreview);
			assertEquals(View.VISIBLE, screen.mSwitchCameraButton.getVisibility());
			screen.mTakePictureButton.performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
			assertEquals(photo.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("outputPicturePath"));
			Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
			// Only the pixel count is checked, so both 120 x 90 and 90 x 120 pass.
			assertEquals(120 * 90, saved.getWidth() * saved.getHeight());
			// Deleting proves the file was written and lets the next screen class start without
			// it.
			assertTrue(photo.delete());
		}
	}

	@Test
	public void cancelSwitchAndZoomButtons() throws Exception {
		BBCameraActivity screen = Robolectric.buildActivity(BBCameraActivity.class, request(BBCameraActivity.class)).setup().get();
		// This camera does not zoom, so the zoom buttons are hidden.
		assertEquals(View.INVISIBLE, screen.mZoomInButton.getVisibility());

		// Switching from the back camera opens id 1, the front one registered in
		// deviceWithTwoCameras.
		screen.mSwitchCameraButton.performClick();
		assertFalse(screen.mCamera.isUseBackFacingCamera());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		zoomable(screen.mCamera);
		// Called by hand after zoomable so the buttons reflect the new parameters.
		screen.updateZoomButtons();
		assertEquals(View.VISIBLE, screen.mZoomInButton.getVisibility());
		// At zoom 0 there is nothing to zoom out to.
		assertFalse(screen.mZoomOutButton.isEnabled());
		long now = SystemClock.uptimeMillis();
		// Holding the button down keeps zooming while the test thread sleeps; the loop waits up to
		// 200 times 10 ms for zoom 3.
		screen.mZoomInButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i < 200 && screen.mCamera.getZoom() < 3; i++) {
			Thread.sleep(10);
		}
		screen.mZoomInButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(3, screen.mCamera.getZoom());
		// At max-zoom 3, zoom-in is disabled and zoom-out enabled.
		assertFalse(screen.mZoomInButton.isEnabled());
		assertTrue(screen.mZoomOutButton.isEnabled());
		// A gesture that the parent takes over ends zooming as lifting the finger does.
		screen.mZoomOutButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i < 200 && screen.mCamera.getZoom() > 0; i++) {
			Thread.sleep(10);
		}
		screen.mZoomOutButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		Thread.sleep(50);
		// Zoom is set to 2 after a 50 ms settle; a zoom-out still running would pull it below 2
		// during the 100 ms wait.
		screen.mCamera.setZoom(2);
		Thread.sleep(100);
		assertEquals(2, screen.mCamera.getZoom());

		screen.mCancelButton.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theCameraFromCodeShowsAPreviewTakesAPictureAndReleases() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		// Camera built from code, hosted by a plain activity and a FrameLayout; with autofocus on,
		// DeviceCamera's autoFocus reports success at once.
		BBCamera camera = BBCamera.initCamera(activity);
		camera.setUseAutoFocus(true);
		IBBCameraAsyncCallback async = new IBBCameraAsyncCallback() {
			public void onCameraPreviewCreated() {
				heard.add("created");
			}

			public void onCameraPreviewCreateFailed(BBCameraException e) {
				// Records the cause's class name so the busy-camera case can be told apart.
				heard.add("failed " + e.getCause().getClass().getSimpleName());
			}

			public void onCameraReleased() {
				heard.add("released");
			}
		};
		camera.createCameraPreviewAsync(parent, async);
		// Preview creation finishes only once the main looper is run, so the preview is checked
		// after idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(parent.getChildAt(0) instanceof BBCameraPreview);
		assertTrue(camera.getPreviewWidth() > 0);

		try {
			// Before zoomable, the default parameters report no zoom, so getMaxZoom throws.
			camera.getMaxZoom();
			throw new AssertionError("no exception");
		} catch (BBCameraDoesNotSupportZoomException expected) {
		}
		zoomable(camera);
		camera.setZoom(2);
		assertEquals(2, camera.getZoom());

		IBBCameraCallback pictures = new IBBCameraCallback() {
			public void onPictureTaken(File file) {
				heard.add("picture " + file.length());
			}

			public void onPictureTakenFailure(Exception e) {
				heard.add("failure");
			}
		};
		// A failed capture leaves the camera ready for the next one, and each capture leaves the
		// preview running.
		byte[] jpeg = DeviceCamera.jpeg;
		DeviceCamera.jpeg = null;
		// With jpeg null, DeviceCamera throws inside takePicture, and that must reach
		// onPictureTakenFailure; the next call, with the JPEG back, must succeed.
		camera.takePicture(pictures, photo);
		DeviceCamera.jpeg = jpeg;
		camera.takePicture(pictures, photo);
		// DeviceCamera stops the preview for each capture, so a running preview here means
		// takePicture started it again.
		assertTrue(shadowOf(camera.getCamera()).isPreviewing());
		camera.releaseCameraAsync(async);
		shadowOf(Looper.getMainLooper()).idle();
		// The order created, failure, picture, released shows both captures were reported before
		// the release.
		assertEquals("created", heard.get(0));
		assertEquals("failure", heard.get(1));
		assertEquals("picture " + photo.length(), heard.get(2));
		assertTrue(photo.length() > 0);
		assertEquals("released", heard.get(3));
		// Release removes the preview view from its parent.
		assertEquals(0, parent.getChildCount());
		try {
			// After release a capture fails with BBCameraNotInitializedException.
			camera.takePicture(null, photo);
			throw new AssertionError("no exception");
		} catch (BBCameraNotInitializedException expected) {
		}

		// An open that throws, as when another app holds the camera, reaches the async callback as
		// a failure with a BBCameraUnavailableException cause.
		DeviceCamera.busy = true;
		camera.createCameraPreviewAsync(parent, async);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("failed " + BBCameraUnavailableException.class.getSimpleName(), heard.get(4));

		// Without any camera feature, the synchronous createCameraPreview throws
		// BBNoCameraOnDeviceException.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
		try {
			camera.createCameraPreview(parent);
			throw new AssertionError("no exception");
		} catch (BBNoCameraOnDeviceException expected) {
		}
	}
}
