/*
 * Shows a live preview from the legacy android.hardware.Camera API inside a caller-supplied
 * ViewGroup and captures still pictures to a file. createCameraPreview opens a camera that matches
 * the front or back choice, installs a BBCameraPreview and starts an orientation listener that
 * keeps mCameraOrientation, an EXIF-style code, up to date. takePicture may autofocus first and
 * then captures. BBPictureCallback decodes the JPEG, downsamples and scales it, rotates and
 * mirrors it by that code, centres it into the target size, draws the overlay, writes a quality-90
 * JPEG and reports to the IBBCameraCallback. mTakingPicture blocks overlapping captures, and
 * releaseCamera frees the hardware and clears that flag.
 */
package com.zalvino.blockbox.bbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.ViewGroup;

import com.zalvino.blockbox.bbcamera.exceptions.BBCameraDoesNotSupportZoomException;
import com.zalvino.blockbox.bbcamera.exceptions.BBCameraException;
import com.zalvino.blockbox.bbcamera.exceptions.BBCameraNotInitializedException;
import com.zalvino.blockbox.bbcamera.exceptions.BBCameraUnavailableException;
import com.zalvino.blockbox.bbcamera.exceptions.BBNoCameraOnDeviceException;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbsystem.BBDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BBCamera {

    protected static final String TAG = BBCamera.class.getSimpleName();

    // orientation values follow the EXIF orientation tag (1-8)
    protected String mCameraOrientation = "6";
    /**
     * Last angle in degrees reported by the orientation listener. It stays ORIENTATION_UNKNOWN
     * until the sensor reports, and while it does, determineCameraOrientation leaves the code
     * unchanged.
     */
    protected int mDeviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Index passed to Camera.open. getCameraInstance sets it to the last camera whose facing
     * matches, or to 0.
     */
    protected int mCameraId = 0;

    // the activity in which context this camera is used
    protected Activity mActivity;

    /**
     * Null means never set. isUseBackFacingCamera treats null as back-facing, and
     * setUseBackFacingCamera treats null as a change.
     */
    protected Boolean mUseBackFacingCamera;

    /**
     * Target output size in pixels. Zero or null means no target on that axis. These values drive
     * the downsampling, the scaling, the centred crop and the overlay scale factor.
     */
    protected Integer mTargetOutputPictureWidth;
    protected Integer mTargetOutputPictureHeight;

    /**
     * Overlay rectangle in target-output coordinates. createOverlayBitmap scales it by output
     * height divided by target height. A zero width or height means the overlay covers the full
     * picture on that axis.
     */
    protected Integer mOverlayTop;
    protected Integer mOverlayLeft;
    protected Integer mOverlayWidth;
    protected Integer mOverlayHeight;
    protected Bitmap mOverlayBitmap;

    /**
     * Non-null from a successful createCameraPreview until releaseCamera. While it is null, the
     * focus, zoom and capture methods throw BBCameraNotInitializedException.
     */
    protected Camera mCamera;
    /**
     * Cached copy that each reading method refreshes from the camera before use, so it is only
     * valid right after such a call.
     */
    protected Camera.Parameters mParameters;
    protected BBCameraPreview mPreview;
    protected Boolean mUseAutoFocus;
    protected IBBCameraCallback mCallback;
    protected boolean mTakingPicture = false;
    protected File mOutputFile;
    protected ViewGroup mParentViewGroup;

    protected OrientationEventListener mListener;

    protected static Point mDisplaySize;

    protected BBCamera(Activity activity) {

        mActivity = activity;
    }

    /**
     * Maps the device angle to an EXIF code. Each 90-degree sector centred on 0, 90, 180 and 270
     * gets its own code. Front-camera codes (5, 4, 7, 2) are the mirrored variants, while
     * back-camera codes (6, 3, 8, 1) are not. Example: a portrait-natural phone reporting 100
     * degrees with the back camera falls in 45..135, which gives "3" and a 180-degree rotation.
     */
    protected void determineCameraOrientation() {

        // if we don't get any info from the orientation sensor, do nothing
        if (mDeviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            return;

        // change device orientation as if the device is in its default orientation.
        int compensatedOrientation = mDeviceOrientation;
        // The sector ranges below assume a portrait-natural device, so for a landscape-natural
        // display the angle is shifted back a quarter turn. Example: 30 becomes -60, and the wrap
        // below turns that into 300.
        if (isLandscapeDefault(mActivity.getWindowManager().getDefaultDisplay()))
            compensatedOrientation -= 90;
        // The listener reports 0..359, so after the shift the value is at least -90. Adding 360 is
        // therefore enough to bring it back into range.
        if (compensatedOrientation < 0) {
            compensatedOrientation += 360;
            compensatedOrientation %= 360;
        }

        // default camera orientation
        mCameraOrientation = "6";

        if ((compensatedOrientation >= 315) || (compensatedOrientation < 45)) {
            // portrait
            if (!isUseBackFacingCamera()) {
                mCameraOrientation = "5";
            } else {
                mCameraOrientation = "6";
            }
        } else if ((compensatedOrientation >= 45) && (compensatedOrientation < 135)) {
            // landscape
            if (!isUseBackFacingCamera()) {
                mCameraOrientation = "4";
            } else {
                mCameraOrientation = "3";
            }
        } else if ((compensatedOrientation >= 135) && (compensatedOrientation < 225)) {
            // portrait upside down
            if (!isUseBackFacingCamera()) {
                mCameraOrientation = "7";
            } else {
                mCameraOrientation = "8";
            }
        } else if ((compensatedOrientation >= 225) && (compensatedOrientation < 315)) {
            // landscape, the other way around
            if (!isUseBackFacingCamera()) {
                mCameraOrientation = "2";
            } else {
                mCameraOrientation = "1";
            }
        }
    }

    /**
     * Only builds the object. No camera is opened until createCameraPreview.
     */
    public static BBCamera initCamera(Activity activity) {

        return new BBCamera(activity);
    }

    public boolean isUseBackFacingCamera() {

        if (mUseBackFacingCamera == null)
            mUseBackFacingCamera = true;
        return mUseBackFacingCamera;
    }

    /**
     * Switches cameras at once only when the value actually changes, a camera is open and both the
     * activity and the parent view are known. In that case the current camera is released and the
     * preview is rebuilt in the same parent. Otherwise the choice takes effect on the next
     * createCameraPreview. Camera exceptions other than the logged context one propagate to the
     * caller.
     */
    public void setUseBackFacingCamera(boolean useBackFacingCamera) throws BBCameraException {

        boolean relaunchCamera = mUseBackFacingCamera == null || mUseBackFacingCamera != useBackFacingCamera;

        mUseBackFacingCamera = useBackFacingCamera;

        if (relaunchCamera && mCamera != null) {
            if (getActivity() != null && getParentViewGroup() != null) {
                releaseCamera();
                try {
                    createCameraPreview(getParentViewGroup());
                } catch (BBContextNotProvidedException e) {
                    BBLog.error(TAG, "Context not provided while creating camera preview in setUseBackFacingCamera", e);
                }
            }
        }
    }

    /**
     * Lazily turns an unset value into 0, meaning no target. The height and overlay getters below
     * follow the same null-to-zero rule.
     */
    public int getTargetOutputPictureWidth() {

        if (mTargetOutputPictureWidth == null)
            mTargetOutputPictureWidth = 0;
        return mTargetOutputPictureWidth;
    }

    public void setTargetOutputPictureWidth(int targetOutputPictureWidth) {

        mTargetOutputPictureWidth = targetOutputPictureWidth;
    }

    public int getTargetOutputPictureHeight() {

        if (mTargetOutputPictureHeight == null)
            mTargetOutputPictureHeight = 0;
        return mTargetOutputPictureHeight;
    }

    public void setTargetOutputPictureHeight(int targetOutputPictureHeight) {

        mTargetOutputPictureHeight = targetOutputPictureHeight;
    }

    public Bitmap getOverlayBitmap() {

        return mOverlayBitmap;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {

        mOverlayBitmap = overlayBitmap;
    }

    public int getOverlayTop() {

        if (mOverlayTop == null)
            mOverlayTop = 0;
        return mOverlayTop;
    }

    public void setOverlayTop(int overlayTop) {

        mOverlayTop = overlayTop;
    }

    public int getOverlayLeft() {

        if (mOverlayLeft == null)
            mOverlayLeft = 0;
        return mOverlayLeft;
    }

    public void setOverlayLeft(int overlayLeft) {

        mOverlayLeft = overlayLeft;
    }

    public int getOverlayWidth() {

        if (mOverlayWidth == null)
            mOverlayWidth = 0;
        return mOverlayWidth;
    }

    public void setOverlayWidth(int overlayWidth) {

        mOverlayWidth = overlayWidth;
    }

    public int getOverlayHeight() {

        if (mOverlayHeight == null)
            mOverlayHeight = 0;
        return mOverlayHeight;
    }

    public void setOverlayHeight(int overlayHeight) {

        mOverlayHeight = overlayHeight;
    }

    public boolean isUseAutoFocus() {

        if (mUseAutoFocus == null)
            mUseAutoFocus = true;
        return mUseAutoFocus;
    }

    public void setUseAutoFocus(boolean useAutoFocus) {

        mUseAutoFocus = useAutoFocus;
    }

    /**
     * Runs the hardware autofocus only when it is enabled and the focus mode is auto or macro.
     * Otherwise the callback is invoked right away with success false.
     */
    public void autoFocus(Camera.AutoFocusCallback callback) throws BBCameraException {

        if (mCamera == null)
            throw new BBCameraNotInitializedException();

        mParameters = mCamera.getParameters();

        if (isUseAutoFocus() && mParameters != null && (mParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || mParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO))) {
            mCamera.autoFocus(callback);
        } else {
            // just call autofocus callback to pretend autofocus was done, so we don't block
            callback.onAutoFocus(false, mCamera);
        }
    }

    public boolean isZoomSupported() throws BBCameraException {

        if (mCamera == null)
            throw new BBCameraNotInitializedException();

        mParameters = mCamera.getParameters();

        return mParameters.isZoomSupported();
    }

    /**
     * With no camera, isZoomSupported already throws BBCameraNotInitializedException, so callers
     * see that exception before the zoom check can fail.
     */
    public int getMaxZoom() throws BBCameraException {

        if (!isZoomSupported())
            throw new BBCameraDoesNotSupportZoomException();

        if (mCamera == null)
            throw new BBCameraNotInitializedException();

        mParameters = mCamera.getParameters();

        return mParameters.getMaxZoom();
    }

    public int getZoom() throws BBCameraException {

        if (!isZoomSupported())
            throw new BBCameraDoesNotSupportZoomException();

        if (mCamera == null)
            throw new BBCameraNotInitializedException();

        mParameters = mCamera.getParameters();

        return mParameters.getZoom();
    }

    /**
     * Reads the current parameters, changes only the zoom index and writes them all back to the
     * camera.
     */
    public void setZoom(int value) throws BBCameraException {

        if (!isZoomSupported())
            throw new BBCameraDoesNotSupportZoomException();

        if (mCamera == null)
            throw new BBCameraNotInitializedException();

        mParameters = mCamera.getParameters();

        mParameters.setZoom(value);

        mCamera.setParameters(mParameters);
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected void setActivity(Activity activity) {
        mActivity = activity;
    }

    protected IBBCameraCallback getCallback() {
        return mCallback;
    }

    protected void setCallback(IBBCameraCallback callback) {
        mCallback = callback;
    }

    protected File getOutputFile() {
        return mOutputFile;
    }

    protected void setOutputFile(File outputFile) {
        mOutputFile = outputFile;
    }

    protected Camera getCamera() {
        return mCamera;
    }

    protected void setCamera(Camera camera) {
        mCamera = camera;
    }

    protected BBCameraPreview getPreview() {
        return mPreview;
    }

    protected void setPreview(BBCameraPreview previewer) {
        mPreview = previewer;
    }

    protected String getCameraOrientation() {
        return mCameraOrientation;
    }

    protected void setCameraOrientation(String cameraOrientation) {
        mCameraOrientation = cameraOrientation;
    }

    protected int getCameraId() {
        return mCameraId;
    }

    protected void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    protected ViewGroup getParentViewGroup() {
        return mParentViewGroup;
    }

    protected void setParentViewGroup(ViewGroup parentViewGroup) {
        mParentViewGroup = parentViewGroup;
    }

    /**
     * Opens the camera, replaces every child of parent with a new preview, and then starts
     * orientation tracking. Any failure while opening or attaching is logged and rethrown as a
     * generic BBCameraException that carries the original as its cause, including the unavailable
     * case.
     */
    public void createCameraPreview(ViewGroup parent) throws BBCameraException {

        if (!BBDevice.hasCamera(getActivity()))
            throw new BBNoCameraOnDeviceException();

        // The parent is stored before opening, so setUseBackFacingCamera can rebuild into it
        // later.
        setParentViewGroup(parent);

        try {

            Camera camera = getCameraInstance();

            if (camera == null)
                throw new BBCameraUnavailableException();

            setCamera(camera);
            // The preview receives the target size and overlay values as they are now. Changing
            // them later does not affect this preview until it is created again.
            setPreview(new BBCameraPreview(getActivity(), getCamera(), getCameraId(), getTargetOutputPictureWidth(), getTargetOutputPictureHeight(), getOverlayBitmap(), getOverlayTop(), getOverlayLeft(), getOverlayWidth(), getOverlayHeight()));

            parent.removeAllViews();
            parent.addView(getPreview());

            // A new preview starts with no capture in flight.
            mTakingPicture = false;

        } catch (Exception e) {

            BBLog.error(TAG, "unable to create camera preview", e);

            String exceptionMessage = "Exception while creating camera preview: " + e.getMessage();
            BBCameraException cameraException = new BBCameraException(exceptionMessage);
            cameraException.initCause(e);

            throw cameraException;
        }

        // The listener is created only after the camera opened. Each sensor event recomputes the
        // EXIF code, which BBPictureCallback reads at capture time.
        mListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                mDeviceOrientation = orientation;
                determineCameraOrientation();
            }
        };

        mListener.enable();

        // Applies the last known angle at once. On a first creation the angle is still unknown, so
        // the default code stays until the sensor reports.
        determineCameraOrientation();
    }

    /**
     * Runs createCameraPreview on the main looper and returns immediately. Success or a
     * BBCameraException is reported through the callback instead of being thrown. The callback may
     * be null.
     */
    public void createCameraPreviewAsync(final ViewGroup parent, final IBBCameraAsyncCallback cameraAsyncCallback) {

        final Handler h = new Handler(Looper.getMainLooper());

        h.post(new Runnable() {

            @Override
            public void run() {

                try {
                    createCameraPreview(parent);
                    if (cameraAsyncCallback != null)
                        cameraAsyncCallback.onCameraPreviewCreated();
                } catch (BBCameraException e) {
                    if (cameraAsyncCallback != null)
                        cameraAsyncCallback.onCameraPreviewCreateFailed(e);
                }
            }
        });
    }

    /**
     * The capture is asynchronous. Success and failures that happen after focusing reach the
     * callback, while failures detected before the capture request is issued are thrown.
     */
    public void takePicture(final IBBCameraCallback callback, File destFile) throws BBCameraException {

        // Only one capture may be in flight. Further calls return silently until BBPictureCallback,
        // a failed capture or releaseCamera clears the flag.
        if (mTakingPicture)
            return;
        // The flag is set before the remaining checks. Each early exit below clears it again, so a
        // failed call does not block later captures.
        mTakingPicture = true;
        // Stored in fields so BBPictureCallback can find the listener and the destination when the
        // JPEG arrives.
        mCallback = callback;
        mOutputFile = destFile;

        if (mCamera == null) {
            mTakingPicture = false;
            throw new BBCameraNotInitializedException();
        }

        try {
            mParameters = mCamera.getParameters();
        } catch (Throwable t) {

            BBLog.error(TAG, "Exception while calling camera.takePicture", t);

            mTakingPicture = false;
            BBCameraException cameraException = new BBCameraException();
            cameraException.initCause(t);
            throw cameraException;
        }

        // The focus result is ignored: the picture is taken after the focus attempt, whether or
        // not it succeeded.
        if (isUseAutoFocus() && mParameters != null && (mParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || mParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO))) {

            BBLog.debug(TAG, 3, "auto focussing");
            mCamera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean b, Camera camera) {

                    BBLog.debug(TAG, 3, "auto focus done, taking picture");

                    try {
                        mCamera.takePicture(null, null, new BBPictureCallback());
                    } catch (Throwable t) {

                        BBLog.error(TAG, "Exception while calling camera.takePicture", t);

                        // By this point takePicture has returned, so the error goes to the
                        // callback instead of being thrown.
                        mTakingPicture = false;
                        BBCameraException cameraException = new BBCameraException();
                        cameraException.initCause(t);
                        callback.onPictureTakenFailure(cameraException);
                    }
                }
            });
        } else {

            BBLog.debug(TAG, 3, "no autofocus, taking picture");
            try {
                // Only the JPEG callback is registered. The shutter and raw callbacks are null.
                mCamera.takePicture(null, null, new BBPictureCallback());
            } catch (Throwable t) {

                BBLog.error(TAG, "Exception while calling camera.takePicture", t);

                mTakingPicture = false;
                BBCameraException cameraException = new BBCameraException();
                cameraException.initCause(t);
                throw cameraException;
            }
        }
    }

    /**
     * Stops the preview and frees the hardware, then detaches the preview, removes the views,
     * destroys the preview and stops orientation tracking. All steps share one try, so an
     * exception is logged and the remaining steps are skipped.
     */
    public void releaseCamera() {

        if (mCamera != null) {
            // release the camera for other applications
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;

                getPreview().mCamera = null;

                if (getParentViewGroup() != null) {
                    getParentViewGroup().removeAllViews();
                }

                if (mPreview != null) {
                    mPreview.Destroy();
                    mPreview = null;
                }

                if (mListener != null) {
                    mListener.disable();
                    mListener = null;
                }

            } catch (Exception e) {
                BBLog.error(TAG, "exception while releasing camera", e);
            }
        }

        // The flag is cleared even when no camera was open, which lets a stuck capture be reset.
        mTakingPicture = false;
    }

    /**
     * Posts releaseCamera to the main looper and then notifies the callback, if one was given, on
     * that thread.
     */
    public void releaseCameraAsync(final IBBCameraAsyncCallback cameraAsyncCallback) {

        final Handler h = new Handler(Looper.getMainLooper());

        h.post(new Runnable() {

            @Override
            public void run() {

                releaseCamera();

                if (cameraAsyncCallback != null)
                    cameraAsyncCallback.onCameraReleased();
            }
        });
    }

    /**
     * Returns -1 when there is no preview or its size is not known yet. getPreviewHeight follows
     * the same rule.
     */
    public int getPreviewWidth() {

        if (getPreview() != null && getPreview().previewSize != null) {
            return getPreview().previewSize.width;
        } else {
            return -1;
        }
    }

    public int getPreviewHeight() {

        if (getPreview() != null && getPreview().previewSize != null) {
            return getPreview().previewSize.height;
        } else {
            return -1;
        }
    }

    /**
     * Scans every camera and keeps the last one whose facing matches. Example: back cameras at ids
     * 0 and 2 give id 2. If opening that id throws or yields null, it falls back to Camera.open(),
     * which opens the first back-facing camera. Returns null when both attempts fail.
     */
    protected Camera getCameraInstance() {

        Camera c = null;
        try {

            int numberOfCameras = Camera.getNumberOfCameras();

            boolean cameraIdFound = false;

            for(int i = 0; i < numberOfCameras; i++) {

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);

                if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !isUseBackFacingCamera()) || (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && isUseBackFacingCamera())) {
                    setCameraId(i);
                    cameraIdFound = true;
                }
            }

            // if no matching camera was found, but there is at least one camera, just take the first one
            if (!cameraIdFound && numberOfCameras > 0)
                setCameraId(0);
            
            c = Camera.open(mCameraId);

        } catch (Exception e) {

            BBLog.error(TAG, "error while getting camera instance", e);
        }

        if (c == null) {

            try {
                c = Camera.open(); // attempt to get a Camera instance
            } catch (Exception e) {
                BBLog.error(TAG, "error while getting camera instance", e);
            }
        }

        return c; // returns null if camera is unavailable
    }

    /**
     * Handles the JPEG bytes for one capture. It always restarts the preview and clears
     * mTakingPicture, even when no callback or output file is set and the image is discarded.
     */
    protected class BBPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            BBLog.debug(TAG, 3, "picture taken, rotating and flipping");

            if (getCallback() != null && getOutputFile() != null) {

                // get the rotation and flip
                int orientation = Integer.parseInt(mCameraOrientation);

                int rotation = getRotation(orientation);
                boolean flip = getFlip(orientation);

                // The rotation is passed in so the target width and height are matched against the
                // swapped axes of a quarter-turned image.
                Bitmap original = createScaledBitmap(data, rotation);

                Bitmap rotated = createRotatedAndFlippedBitmap(rotation, flip, original);

                // createBitmap may hand back its source when no transform is needed, so the
                // intermediate image is recycled only when it is a separate bitmap.
                if (original != null && rotated != original)
                    original.recycle();

                Bitmap destBitmap = createCroppedBitmap(rotated);

                if (rotated != null && destBitmap != rotated) {
                    rotated.recycle();
                }

                // createOverlayBitmap always returns a new bitmap here, so the cropped one can be
                // recycled.
                if (mOverlayBitmap != null) {

                    Bitmap bitmapWithOverlay = createOverlayBitmap(destBitmap);

                    if (destBitmap != null) {
                        destBitmap.recycle();
                    }

                    destBitmap = bitmapWithOverlay;
                }

                try {

                    FileOutputStream out = new FileOutputStream(getOutputFile());
                    destBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();

                    // Reported only after the stream was flushed and closed.
                    getCallback().onPictureTaken(getOutputFile());

                } catch (FileNotFoundException e) {
                    BBLog.error(TAG, "Output file not found", e);
                    getCallback().onPictureTakenFailure(e);
                } catch (IOException e) {
                    BBLog.error(TAG, "IOException while accessing file", e);
                    getCallback().onPictureTakenFailure(e);
                }

                if (destBitmap != null) {
                    destBitmap.recycle();
                }

                System.gc();
            }

            // The capture stopped the preview; it is started again for the next picture.
            try {
                // The capture stopped the preview; restarting it before clearing the flag means
                // the next capture finds the preview running.
                camera.startPreview();
            } catch (Exception e) {
                BBLog.error(TAG, "unable to restart the camera preview", e);
            }

            mTakingPicture = false;
        }
    }

    /**
     * When a target is set, this reads the bounds, decodes with a sample size and then scales to
     * the exact cover size. Example: a 4000x3000 JPEG with target 1080x1920 and rotation 90 gives
     * cover size 1920x1440 and sample size 2. It decodes at 2000x1500 and scales to 1920x1440.
     * With only one target set, the cover size stays at the full bounds.
     */
    protected Bitmap createScaledBitmap(byte[] data, int rotation) {

        Bitmap bitmap;

        if (getTargetOutputPictureWidth() > 0 || getTargetOutputPictureHeight() > 0) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // The cover size is computed from the full-resolution bounds, before any sampling.
            int[] destDimension = calculateCroppedAspectRatio(options.outWidth, options.outHeight, rotation);

            options.inJustDecodeBounds = false;
            // A computed size of 0 or 1 both mean no subsampling to BitmapFactory.
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, getTargetOutputPictureWidth(), getTargetOutputPictureHeight(), rotation);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            bitmap = Bitmap.createScaledBitmap(bitmap, destDimension[0], destDimension[1], true);
        } else {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        return bitmap;
    }

    /**
     * Rotation by 180 uses the origin as pivot, and every other angle pivots on the centre.
     * Mirroring is applied after the rotation, so it flips horizontally in the rotated frame.
     */
    protected Bitmap createRotatedAndFlippedBitmap(int rotation, boolean flip, Bitmap source) {

        Bitmap destBitmap;

        BBLog.debug(TAG, 3, "rotating bitmap: rotate = " + rotation + ", flip = " + flip);

        Matrix m = new Matrix();
        if (rotation == 180) {
            m.setRotate(rotation);
        } else {
            m.setRotate(rotation, (float) source.getWidth() / 2.0f, (float) source.getHeight() / 2.0f);
        }
        if (flip) {
            m.postScale(-1f, 1f);
        }

        destBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        return destBitmap;
    }

    /**
     * With both targets set, this draws the source centred on a target-size canvas. Negative
     * offsets cut equal amounts from both edges. Example: 1440x1920 into 1080x1920 gives a left
     * offset of -180 and a top offset of 0. Otherwise the source is copied at its own size.
     */
    private Bitmap createCroppedBitmap(Bitmap source) {

        Bitmap destBitmap;

        if (getTargetOutputPictureWidth() > 0 && getTargetOutputPictureHeight() > 0) {

            destBitmap = Bitmap.createBitmap(getTargetOutputPictureWidth(), getTargetOutputPictureHeight(), source.getConfig());
        } else {

            destBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        }

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Canvas canvas = new Canvas(destBitmap);

        if (getTargetOutputPictureWidth() > 0 && getTargetOutputPictureHeight() > 0) {

            canvas.drawBitmap(source, (getTargetOutputPictureWidth() - source.getWidth()) / 2, (getTargetOutputPictureHeight() - source.getHeight()) / 2, paint);
        } else {

            canvas.drawBitmap(source, 0, 0, paint);
        }
        return destBitmap;
    }

    /**
     * The overlay position and size are scaled by output height divided by target height, or by 1
     * when no height target is set. A zero overlay width or height is replaced by the picture size
     * and stored through the setter, so later captures keep that stored size.
     */
    private Bitmap createOverlayBitmap(Bitmap sourceBitmap) {

        if (getOverlayBitmap() == null)
            return sourceBitmap;

        float scaleFactor = 1.0f;

        if (getTargetOutputPictureHeight() > 0) {
            scaleFactor = (float) sourceBitmap.getHeight() / (float) getTargetOutputPictureHeight();
        }

        Bitmap destBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);

        Point overlayTopLeft = new Point((int)(getOverlayLeft() * scaleFactor), (int)(getOverlayTop() * scaleFactor));

        if (getOverlayWidth() == 0) {
            setOverlayWidth(sourceBitmap.getWidth());
        }

        if (getOverlayHeight() == 0) {
            setOverlayHeight(sourceBitmap.getHeight());
        }

        Point overlayDimension = new Point((int)(getOverlayWidth() * scaleFactor), (int)(getOverlayHeight() * scaleFactor));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        Rect sourceRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // The picture is drawn first, and the overlay is then stretched into its rectangle on top
        // of it.
        canvas.drawBitmap(sourceBitmap, null, sourceRect, paint);

        Rect destRect = new Rect(overlayTopLeft.x, overlayTopLeft.y, overlayTopLeft.x + overlayDimension.x, overlayTopLeft.y + overlayDimension.y);
        canvas.drawBitmap(getOverlayBitmap(), null, destRect, paint);

        return destBitmap;
    }

    /**
     * Returns the smallest size that still covers the target after rotation, keeping the source
     * aspect ratio. For 90 or 270 the target height is compared against the source width. Example:
     * 4000x3000 with target 1080x1920 at 90 gives max(0.48, 0.36), which yields 1920x1440. Without
     * both targets the source size is returned unchanged.
     */
    public int[] calculateCroppedAspectRatio(int srcWidth, int srcHeight, int rotation) {

        float scaleFactor = 1.0f;

        int destWidth;
        int destHeight;

        if (getTargetOutputPictureHeight() > 0 && getTargetOutputPictureWidth() > 0) {
            if (rotation == 90 || rotation == 270) {
                scaleFactor = Math.max((float) getTargetOutputPictureHeight() / (float) srcWidth, (float) getTargetOutputPictureWidth() / (float) srcHeight);
            } else {
                scaleFactor = Math.max((float) getTargetOutputPictureWidth() / (float) srcWidth, (float) getTargetOutputPictureHeight() / (float) srcHeight);
            }
        }

        destWidth = (int)(srcWidth * scaleFactor);
        destHeight = (int)(srcHeight * scaleFactor);

        return new int[] {destWidth, destHeight};
    }

    /**
     * Undoes a quarter-turn swap to find the natural shape. Example: ROTATION_90 reporting
     * 800x1280 gives natural 1280x800, so the method returns true.
     */
    protected static boolean isLandscapeDefault(Display display) {
        final int naturalW;
        final int naturalH;
        final int reportedW = display.getWidth();
        final int reportedH = display.getHeight();

        // Quarter turns swap the reported width and height relative to the natural orientation.
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                naturalW = reportedH;
                naturalH = reportedW;
                break;
            default:
                naturalW = reportedW;
                naturalH = reportedH;
                break;
        }

        return naturalW > naturalH;
    }

    /**
     * A non-positive limit falls back to the image size. Quarter turns swap the limits. The sample
     * size comes from the axis whose ratio limits the fit and is truncated. Example: 4000x3000
     * with limits 1080x1920 at 90 becomes 1920x1080. The image ratio 1.33 is below 1.78, so the
     * result is 3000/1080 truncated to 2.
     */
    protected static int calculateSampleSize(int imageWidth, int imageHeight, int maxWidth, int maxHeight, int rotation) {

        if (maxWidth <= 0) {
            maxWidth = imageWidth;
        }

        if (maxHeight <= 0) {
            maxHeight = imageHeight;
        }

        if (rotation == 90 || rotation == 270) {
            int temp = maxWidth;
            maxWidth = maxHeight;
            maxHeight = temp;
        }

        if (((float) imageWidth / (float) imageHeight) > ((float) maxWidth / (float) maxHeight)) {
            return (int) ((float) imageWidth / (float) maxWidth);
        } else {
            return (int) ((float) imageHeight / (float) maxHeight);
        }
    }

    /**
     * Codes 2, 4, 5 and 7 are mirrored, matching the front-camera codes from
     * determineCameraOrientation. Any other value gives false.
     */
    protected boolean getFlip(int orientation) {

        // returns whether to flip or not
        boolean ret = false;

        switch (orientation) {
            case 1: ret = false; break;
            case 2: ret = true; break;
            case 3: ret = false; break;
            case 4: ret = true; break;
            case 5: ret = true; break;
            case 6: ret = false; break;
            case 7: ret = true; break;
            case 8: ret = false; break;
        }

        return ret;
    }

    /**
     * Any code outside 1..8 gives 0, which leaves the picture unrotated.
     */
    protected int getRotation(int orientation) {

        // returns the rotation angle
        // flipping if necessary is done by getFlip()
        int ret = 0;

        switch (orientation) {

            case 1: ret = 0; break;
            case 2: ret = 0; break;
            case 3: ret = 180; break;
            case 4: ret = 180; break;
            case 5: ret = 270; break;
            case 6: ret = 90; break;
            case 7: ret = 90; break;
            case 8: ret = 270; break;
        }

        return ret;
    }
}
