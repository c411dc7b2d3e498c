package com.zalvino.blockbox.bbvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * BBNativeVideoRecorder - api to record video with native video capture activity of operating system
 *
 */
public class BBNativeVideoRecorder extends Activity {

    /**
     * Set in onCreate and cleared by reset; the bridge polls this field to learn when the activity
     * has been created.
     */
    public static BBNativeVideoRecorder Instance = null;

    static final int REQUEST_VIDEO_CAPTURE = 1;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigns the static field through this, so the most recently created instance replaces
        // any earlier one.
        this.Instance = this;

    }

    /**
     * Opens the video recorder activity and waits for its result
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

        Intent intent = new Intent(this, BBNativeVideoRecorderActivity.class);
        intent.putExtra("outputFolderPath", outputFolderPath);
        intent.putExtra("outputFileName", outputFileName);
        intent.putExtra("maxVideoDuration", maxVideoDuration);
        intent.putExtra("requestVideoWidth", requestVideoWidth);
        intent.putExtra("requestVideoHeight", requestVideoHeight);
        intent.putExtra("highQuality", highQuality);
        // The result comes back in onActivityResult under REQUEST_VIDEO_CAPTURE.
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);

    }

    /**
     * Resets the instance to release memory
     */
    public void reset(){

        mNativeVideoRecorderDelegate = null;

        Instance = null;

        System.gc();

    }



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result of a matching request reaches the delegate; a result other than RESULT_OK
		// is reported as an error.
		if (requestCode == REQUEST_VIDEO_CAPTURE) {

            String outputFilePath = null;
            String errorMessage = "";
            // The error code stays ERROR_CODE_VIDEORECORDERERROR unless the result carries an errorCode extra, and
            // outputFilePath stays null without an outputFilePath extra.
            int errorCode = BBNativeVideoRecorderActivity.ERROR_CODE_VIDEORECORDERERROR;

            // error while recording video
			if (resultCode != RESULT_OK)
			{

                if (data != null && data.hasExtra("errorCode"))
                    errorCode = data.getIntExtra("errorCode", BBNativeVideoRecorderActivity.ERROR_CODE_VIDEORECORDERERROR);
                if (data != null && data.hasExtra("errorMessage"))
                    errorMessage = data.getStringExtra("errorMessage");
                else
                    errorMessage = "Received result code from activity = " + resultCode;


			}
			else
			{
				// video recorded ok
                if (data.hasExtra("errorCode"))
                    errorCode = data.getIntExtra("errorCode", BBNativeVideoRecorderActivity.ERROR_CODE_VIDEORECORDERERROR);
                if (data.hasExtra("errorMessage"))
                    errorMessage = data.getStringExtra("errorMessage");
                if (data.hasExtra("outputFilePath"))
                    outputFilePath = data.getStringExtra("outputFilePath");

			}


            // With no delegate set, the result is dropped.
            if (mNativeVideoRecorderDelegate != null)
            {
                mNativeVideoRecorderDelegate.onVideoRecorded(
                        outputFilePath,
                        errorCode,
                        errorMessage);
            }

		}

        // Runs for every result, so this activity closes after each capture attempt.
        finish();

	}

}
