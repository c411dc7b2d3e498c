package com.zalvino.blockbox.unity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvino.blockbox.bbcamera.unity.BBNativePhotoCamera;
import com.zalvino.blockbox.bbcamera.unity.IBBNativePhotoCameraDelegate;
import com.unity3d.player.UnityPlayer;

/**
 * BBNativePhotoCameraBridge - forwards calls from unity to the native photo camera
 *
 */
public class BBNativePhotoCameraBridge {

	
	// delegate to manage camera callbacks
	protected IBBNativePhotoCameraDelegate mNativePhotoCameraDelegate = null;
	
	/**
	 * Gets the delegate used to send events to caller of this class
	 * @return The current delegate
	 */
	public IBBNativePhotoCameraDelegate getNativePhotoCameraDelegate() {
		return mNativePhotoCameraDelegate;
	}

	/**
	 * Sets the delegate used to send events to caller of this class
	 * @param nativeCameraStatusDelegate The new delegate
	 */
	public void setNativePhotoCameraDelegate(IBBNativePhotoCameraDelegate nativeCameraStatusDelegate) {
		this.mNativePhotoCameraDelegate = nativeCameraStatusDelegate;
	}
	
	/**
     * Opens the native photo camera activity
     * @param outputFileName The full path and file name of output jpeg file
     * @param requestPhotoWidth The requested photo width
     * @param requestPhotoHeight The requested photo height
     * @param useBackFacingCamera Whether to use the back facing camera
     * @param showSwitchCameraButton Whether to show the button to switch camera
     */
    public void OpenNativePhotoCamera(
			final String outputFileName, 
			final int requestPhotoWidth, 
			final int requestPhotoHeight, 
			final boolean useBackFacingCamera,
            final boolean showSwitchCameraButton)
	{

        // The camera activity is started first; its static Instance is only usable once Android
        // has created it, so the open call is forwarded later by polling.
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), BBNativePhotoCamera.class);
        UnityPlayer.currentActivity.startActivity(intent);

        // Returns at once and delivers the request asynchronously; calling open twice before the
        // instance appears starts two polling chains, and both forward their request.
        WaitAndSetNativePhotoCameraInstanceDelegate(
                outputFileName,
                requestPhotoWidth,
                requestPhotoHeight,
                useBackFacingCamera,
                showSwitchCameraButton);

	}

    /**
     * Checks periodically if the singleton activity class has been initialized by
     * android. When this happens it forwards the call to open the native camera.
     * @param outputFileName The full path and file name of output jpeg file
     * @param requestPhotoWidth The requested photo width
     * @param requestPhotoHeight The requested photo height
     * @param useBackFacingCamera Whether to use the back facing camera
     * @param showSwitchCameraButton Whether to show the button to switch camera
     */
    protected void WaitAndSetNativePhotoCameraInstanceDelegate(
            final String outputFileName,
            final int requestPhotoWidth,
            final int requestPhotoHeight,
            final boolean useBackFacingCamera,
            final boolean showSwitchCameraButton) {
        // Bound to the main looper, so the check and the forwarded call run on the UI thread
        // whatever thread called in.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The delegate is read when the instance is found, not when the open was
                // requested, so a delegate set in between is still passed on.
                if (BBNativePhotoCamera.Instance != null) {
                    BBNativePhotoCamera.Instance.setNativePhotoCameraDelegate(getNativePhotoCameraDelegate());
                    BBNativePhotoCamera.Instance.OpenNativePhotoCamera(
                            outputFileName,
                            requestPhotoWidth,
                            requestPhotoHeight,
                            useBackFacingCamera,
                            showSwitchCameraButton);
                }
                else {
                    // There is no retry limit: polling continues every 500 ms until Instance is
                    // set.
                    Log.d("BBNativePhotoCameraBridge", "BBNativePhotoCamera.Instance not set yet, trying again");
                    WaitAndSetNativePhotoCameraInstanceDelegate(
                            outputFileName,
                            requestPhotoWidth,
                            requestPhotoHeight,
                            useBackFacingCamera,
                            showSwitchCameraButton);
                }
            }
        };
        // The first check runs 500 ms after the start request and each miss waits another 500 ms,
        // so an instance created after 1.2 s is picked up at the 1.5 s check.
        handler.postDelayed(myRunnable, 500);
    }

    /**
     * Opens the native photo camera activity with an overlay image
     * @param outputFileName The full path and file name of output jpeg file
     * @param requestPhotoWidth The requested photo width
     * @param requestPhotoHeight The requested photo height
     * @param useBackFacingCamera Whether to use the back facing camera
     * @param showSwitchCameraButton Whether to show the button to switch camera
     * @param overlayFileName the file name of the overlay image
     * @param overlayTop the top position of the overlay picture
     * @param overlayLeft the left position of the overlay picture
     * @param overlayWidth the width of the overlay picture
     * @param overlayHeight the height of the overlay picture
     */
    public void OpenNativePhotoCameraWithOverlay(
            final String outputFileName,
            final int requestPhotoWidth,
            final int requestPhotoHeight,
            final boolean useBackFacingCamera,
            final boolean showSwitchCameraButton,
            final String overlayFileName,
            final int overlayTop,
            final int overlayLeft,
            final int overlayWidth,
            final int overlayHeight)
    {

        // Same start-then-poll sequence as OpenNativePhotoCamera, with the overlay values passed
        // along unchanged.
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), BBNativePhotoCamera.class);
        UnityPlayer.currentActivity.startActivity(intent);

        WaitAndSetNativePhotoCameraInstanceDelegateWithOverlay(
                outputFileName,
                requestPhotoWidth,
                requestPhotoHeight,
                useBackFacingCamera,
                showSwitchCameraButton,
                overlayFileName,
                overlayTop,
                overlayLeft,
                overlayWidth,
                overlayHeight);

    }

    /**
     * Checks periodically if the singleton activity class has been initialized by
     * android. When this happens it forwards the call to open the native camera.
     * @param outputFileName The full path and file name of output jpeg file
     * @param requestPhotoWidth The requested photo width
     * @param requestPhotoHeight The requested photo height
     * @param useBackFacingCamera Whether to use the back facing camera
     * @param showSwitchCameraButton Whether to show the button to switch camera
     * @param overlayFileName the file name of the overlay image
     * @param overlayTop the top position of the overlay picture
     * @param overlayLeft the left position of the overlay picture
     * @param overlayWidth the width of the overlay picture
     * @param overlayHeight the height of the overlay picture
     */
    protected void WaitAndSetNativePhotoCameraInstanceDelegateWithOverlay(
            final String outputFileName,
            final int requestPhotoWidth,
            final int requestPhotoHeight,
            final boolean useBackFacingCamera,
            final boolean showSwitchCameraButton,
            final String overlayFileName,
            final int overlayTop,
            final int overlayLeft,
            final int overlayWidth,
            final int overlayHeight) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The delegate is fetched at this moment, as in the plain open.
                if (BBNativePhotoCamera.Instance != null) {
                    BBNativePhotoCamera.Instance.setNativePhotoCameraDelegate(getNativePhotoCameraDelegate());
                    BBNativePhotoCamera.Instance.OpenNativePhotoCameraWithOverlay(
                            outputFileName,
                            requestPhotoWidth,
                            requestPhotoHeight,
                            useBackFacingCamera,
                            showSwitchCameraButton,
                            overlayFileName,
                            overlayTop,
                            overlayLeft,
                            overlayWidth,
                            overlayHeight);
                }
                else {
                    Log.d("BBNativePhotoCameraBridge", "BBNativePhotoCamera.Instance not set yet, trying again");
                    // Retries with the same arguments every 500 ms until the instance exists.
                    WaitAndSetNativePhotoCameraInstanceDelegateWithOverlay(
                            outputFileName,
                            requestPhotoWidth,
                            requestPhotoHeight,
                            useBackFacingCamera,
                            showSwitchCameraButton,
                            overlayFileName,
                            overlayTop,
                            overlayLeft,
                            overlayWidth,
                            overlayHeight);
                }
            }
        };
        handler.postDelayed(myRunnable, 500);
    }

    /**
     * Resets the module
     */
    public void Reset()
    {

        // When no instance exists nothing is reset and this bridge keeps its delegate.
        if (BBNativePhotoCamera.Instance != null) {

            BBNativePhotoCamera.Instance.reset();

            // Cleared after the instance reset, so the next open passes null unless a new delegate
            // is set first.
            mNativePhotoCameraDelegate = null;

        }

    }

}
