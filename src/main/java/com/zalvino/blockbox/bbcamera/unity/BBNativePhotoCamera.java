package com.zalvino.blockbox.bbcamera.unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The BBNativePhotoCamera class provides a bridge between Unity and Android for presenting the
 * native photo camera done in BBNativePhotoCameraActivity.
 * 
 */
public class BBNativePhotoCamera extends Activity {

    /** Request photo capture activity code */
    static final int REQUEST_PHOTO_CAPTURE = 1;

    /** The native photo camera delegate. */
    protected IBBNativePhotoCameraDelegate mNativePhotoCameraDelegate;

    /** Instance */
    public static BBNativePhotoCamera Instance;

    /**
     * Gets the native photo camera delegate.
     *
     * @return the native photo camera delegate
     */
    public IBBNativePhotoCameraDelegate getNativePhotoCameraDelegate() {
        return mNativePhotoCameraDelegate;
    }

    /**
     * Sets the native photo camera delegate.
     *
     * @param delegate
     *            the native photo camera delegate
     */
    public void setNativePhotoCameraDelegate(IBBNativePhotoCameraDelegate delegate) {
        this.mNativePhotoCameraDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static handle to the most recently created instance. It stays set until reset() clears
        // it.
        Instance = this;
    }

    /**
     * Starts {@link BBNativePhotoCameraActivity}.
     * 
     * @param outputFilePath
     *            the output file path
     * @param targetOutputPictureWidth
     *            the target output picture width
     * @param targetOutputPictureHeight
     *            the target output picture height
     * @param useBackFacingCamera
     *            whether the back facing camera should be used (true) or the front one (false)
     * @param showSwitchCameraButton
     *            whether the switch camera button should appear on native photo camera or not
     */
    public void OpenNativePhotoCamera(String outputFilePath, int targetOutputPictureWidth, int targetOutputPictureHeight,
            boolean useBackFacingCamera, boolean showSwitchCameraButton) {

        // These extra keys must match the names BBNativePhotoCameraActivity.onCreate reads.
        // "useAutoFocus" is never sent from here, so the activity falls back to false.
        Intent takePictureIntent = new Intent(BBNativePhotoCamera.this, BBNativePhotoCameraActivity.class);
        takePictureIntent.putExtra("outputFilePath", outputFilePath);
        takePictureIntent.putExtra("requestPhotoWidth", targetOutputPictureWidth);
        takePictureIntent.putExtra("requestPhotoHeight", targetOutputPictureHeight);
        takePictureIntent.putExtra("useBackFacingCamera", useBackFacingCamera);
        takePictureIntent.putExtra("showSwitchCameraButton", showSwitchCameraButton);

        // The result comes back to onActivityResult tagged with REQUEST_PHOTO_CAPTURE.
        startActivityForResult(takePictureIntent, REQUEST_PHOTO_CAPTURE);

    }

    /**
     * Starts {@link BBNativePhotoCameraActivity} passing overlay parameters.
     * 
     * @param outputFilePath
     *            the output file path
     * @param targetOutputPictureWidth
     *            the target output picture width
     * @param targetOutputPictureHeight
     *            the target output picture height
     * @param useBackFacingCamera
     *            whether the back facing camera should be used (true) or the front one (false)
     * @param showSwitchCameraButton
     *            whether the switch camera button should appear on native photo camera or not
     * @param overlayFilePath
     *            the overlay file path
     * @param overlayTop
     *            the overlay top location coordinate
     * @param overlayLeft
     *            the overlay left location coordinate
     * @param overlayWidth
     *            the overlay width
     * @param overlayHeight
     *            the overlay height
     */
    public void OpenNativePhotoCameraWithOverlay(String outputFilePath, int targetOutputPictureWidth,
            int targetOutputPictureHeight, boolean useBackFacingCamera, boolean showSwitchCameraButton,
            String overlayFilePath, int overlayTop, int overlayLeft, int overlayWidth, int overlayHeight) {

        Intent takePictureIntent = new Intent(BBNativePhotoCamera.this, BBNativePhotoCameraActivity.class);
        takePictureIntent.putExtra("outputFilePath", outputFilePath);
        takePictureIntent.putExtra("requestPhotoWidth", targetOutputPictureWidth);
        takePictureIntent.putExtra("requestPhotoHeight", targetOutputPictureHeight);
        takePictureIntent.putExtra("useBackFacingCamera", useBackFacingCamera);
        takePictureIntent.putExtra("showSwitchCameraButton", showSwitchCameraButton);

        // Overlay extras are sent only by this method. The activity skips the overlay when the
        // file does not exist or cannot be decoded.
        takePictureIntent.putExtra("overlayFilePath", overlayFilePath);
        takePictureIntent.putExtra("overlayTop", overlayTop);
        takePictureIntent.putExtra("overlayLeft", overlayLeft);
        takePictureIntent.putExtra("overlayWidth", overlayWidth);
        takePictureIntent.putExtra("overlayHeight", overlayHeight);

        startActivityForResult(takePictureIntent, REQUEST_PHOTO_CAPTURE);
    }

    /**
     * Clear reference objects
     */
    public void reset() {
        // After this call, Instance is null and results can no longer reach a delegate.
        mNativePhotoCameraDelegate = null;
        Instance = null;
        System.gc();
    }

    /**
     * Overrides {@link android.app.Activity#onActivityResult(int, int, Intent)}; dispatches the
     * picture taken with the camera to the delegate and finishes this activity.
     *
     * @param requestCode
     *            the request code
     * @param resultCode
     *            the result code
     * @param data
     *            the data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results for this request reach the delegate. The activity reports
        // success, cancel and errors all as RESULT_OK and tells them apart by errorCode.
        if (requestCode == REQUEST_PHOTO_CAPTURE && resultCode == Activity.RESULT_OK) {

            String outputFilePath = null;
            // If the result carries no errorCode extra, it is reported as
            // ERROR_CODE_PHOTOCAMERAERROR (-400). A successful capture sends 0.
            int errorCode = BBNativePhotoCameraActivity.ERROR_CODE_PHOTOCAMERAERROR;
            String errorMessage = "";
            if (resultCode != RESULT_OK) {
                if (data.hasExtra("errorCode")) {
                    errorCode = data.getIntExtra("errorCode", BBNativePhotoCameraActivity.ERROR_CODE_PHOTOCAMERAERROR);
                }
                if (data.hasExtra("errorMessage")) {
                    errorMessage = data.getStringExtra("errorMessage");
                } else {
                    errorMessage = "Received result code from activity = " + resultCode;
                }
            } else {
                if (data.hasExtra("errorCode")) {
                    errorCode = data.getIntExtra("errorCode", BBNativePhotoCameraActivity.ERROR_CODE_PHOTOCAMERAERROR);
                }
                if (data.hasExtra("errorMessage")) {
                    errorMessage = data.getStringExtra("errorMessage");
                } else {
                    errorMessage = "";
                }
                // On success this is the absolute path of the written file. On cancel or error it
                // is the requested path, so callers must check errorCode rather than the path.
                if (data.hasExtra("outputFilePath")) {
                    outputFilePath = data.getStringExtra("outputFilePath");
                }
            }

            // Without a delegate, the result is dropped silently.
            if (this.mNativePhotoCameraDelegate != null) {
                this.mNativePhotoCameraDelegate.onPhotoTaken(outputFilePath, errorCode, errorMessage);
            }
        }

        // This bridge activity always finishes after a result, whatever the request or result
        // code.
        finish();
    }
}
