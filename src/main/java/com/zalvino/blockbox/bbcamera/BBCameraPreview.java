package com.zalvino.blockbox.bbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.io.IOException;

/**
 * Shows the camera's preview on a surface, turned to how the screen is held, with the overlay
 * bitmap on top where one is given. BBCamera creates it and nulls mCamera when it releases the
 * camera.
 */
public class BBCameraPreview extends FrameLayout implements SurfaceHolder.Callback {

	protected static final String TAG = "BBCameraPreview";

	Camera mCamera;
	Camera.Size previewSize;

	protected SurfaceView mSurfaceView;
	protected ImageView mOverlayView;

	public BBCameraPreview(Activity activity, Camera camera, int cameraId, int targetWidth, int targetHeight,
			Bitmap overlay, int overlayTop, int overlayLeft, int overlayWidth, int overlayHeight) {
		super(activity);
		mCamera = camera;

		camera.setDisplayOrientation(getDisplayOrientation(activity, cameraId));
		Camera.Parameters parameters = camera.getParameters();
		previewSize = getPreviewSize(parameters, targetWidth, targetHeight);
		if (previewSize != null) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			camera.setParameters(parameters);
		}

		mSurfaceView = new SurfaceView(activity);
		mSurfaceView.getHolder().addCallback(this);
		addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (overlay != null) {
			// Zero width or height covers the whole preview.
			mOverlayView = new ImageView(activity);
			mOverlayView.setImageBitmap(overlay);
			mOverlayView.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams overlayParams = (overlayWidth > 0 && overlayHeight > 0)
					? new LayoutParams(overlayWidth, overlayHeight)
					: new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			overlayParams.leftMargin = overlayLeft;
			overlayParams.topMargin = overlayTop;
			addView(mOverlayView, overlayParams);
		}
	}

	/**
	 * The camera's sensor angle less the screen's rotation, mirrored for a front camera.
	 */
	protected static int getDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			default: break;
		}
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
		}
		return (cameraInfo.orientation - degrees + 360) % 360;
	}

	/**
	 * The largest supported size whose aspect ratio is nearest the target's (the target is given
	 * upright, the sizes in the sensor's landscape); the largest size when there is no target.
	 */
	protected static Camera.Size getPreviewSize(Camera.Parameters parameters, int targetWidth, int targetHeight) {
		Camera.Size best = null;
		double bestDifference = Double.MAX_VALUE;
		double targetRatio = (targetWidth > 0 && targetHeight > 0)
				? (double) Math.max(targetWidth, targetHeight) / Math.min(targetWidth, targetHeight) : 0;
		if (parameters.getSupportedPreviewSizes() == null)
			return null;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			double difference = targetRatio == 0 ? 0
					: Math.abs((double) Math.max(size.width, size.height) / Math.min(size.width, size.height) - targetRatio);
			if (best == null || difference < bestDifference - 0.01
					|| (Math.abs(difference - bestDifference) <= 0.01 && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDifference = difference;
			}
		}
		return best;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			BBLog.error(TAG, "unable to start camera preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null)
			mCamera.stopPreview();
	}

	/**
	 * Leaves the surface and lets go of the camera and overlay.
	 */
	public void Destroy() {
		mSurfaceView.getHolder().removeCallback(this);
		removeAllViews();
		mCamera = null;
		mOverlayView = null;
	}
}
