package com.zalvino.blockbox.unity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvino.blockbox.bbvideo.BBNativeVideoRecorder;
import com.zalvino.blockbox.bbvideo.IBBNativeVideoRecorderDelegate;
import com.unity3d.player.UnityPlayer;

/**
 * BBNativeVideoRecorderBridge - api to forward calls from unity to native android functions to save video
 *
 */
public class BBNativeVideoRecorderBridge {


    // delegate to manage video recording callbacks
    protected IBBNativeVideoRecorderDelegate mNativeVideoRecorderDelegate = null;

    /**
     * Gets the delegate used to send events to caller of this class
     * @return The current delegate
     */
    public IBBNativeVideoRecorderDelegate getNativeVideoRecorderDelegate() {
        return mNativeVideoRecorderDelegate;
    }

    /**
     * Sets the delegate used to send events to caller of this class
     * @param nativeVideoRecorderDelegate The new delegate
     */
    public void setNativeVideoRecorderDelegate(IBBNativeVideoRecorderDelegate nativeVideoRecorderDelegate) {
        this.mNativeVideoRecorderDelegate = nativeVideoRecorderDelegate;
    }


    /**
     * Starts the native video recorder activity and forwards the recording request to it
     *
     * @param outputFolderPath The folder where the video is saved
     * @param outputFileName The file name of the video
     * @param maxVideoDuration The maximum duration of the video
     * @param requestVideoWidth The requested video width
     * @param requestVideoHeight The requested video height
     * @param highQuality Whether to record in high quality
     */
    public void OpenNativeVideoPlayer(String outputFolderPath, String outputFileName, double maxVideoDuration, int requestVideoWidth, int requestVideoHeight, boolean highQuality)
    {

        // Starts the recorder activity, whose onCreate sets BBNativeVideoRecorder.Instance;
        // recording is only requested once that has happened.
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), BBNativeVideoRecorder.class);
        UnityPlayer.currentActivity.startActivity(intent);

        WaitAndSetNativeVideoRecorderInstanceDelegate(outputFolderPath, outputFileName, maxVideoDuration, requestVideoWidth, requestVideoHeight, highQuality);

    }

    /**
     * Checks periodically if the singleton activity class has been initialized by
     * android. When this happens it forwards the call to open the native video recorder.
     * @param outputFolderPath The folder where the video is saved
     * @param outputFileName The file name of the video
     * @param maxVideoDuration The maximum duration of the video
     * @param requestVideoWidth The requested video width
     * @param requestVideoHeight The requested video height
     * @param highQuality Whether to record in high quality
     */
    protected void WaitAndSetNativeVideoRecorderInstanceDelegate(
            final String outputFolderPath,
            final String outputFileName,
            final double maxVideoDuration,
            final int requestVideoWidth,
            final int requestVideoHeight,
            final boolean highQuality) {
        // Main-looper handler, so the check and the forwarded call run on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The delegate is read here, at forwarding time, not when the open was requested.
                if (BBNativeVideoRecorder.Instance != null) {
                    BBNativeVideoRecorder.Instance.setNativeVideoRecorderDelegate(getNativeVideoRecorderDelegate());
                    BBNativeVideoRecorder.Instance.OpenNativeVideoPlayer(
                            outputFolderPath,
                            outputFileName,
                            maxVideoDuration,
                            requestVideoWidth,
                            requestVideoHeight,
                            highQuality);
                }
                else {
                    // Keeps polling every 500 ms, with no limit, until the activity has been
                    // created.
                    Log.d("BBNativeVideoRecorderBridge", "BBNativeVideoRecorder.Instance not set yet, trying again");
                    WaitAndSetNativeVideoRecorderInstanceDelegate(
                            outputFolderPath,
                            outputFileName,
                            maxVideoDuration,
                            requestVideoWidth,
                            requestVideoHeight,
                            highQuality);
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

        // Without an instance, the bridge's own delegate is left in place.
        if (BBNativeVideoRecorder.Instance != null) {

            // Clears the recorder's delegate and Instance, so the next open waits for a newly
            // created activity.
            BBNativeVideoRecorder.Instance.reset();

            mNativeVideoRecorderDelegate = null;


        }

    }

}
