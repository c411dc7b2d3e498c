package com.zalvino.blockbox.bbcamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** The camera of the device: it focuses at once and hands over a real JPEG, as a sensor would. */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

	/** The picture the sensor takes next; null makes the capture fail as a broken sensor would. */
	public static byte[] jpeg = photo(640, 480, Color.BLUE);

	/** Another app holds the camera. */
	public static boolean busy;

	@RealObject
	private Camera mCamera;

	@Implementation
	protected static Camera open(int cameraId) {
		if (busy) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(cameraId);
	}

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	public static byte[] photo(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	@Override
	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		callback.onAutoFocus(true, mCamera);
	}

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
		if (jpeg == null) {
			throw new RuntimeException("takePicture failed");
		}
		// The device stops the preview for the capture.
		stopPreview();
		picture.onPictureTaken(jpeg, mCamera);
	}
}
