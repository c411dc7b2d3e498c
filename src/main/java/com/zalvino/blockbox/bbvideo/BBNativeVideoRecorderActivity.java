/*
 * Shows a full-screen camera preview, records one MP4 clip with MediaRecorder and returns the
 * clip's path to the calling activity through the result intent. The layout is built in code in
 * onCreate, and the caller's options arrive as intent extras. onResume opens a camera through
 * initCameraInstance. The preview starts in StartCameraPreview once both a camera and a created
 * surface exist. The record button unlocks the camera and hands it to a freshly prepared
 * MediaRecorder. The stop button, the duration limit or onPause then ends the recording through
 * stopRecording. The flags mIsLoading, mIsPausing and mIsRecording gate every button handler. Both
 * result paths release the recorder before the camera, set RESULT_OK and finish.
 */
package com.zalvino.blockbox.bbvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.StateSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own SurfaceHolder callback, so surface lifecycle events drive when the camera
 * preview can start.
 */
public class BBNativeVideoRecorderActivity extends Activity implements SurfaceHolder.Callback {
    
    private static final String TAG = "BBNativeVideoRecorderActivity";
    
    /**
     * Negative codes go into the "errorCode" result extra; a successful recording reports 0
     * instead.
     */
    public static final int ERROR_CODE_VIDEORECORDERERROR = -300;
    public static final int ERROR_CODE_NOVIDEOCAMERA = -301;
    public static final int ERROR_CODE_VIDEORECORDINGCANCELLED = -302;
    
    /**
     * Paths are relative to the APK assets folder and are loaded through getBitmapFromAsset while
     * onCreate builds the footer and the pressed and normal button images.
     */
    protected static final String BG_FOOTER_PATH = "BBVideo/NativeVideoRecorder/Image/bg_footer.png";
    protected static final String BTN_CANCEL_HIGHLIGHTED_PATH = "BBVideo/NativeVideoRecorder/Image/btn_cancel_highlighted.png";
    protected static final String BTN_CANCEL_NORMAL_PATH = "BBVideo/NativeVideoRecorder/Image/btn_cancel_normal.png";
    protected static final String BTN_RECORD_HIGHLIGHTED_PATH = "BBVideo/NativeVideoRecorder/Image/btn_record_highlighted.png";
    protected static final String BTN_RECORD_NORMAL_PATH = "BBVideo/NativeVideoRecorder/Image/btn_record_normal.png";
    protected static final String BTN_STOP_HIGHLIGHTED_PATH = "BBVideo/NativeVideoRecorder/Image/btn_stop_highlighted.png";
    protected static final String BTN_STOP_NORMAL_PATH = "BBVideo/NativeVideoRecorder/Image/btn_stop_normal.png";
    protected static final String BTN_SWITCH_CAMERA_HIGHLIGHTED_PATH = "BBVideo/NativeVideoRecorder/Image/btn_switch_camera_highlighted.png";
    protected static final String BTN_SWITCH_CAMERA_NORMAL_PATH = "BBVideo/NativeVideoRecorder/Image/btn_switch_camera_normal.png";
    
    protected RelativeLayout mRelativeLayout;
    /**
     * mOutputFilePath stays empty until prepareVideoRecorder builds it from the folder and file
     * name, so a cancel before recording returns an empty path.
     */
    protected String mOutputFolderPath = "";
    protected String mOutputFileName = "";
    protected String mOutputFilePath = "";
    /**
     * Seconds; prepareVideoRecorder multiplies it by 1000 for the recorder's millisecond limit.
     */
    protected double mMaxVideoDuration;
    /**
     * The requested size drives the picture and video size searches and the camcorder profile
     * choice in prepareVideoRecorder.
     */
    protected int mRequestVideoWidth;
    protected int mRequestVideoHeight;
    protected boolean mHighQuality;
    
    /**
     * Set by initCameraInstance and may be -1 when no camera was found;
     * setCameraDisplayOrientation reads it.
     */
    protected int mCameraId = 0;
    /**
     * Written by setCameraDisplayOrientation and reused as the recording's orientation hint.
     */
    protected int mDisplayOrientation = 0;
    protected Camera mCamera;
    
    protected MediaRecorder mMediaRecorder = null;
    /**
     * Lock object that serializes releaseMediaRecorder, so two releases cannot reset and release
     * the same recorder at once.
     */
    protected final Object mMediaRecorderSyncObj = new Object();
    
    /**
     * True from the start of initCameraInstance until StartCameraPreview finishes; every button
     * handler ignores clicks while it is set.
     */
    protected boolean mIsLoading = false;
    protected boolean mIsPausing = false;
    protected boolean mIsRecording = false;
    protected boolean mUseFrontFacingCamera = false;
    /**
     * Guards StartCameraPreview against starting twice; releaseCamera and surfaceChanged clear it
     * so the preview can restart.
     */
    protected boolean mIsShowingPreview = false;
    /**
     * Set only in surfaceCreated; before that StartCameraPreview returns without touching the
     * camera.
     */
    protected boolean mIsSurfaceCreated = false;
    /**
     * Wall-clock millis of the record click, used by the stop handler to enforce a minimum clip
     * length.
     */
    protected long mStartRecordingTime;
    
    protected ProgressBar mLoadingIndicator;
    protected SurfaceView mPreview;
    protected SurfaceHolder mHolder;
    protected ImageButton mBtnRecord;
    protected ImageButton mBtnStop;
    protected ImageButton mBtnSwitchCamera;
    protected ImageButton mBtnCancel;
    
    /**
     * Initial values are replaced by the display size in onCreate and then by the real surface
     * size in surfaceChanged.
     */
    protected int mSurfaceWidth = 800;
    protected int mSurfaceHeight = 800;
    
    protected Size mPreviewSize;
    protected Size mPictureSize;
    protected Size mVideoSize;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "Creating view");
        
        final float scale = getResources().getDisplayMetrics().density;
        // Three equal button slots across the screen after 32dp of padding; for example 1080px
        // wide at density 3 gives (1080 - 96) / 3 = 328px.
        int buttonWidth = (int)((getResources().getDisplayMetrics().widthPixels - 32.0f * scale) / 3.0);
        
        mRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRelativeLayout.setLayoutParams(layoutParams);
        
        
        FrameLayout cameraPreviewFrame = new FrameLayout(this);
        RelativeLayout.LayoutParams previewFrameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        previewFrameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeLayout.addView(cameraPreviewFrame, previewFrameParams);
        
        mPreview = new SurfaceView(this);
        FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        cameraPreviewFrame.addView(mPreview, previewParams);
        
        
        // The footer gets id 1 so the buttons can align their tops to it through ALIGN_TOP rules.
        ImageView viewFooter = new ImageView(this);
        viewFooter.setBackgroundDrawable(new BitmapDrawable(getBitmapFromAsset(this,BG_FOOTER_PATH)));
        viewFooter.setScaleType(ImageView.ScaleType.FIT_XY);
        viewFooter.setAdjustViewBounds(true);
        viewFooter.setId(1);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int)(96.0f * scale + 0.5f));
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeLayout.addView(viewFooter,footerParams);
        
        
        StateListDrawable buttonRecordStates = new StateListDrawable();
        BitmapDrawable buttonRecordHighlighted = new BitmapDrawable(getBitmapFromAsset(this,BTN_RECORD_HIGHLIGHTED_PATH));
        BitmapDrawable buttonRecordNormal = new BitmapDrawable(getBitmapFromAsset(this,BTN_RECORD_NORMAL_PATH));
        // The pressed state must be added before the WILD_CARD entry, because StateListDrawable
        // uses the first state that matches.
        buttonRecordStates.addState(new int[] {android.R.attr.state_pressed}, buttonRecordHighlighted);
        buttonRecordStates.addState(StateSet.WILD_CARD, buttonRecordNormal);
        mBtnRecord = new ImageButton(this);
        mBtnRecord.setImageDrawable(buttonRecordStates);
        mBtnRecord.setBackgroundDrawable(null);
        mBtnRecord.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams recordParams = new RelativeLayout.LayoutParams(
                buttonWidth,
                (int)(70.0f * scale + 0.5f));
        // Record and stop share the same centered spot in the footer and swap visibility, so
        // exactly one is visible at a time.
        recordParams.addRule(RelativeLayout.ALIGN_TOP, viewFooter.getId());
        recordParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recordParams.setMargins(0, (int)(8.0f * scale + 0.5f), 0, 0);
        mRelativeLayout.addView(mBtnRecord,recordParams);
        
        
        StateListDrawable buttonStopStates = new StateListDrawable();
        BitmapDrawable buttonStopHighlighted = new BitmapDrawable(getBitmapFromAsset(this,BTN_STOP_HIGHLIGHTED_PATH));
        BitmapDrawable buttonStopNormal = new BitmapDrawable(getBitmapFromAsset(this,BTN_STOP_NORMAL_PATH));
        buttonStopStates.addState(new int[] {android.R.attr.state_pressed}, buttonStopHighlighted);
        buttonStopStates.addState(StateSet.WILD_CARD, buttonStopNormal);
        mBtnStop = new ImageButton(this);
        mBtnStop.setImageDrawable(buttonStopStates);
        mBtnStop.setBackgroundDrawable(null);
        mBtnStop.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams stopParams = new RelativeLayout.LayoutParams(
                buttonWidth,
                (int)(70.0f * scale + 0.5f));
        stopParams.addRule(RelativeLayout.ALIGN_TOP, viewFooter.getId());
        stopParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        stopParams.setMargins(0, (int)(8.0f * scale + 0.5f), 0, 0);
        mRelativeLayout.addView(mBtnStop,stopParams);
        // Stop stays hidden until a recording starts.
        mBtnStop.setVisibility(View.INVISIBLE);
        
        StateListDrawable buttonCancelStates = new StateListDrawable();
        BitmapDrawable buttonCancelHighlighted = new BitmapDrawable(getBitmapFromAsset(this,BTN_CANCEL_HIGHLIGHTED_PATH));
        BitmapDrawable buttonCancelNormal = new BitmapDrawable(getBitmapFromAsset(this,BTN_CANCEL_NORMAL_PATH));
        buttonCancelStates.addState(new int[] {android.R.attr.state_pressed}, buttonCancelHighlighted);
        buttonCancelStates.addState(StateSet.WILD_CARD, buttonCancelNormal);
        mBtnCancel = new ImageButton(this);
        mBtnCancel.setImageDrawable(buttonCancelStates);
        mBtnCancel.setBackgroundDrawable(null);
        mBtnCancel.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                buttonWidth,
                (int)(52.0f * scale + 0.5f));
        cancelParams.addRule(RelativeLayout.ALIGN_TOP, viewFooter.getId());
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Cancel and switch are 52dp tall against 70dp for record, and they get a 14dp top margin
        // instead of 8dp.
        cancelParams.setMargins((int)(10.0f * scale + 0.5f), (int)(14.0f * scale + 0.5f), 0, 0);
        mRelativeLayout.addView(mBtnCancel,cancelParams);
        
        StateListDrawable buttonSwitchStates = new StateListDrawable();
        BitmapDrawable buttonSwitchHighlighted = new BitmapDrawable(getBitmapFromAsset(this,BTN_SWITCH_CAMERA_HIGHLIGHTED_PATH));
        BitmapDrawable buttonSwitchNormal = new BitmapDrawable(getBitmapFromAsset(this,BTN_SWITCH_CAMERA_NORMAL_PATH));
        buttonSwitchStates.addState(new int[] {android.R.attr.state_pressed}, buttonSwitchHighlighted);
        buttonSwitchStates.addState(StateSet.WILD_CARD, buttonSwitchNormal);
        mBtnSwitchCamera = new ImageButton(this);
        mBtnSwitchCamera.setImageDrawable(buttonSwitchStates);
        mBtnSwitchCamera.setBackgroundDrawable(null);
        mBtnSwitchCamera.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams switchCameraParams = new RelativeLayout.LayoutParams(
                buttonWidth,
                (int)(52.0f * scale + 0.5f));
        switchCameraParams.addRule(RelativeLayout.ALIGN_TOP, viewFooter.getId());
        switchCameraParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchCameraParams.setMargins(0, (int)(14.0f * scale + 0.5f), (int)(10.0f * scale + 0.5f), 0);
        mRelativeLayout.addView(mBtnSwitchCamera,switchCameraParams);
        
        mLoadingIndicator = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRelativeLayout.addView(mLoadingIndicator, progressParams);
        mLoadingIndicator.setVisibility(View.INVISIBLE);
        
        // The content view is set before the camera check, so even a device without a camera shows
        // the layout briefly before the error result finishes the activity.
        setContentView(mRelativeLayout,layoutParams);
        
        Display display = getWindowManager().getDefaultDisplay();
        // Only a starting value for the preview size search; surfaceChanged overwrites it with the
        // actual surface size.
        mSurfaceWidth = display.getWidth();
        mSurfaceHeight = display.getHeight();
        
        Log.d(TAG, "Finished creating view");
        
        // On a device without a camera the activity finishes with ERROR_CODE_NOVIDEOCAMERA, and
        // the return skips the extras and all click listeners.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            doErrorCallback(ERROR_CODE_NOVIDEOCAMERA,"Device does not have camera");
            return;
        }
        
        // The caller must supply these extras; a missing number or boolean reads as 0 or false, so
        // a missing duration means no length limit.
        Bundle extras = getIntent().getExtras();
        mOutputFolderPath = extras.getString("outputFolderPath");
        mOutputFileName = extras.getString("outputFileName");
        mMaxVideoDuration = extras.getDouble("maxVideoDuration");
        mRequestVideoWidth = extras.getInt("requestVideoWidth");
        mRequestVideoHeight = extras.getInt("requestVideoHeight");
        mHighQuality = extras.getBoolean("highQuality");
        
        mHolder = mPreview.getHolder();
        mHolder.addCallback(this);
        // Push buffers is the surface type the legacy Camera API needs for preview on older
        // platform versions.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks must pass before a recording starts: camera ready, activity not
                // pausing and no recording running.
                if(mIsLoading) {
                    Log.d(TAG, "Unable to start recording: camera is still loading");
                    return;
                }
                
                if(mIsPausing) {
                    Log.d(TAG, "Unable to start recording:Activity is pausing");
                    return;
                }
                
                if(mIsRecording) {
                    Log.d(TAG, "Unable to start recording: Already recording");
                    return;
                }
                
                Log.d(TAG, "Start recording");
                // The start time is taken before startRecording, so the one-second minimum in the
                // stop handler also counts the recorder's preparation time.
                mStartRecordingTime = System.currentTimeMillis();
                startRecording();
                mBtnRecord.setVisibility(View.INVISIBLE);
                mBtnStop.setVisibility(View.VISIBLE);
                // Cancel and switch are disabled while recording; the stop handler leaves them
                // disabled because a successful stop finishes the activity.
                mBtnCancel.setEnabled(false);
                mBtnSwitchCamera.setEnabled(false);
            }
        });
        
        mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsLoading) {
                    Log.d(TAG, "Unable to stop recording: camera is still loading");
                    return;
                }
                
                if(mIsPausing) {
                    Log.d(TAG, "Unable to stop recording: Activity is pausing");
                    return;
                }
                
                if(!mIsRecording) {
                    Log.d(TAG, "Unable to stop recording: Not recording");
                    return;
                }
                
                // Stops closer than one second after the record click are ignored; a click 600ms
                // in leaves the recording running.
                long videoLength = System.currentTimeMillis() - mStartRecordingTime;
                if(videoLength < 1000) {
                    Log.d(TAG, "Unable to stop recording: At least 1 second of recording needed");
                    return;
                }
                
                Log.d(TAG, "Stop recording");
                // stopRecording finishes the activity through one of the callbacks, so the
                // visibility changes below only affect a screen that is closing.
                stopRecording();
                mBtnRecord.setVisibility(View.VISIBLE);
                mBtnStop.setVisibility(View.INVISIBLE);
                mBtnCancel.setEnabled(false);
                mBtnSwitchCamera.setEnabled(false);
            }
        });
        
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsLoading) {
                    Log.d(TAG, "Unable to cancel: camera is still loading");
                    return;
                }
                
                if(mIsPausing) {
                    Log.d(TAG, "Unable to cancel: Activity is pausing");
                    return;
                }
                
                Log.d(TAG, "Cancelling camera");
                // Cancelling reports ERROR_CODE_VIDEORECORDINGCANCELLED through the normal result,
                // and doErrorCallback releases recorder and camera first.
                doErrorCallback(ERROR_CODE_VIDEORECORDINGCANCELLED,"Cancelled");
            }
        });
        
        mBtnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsLoading) {
                    Log.d(TAG, "Unable to switch camera: camera is still loading");
                    return;
                }
                
                if(mIsPausing) {
                    Log.d(TAG, "Unable to switch camera: Activity is pausing");
                    return;
                }
                
                if(mIsRecording) {
                    Log.d(TAG, "Unable to switch camera: Already recording");
                    return;
                }
                
                Log.d(TAG, "Switching camera");
                // Toggles the facing flag and reopens the camera. initCameraInstance releases the
                // old camera, which clears mIsShowingPreview, so the preview can start again with
                // the new one.
                mUseFrontFacingCamera = !mUseFrontFacingCamera;
                initCameraInstance();
                // Calling surfaceCreated directly re-marks the surface and asks for the preview
                // again; it returns early if initCameraInstance already started it.
                surfaceCreated(mHolder);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Cleared before opening the camera so the buttons work again after a pause.
        mIsPausing = false;
        
        try {
            // Each resume reopens the camera, because onPause always releases it.
            initCameraInstance();
        } catch(Exception e) {
            String errorMessage = "Error while initializing camera instance: " + e.getMessage();
            Log.e(TAG, errorMessage);
            doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, errorMessage);
        }
    }
    
    @Override
    protected void onPause() {
        // Set first so button clicks that arrive during teardown are ignored.
        mIsPausing = true;
        
        // A running recording ends here and its result is returned, as the stop button does.
        if (mIsRecording) {
            stopRecording();
        }
        // The recorder must be released before the camera, since releaseMediaRecorder calls
        // mCamera.lock() and needs the camera still held.
        releaseMediaRecorder();
        releaseCamera();
        
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // Teardown clears drawable callbacks and drops view and camera references so the
        // activity's views and bitmaps can be collected.
        super.onDestroy();
        
        try {
            if(mRelativeLayout != null) {
                unbindDrawables(mRelativeLayout);
                mRelativeLayout.removeAllViews();
            }
            
            mRelativeLayout = null;
            mPreview = null;
            mBtnRecord = null;
            mBtnStop = null;
            mBtnCancel = null;
            mBtnSwitchCamera = null;
            mLoadingIndicator = null;
            mOutputFolderPath = null;
            mOutputFileName = null;
            mOutputFilePath = null;
            mCamera = null;
            mPreviewSize = null;
            mPictureSize = null;
            mVideoSize = null;
            mMediaRecorder = null;
            
            // Replacing the content with an empty layout detaches the old view tree from the
            // window.
            setContentView(new LinearLayout(this));
        } catch(Exception e) {
            Log.e(TAG, "Error while cleaning up activity", e);
        }
        
        // Requests a collection so the freed bitmaps can be reclaimed; the VM is free to ignore
        // it.
        System.gc();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and onBackPressed does nothing, so the cancel button is
        // the only way to leave without recording.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag must be set before StartCameraPreview, which returns early while it is false.
        mIsSurfaceCreated = true;
        StartCameraPreview();
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface the preview cannot be attached, so the activity finishes with a
        // recorder error.
        if (mHolder.getSurface() == null){
            Log.e(TAG, "Error while starting camera preview: no holder surface");
            doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, "Error while starting camera preview: no holder surface");
            return;
        }
        
        try {
            // The preview is stopped before restarting with new dimensions; a failure here only
            // gets logged, for example when no preview was running.
            mCamera.stopPreview();
        } catch (Exception e){
            Log.e(TAG, "Error while stopping camera preview", e);
        }
        
        // Clearing the flag lets StartCameraPreview run again instead of returning early.
        mIsShowingPreview = false;
        
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        
        StartCameraPreview();
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    
    /**
     * Success result: errorCode 0 plus the path built by prepareVideoRecorder. The recorder is
     * released before the camera because releasing it re-locks the camera.
     */
    protected void doCallback() {
        Log.d(TAG, "Doing callback");
        
        releaseMediaRecorder();
        releaseCamera();
        
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", 0);
        bundle.putString("errorMessage", "Success");
        bundle.putString("outputFilePath", mOutputFilePath);
        
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    /**
     * Reports a failure or cancel with the same three extras as doCallback. The result code is
     * still RESULT_OK, so callers must check errorCode, which is negative here.
     */
    protected void doErrorCallback(int errorCode, String errorMsg) {
        Log.d(TAG, "Doing error callback: "+errorCode + ": " + errorMsg);
        
        releaseMediaRecorder();
        releaseCamera();
        
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMessage", errorMsg);
        bundle.putString("outputFilePath", mOutputFilePath);
        
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    protected void startRecording() {
        Log.d(TAG, "Start recording");
        
        try {
            // The flag goes up before prepareVideoRecorder, so a second start call during
            // preparation is refused.
            if(!mIsRecording) {
                mIsRecording = true;
                // When preparation fails, prepareVideoRecorder has already sent the error result,
                // so start() is only called on a prepared recorder.
                if (prepareVideoRecorder()){
                    mMediaRecorder.start();
                }
            } else {
                Log.d(TAG, "Unable to start recording because already recording");
            }
        }
        catch(Exception e) {
            String errorMessage = "Error while starting recording: " +e.getMessage();
            Log.e(TAG, errorMessage);
            // Any exception from preparing or starting clears the flag and ends the activity with
            // ERROR_CODE_VIDEORECORDERERROR.
            mIsRecording = false;
            doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, errorMessage);
        }
    }
    
    protected void stopRecording() {
        Log.d(TAG, "Stop recording");
        
        try {
            if(mIsRecording) {
                if(mMediaRecorder != null) {
                    String errorMessage = null;
                    
                    // stop() sits in its own try, so the recorder is still released and a result
                    // is still sent when stopping throws.
                    try {
                        mMediaRecorder.stop();
                    } catch(IllegalStateException e) {
                        errorMessage = "Error while stopping recording: IllegalStateException: " + e.getMessage();
                        Log.e(TAG, errorMessage);
                    } catch(Exception e) {
                        errorMessage = "Error while stopping recording: " +e.getMessage();
                        Log.e(TAG, errorMessage);
                    }
                    
                    // Releasing after stop resets the recorder and locks the camera back to this
                    // process before the result is sent.
                    releaseMediaRecorder();
                    
                    mIsRecording = false;
                    
                    // The saved message decides the outcome: any stop failure reports an error
                    // code, and a clean stop reports success with the file path.
                    if(errorMessage != null) {
                        doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, errorMessage);
                    }
                    else {
                        doCallback();
                    }
                } else {
                    Log.e(TAG, "Unable to stop recording because media recorder not set");
                }
            } else {
                Log.d(TAG, "Unable to stop recording because not recording");
            }
        }
        catch (Exception e) {
            String errorMessage = "Error while stopping recording: " +e.getMessage();
            Log.e(TAG, errorMessage);
            doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, errorMessage);
        }
    }
    
    /**
     * Looks up the DATA column of the first row the content URI returns. The cursor is closed in
     * finally even when the query or read throws.
     */
    protected String getRealPathFromURI(Context ctx, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Returns null when the asset cannot be opened or decoded; callers pass that straight into
     * BitmapDrawable.
     */
    protected Bitmap getBitmapFromAsset(Context ctx, String strName) {
        AssetManager assetManager = ctx.getAssets();
        InputStream stream;
        Bitmap bitmap = null;
        try {
            stream = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException ignored) {
        }
        return bitmap;
    }
    
    /**
     * Creates missing parent folders and returns null only when mkdirs fails. The file itself is
     * not created here; MediaRecorder writes it.
     */
    protected File getOutputMediaFile(String outputFolderPath, String outputFileName) {
        File mediaStorageDir = new File(outputFolderPath);
        
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.e(TAG, "failed to create output directory");
                return null;
            }
        }
        
        // The check is case-sensitive: "clip" becomes "clip.mp4", and "clip.MP4" becomes
        // "clip.MP4.mp4".
        if(!outputFileName.endsWith(".mp4"))
          outputFileName += ".mp4";
        
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + outputFileName);
        
        return mediaFile;
    }
    
    protected void initCameraInstance() {
        // Loading starts here and StartCameraPreview clears it again, so buttons stay inactive
        // while the camera is swapped.
        mIsLoading = true;
        
        Log.d(TAG, "Initializing camera instance");
        
        if(mLoadingIndicator != null)
            mLoadingIndicator.setVisibility(View.VISIBLE);
        
        try {
            // The previous camera must be released before another can be opened, because only one
            // client may hold a camera at a time.
            releaseCamera();
        } catch(Exception e) {
            Log.e(TAG, "Error while releasing camera", e);
        }
        
        mCamera = null;
        
        try {
            int cameraCount = Camera.getNumberOfCameras();
            
            mCameraId = -1;
            
            // The loop has no break, so the last matching index wins; with cameras back, front,
            // back the back choice is index 2.
            for( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo( camIdx, cameraInfo );
                
                if( (!mUseFrontFacingCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ||
                   (mUseFrontFacingCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ) {
                    mCameraId = camIdx;
                }
            }
            
            // When no camera faces the wanted way, index 0 is used instead; with no cameras at all
            // the id stays -1 and the open below throws.
            if(mCameraId == -1 && cameraCount > 0) {
                mCameraId = 0;
            }
            
            mCamera = Camera.open(mCameraId);
        } catch(Exception e) {
            Log.e(TAG, "error while initializing camera instance", e);
        }
        
        if(mCamera == null) {
            try {
                // Second attempt with the default open(), which returns null when the device has
                // no back-facing camera.
                mCamera = Camera.open();
            } catch(Exception e) {
                Log.e(TAG, "error while initializing default camera instance", e);
            }
        }
        
        Log.d(TAG, "Camera initialized: " + ((mCamera == null)? false: true));
        
        // Starts the preview now if the surface already exists; otherwise surfaceCreated starts it
        // later.
        StartCameraPreview();
    }
    
    protected void StartCameraPreview() {
        // Both a created surface and a camera are needed, so this method runs from
        // initCameraInstance, surfaceCreated and surfaceChanged, and only the last of them to run
        // starts the preview.
        if(!mIsSurfaceCreated) {
            Log.d(TAG, "Unable to start camera preview because surface not yet created");
            return;
        }
        
        if(mIsShowingPreview) {
            Log.d(TAG, "Unable to start camera preview because already showing preview");
            return;
        }
        
        Log.d(TAG, "Starting camera preview");
        
        try {
            // Orientation is set before the preview starts, and it also stores mDisplayOrientation
            // for the recording's orientation hint.
            setCameraDisplayOrientation();
            
            mCamera.setPreviewDisplay(mHolder);
            
            Camera.Parameters cameraParameters = mCamera.getParameters();
            
            // The preview size is matched to the screen surface, while picture and video sizes are
            // matched to the requested video size.
            mPreviewSize = getBestPreviewSize(mSurfaceWidth, mSurfaceHeight, cameraParameters);
            mPictureSize = getSmallestPictureSize(mRequestVideoWidth, mRequestVideoHeight, cameraParameters);
            mVideoSize = getSmallestVideoSize(mRequestVideoWidth, mRequestVideoHeight, cameraParameters);
            
            Log.d(TAG, "Preview size = " + mPreviewSize.width + "," + mPreviewSize.height);
            Log.d(TAG, "Picture size = " + mPictureSize.width + "," + mPictureSize.height);
            Log.d(TAG, "Video size = " + mVideoSize.width + "," + mVideoSize.height);
            
            if(mPreviewSize != null) {
                cameraParameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            }
            
            if(mPictureSize != null) {
                cameraParameters.setPictureSize(mPictureSize.width, mPictureSize.height);
            }
            
            // Parameters are applied in one call after both sizes are set, and before
            // startPreview.
            mCamera.setParameters(cameraParameters);
            
            mCamera.startPreview();
            
            mIsLoading = false;
            mIsShowingPreview = true;
            
            if(mLoadingIndicator != null)
                mLoadingIndicator.setVisibility(View.INVISIBLE);
            
        } catch (Exception e) {
            String errorMessage = "Error while starting camera preview: " +e.getMessage();
            Log.e(TAG, errorMessage);
            doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, errorMessage);
        }
        
        // The flags and indicator are set here again, so they end in the same state whether the
        // try block completed or the error callback ran.
        mIsLoading = false;
        mIsShowingPreview = true;
        
        if(mLoadingIndicator != null)
            mLoadingIndicator.setVisibility(View.INVISIBLE);
    }
    
    protected void releaseCamera() {
        if (mCamera != null){
            Log.d(TAG, "Releasing camera");
            
            try {
                // The steps go from the preview to its callback and display before release, and
                // mIsShowingPreview is cleared only if all of them succeed.
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewDisplay(null);
                mCamera.release();
                mCamera = null;
                mIsShowingPreview = false;
            } catch(Exception e) {
                Log.e(TAG, "exception while releasing camera", e);
            }
        }
    }
    
    protected boolean prepareVideoRecorder(){
        Log.d(TAG, "Preparing video recorder");
        
        // Any earlier recorder is released first, so each recording gets a fresh MediaRecorder.
        releaseMediaRecorder();
        
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.reset();
        
        // An asynchronous recorder error ends the activity with ERROR_CODE_VIDEORECORDERERROR.
        // MEDIA_RECORDER_ERROR_UNKNOWN gets a readable label and every other code is labelled
        // "Unknown".
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            public void onError(MediaRecorder mr, int what, int extra) {
                String errorMessage = "MediaRecorder onError: what =  " + what + " (" + (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN? "Unspecified media recorder error" : "Unknown") + ")" + ", extra = " + extra;
                Log.e(TAG, errorMessage);
                doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, errorMessage);
            }
        });
        
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if(what == 800) { // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                    Log.d(TAG, "Max duration reached");
                    // Reaching the limit ends the recording through the same path as the stop
                    // button, which sends the success result.
                    stopRecording();
                }
            }
        });
        
        mCamera.getParameters();
        
        try {
            // Preview is stopped and detached before unlock so that MediaRecorder can take over
            // the camera.
            mCamera.stopPreview();
        } catch(Exception ignored) {
        }
        
        try {
            mCamera.setPreviewDisplay(null);
        } catch(Exception ignored) {
        }
        
        // Unlocking lets MediaRecorder's process use the camera; releaseMediaRecorder locks it
        // again afterwards.
        mCamera.unlock();
        
        mMediaRecorder.setCamera(mCamera);
        
        // Front camera video gets an extra 180 degrees; a display orientation of 90 gives a hint
        // of 270, and 270 gives (270 + 180) % 360 = 90.
        int videoOrientation = mDisplayOrientation;
        
        if(mUseFrontFacingCamera) {
            videoOrientation += 180;
            videoOrientation = videoOrientation % 360;
        }
        
        mMediaRecorder.setOrientationHint(videoOrientation);
        
        // MediaRecorder requires sources before the output format, and the format before the size,
        // encoders and output file set below.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        
        CamcorderProfile camcorderProfileHigh = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        CamcorderProfile camcorderProfileLow = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        
        // The low profile is the default choice, and the two checks below may replace it.
        CamcorderProfile camcorderProfile = camcorderProfileLow;
        
        int requestVideoWidth = mRequestVideoWidth;
        int requestVideoHeight = mRequestVideoHeight;
        
        Display display = getWindowManager().getDefaultDisplay();
        
        boolean isDefaultLandscape = isLandscapeDefault(display);
        // A landscape-natural tablet held in portrait swaps a 640x480 request to 480x640, so the
        // request is compared in the same axes as the profile's frame size.
        if((isDefaultLandscape && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
           (!isDefaultLandscape && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            // Swap requested video width and height if the configuration orientation is not equal to the default orientation:
            int tmpw = requestVideoWidth;
            requestVideoWidth = requestVideoHeight;
            requestVideoHeight = tmpw;
        }
        
        // High is taken only for the back camera and only when it covers the request. Low is
        // checked last, so whenever low covers the request it is used; with low at 176x144 a
        // 640x480 request goes high and a 160x120 request stays low.
        if(camcorderProfileHigh.videoFrameWidth >= requestVideoWidth && camcorderProfileHigh.videoFrameHeight >= requestVideoHeight && !mUseFrontFacingCamera) {
            camcorderProfile = camcorderProfileHigh;
        }
        
        if(camcorderProfileLow.videoFrameWidth >= requestVideoWidth && camcorderProfileLow.videoFrameHeight >= requestVideoHeight) {
            camcorderProfile = camcorderProfileLow;
        }
        
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        
        // Seconds become milliseconds, so 30.5 gives 30500. A value of 0 disables the limit.
        mMediaRecorder.setMaxDuration((int)(mMaxVideoDuration * 1000));
        
        mMediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        mMediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
        mMediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
        mMediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
        
        mMediaRecorder.setAudioEncoder(camcorderProfile.audioCodec);
        mMediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
        mMediaRecorder.setAudioChannels(camcorderProfile.audioChannels);
        mMediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
        mMediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
        
        // The output path is built only now, so it names the file of the recording being prepared.
        File outputFile = getOutputMediaFile(mOutputFolderPath, mOutputFileName);
        
        mOutputFilePath = outputFile != null ? outputFile.getAbsolutePath() : null;
        
        // A missing folder that cannot be created ends the activity before the recorder is
        // prepared, and returning false keeps startRecording from calling start().
        if (mOutputFilePath == null) {
            Log.e(TAG, "Error while preparing video recorder: Unable to create output file");
            releaseMediaRecorder();
            doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, "Error while preparing video recorder: Unable to create output file");
            return false;
        }
        
        mMediaRecorder.setOutputFile(mOutputFilePath);
        
        // Giving the recorder the preview surface keeps the picture visible on screen while
        // recording.
        mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
        
        try {
            // Each prepare failure releases the recorder and sends the error result itself, so the
            // caller only needs the false return.
            mMediaRecorder.prepare();
        } catch(IllegalStateException e) {
            String errorMessage = "Error while preparing video recorder: IllegalStateException: " + e.getMessage();
            Log.e(TAG, errorMessage);
            releaseMediaRecorder();
            doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, errorMessage);
            return false;
        } catch(IOException e) {
            String errorMessage = "Error while preparing video recorder: IOException: " + e.getMessage();
            Log.e(TAG, errorMessage);
            releaseMediaRecorder();
            doErrorCallback(ERROR_CODE_VIDEORECORDERERROR, errorMessage);
            return false;
        }
        
        Log.d(TAG, "Video recorder prepared");
        
        return true;
    }
    
    protected void releaseMediaRecorder(){
        // Releasing is safe to call repeatedly: with no recorder it only logs, and
        // prepareVideoRecorder, stopRecording, onPause and both callbacks all call it.
        synchronized(mMediaRecorderSyncObj) {
            try {
                Log.d(TAG, "Releasing video recorder");
                
                if (mMediaRecorder != null) {
                    try {
                        // stop() throws IllegalStateException when the recorder was never started
                        // or was already stopped, and RuntimeException when nothing was recorded.
                        // Those cases are expected here.
                        mMediaRecorder.stop();
                    } catch(RuntimeException e) {
                        Log.d(TAG, "Error while releasing media recorder, unable to stop: IllegalStateException (recorder might already been stopped, this message can be ignored)");
                    }
                    
                    // reset then release frees the native recorder, and the field is nulled before
                    // re-locking the camera, so a second call skips this block.
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    // Gives the camera back to this process after MediaRecorder used it unlocked;
                    // it throws when the camera is already gone, which the outer catch logs.
                    mCamera.lock();
                    
                    Log.d(TAG, "Video recorder released");
                }
            } catch(Exception e) {
                Log.e(TAG, "Error while releasing media recorder", e);
            }
        }
    }
    
    protected void setCameraDisplayOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, cameraInfo);
        
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        
        int result;
        // A front camera's preview is mirrored, so the combined angle is negated; sensor 270 at
        // rotation 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        }
        else {
            // Back camera: the sensor angle minus the display rotation, kept in range by +360;
            // sensor 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        
        mDisplayOrientation = result;
        
        // mDisplayOrientation is stored even when no camera is open, so the recording hint stays
        // available.
        if (mCamera != null){
            mCamera.setDisplayOrientation(result);
        }
    }
    
    /**
     * Only sizes no larger than the preferred video preview size are considered, and the first one
     * is the starting pick. A later size replaces it when it covers the screen and has a smaller
     * area; the largest considered size is tracked as a fallback.
     */
    protected Size getBestPreviewSize(int screenWidth, int screenHeight, Camera.Parameters cameraParameters){
        Size preferredVideoSize = cameraParameters.getPreferredPreviewSizeForVideo();
        
        Size previewSize = null;
        Size largestSize = null;
        
        Iterator<Size> sizeIterator = cameraParameters.getSupportedPreviewSizes().iterator();
        
        while(sizeIterator.hasNext()) {
            Size candidateSize = sizeIterator.next();
            
            boolean p1 = true;
            
            // A null preferred size means no upper bound, so every supported size is considered.
            if(preferredVideoSize != null && (candidateSize.width > preferredVideoSize.width || candidateSize.height > preferredVideoSize.height)) {
                p1 = false;
            }
            
            if(p1) {
                if(previewSize == null) {
                    previewSize = candidateSize;
                    largestSize = candidateSize;
                } else {
                    int area = previewSize.width * previewSize.height;
                    int largestArea = largestSize.width * largestSize.height;
                    int candidateArea = candidateSize.width * candidateSize.height;
                    
                    if(candidateSize.width >= screenWidth && candidateSize.height >= screenHeight && candidateArea < area) {
                        previewSize = candidateSize;
                    }
                    
                    if(candidateArea > largestArea) {
                        largestSize = candidateSize;
                    }
                }
            }
        }
        
        // Fall back to the largest size if the best one is smaller than the requested video size
        if(previewSize.width < mRequestVideoWidth || previewSize.height < mRequestVideoHeight) {
            return largestSize;
        }
        
        return previewSize;
    }
    
    /**
     * Picks the smallest picture size covering the given size, starting from the first listed
     * size; the largest size is kept as a fallback.
     */
    protected Size getSmallestPictureSize(int outputVideoWidth, int outputVideoHeight, Camera.Parameters cameraParameters){
        Size pictureSize = null;
        Size largestSize = null;
        
        Iterator<Size> sizeIterator = cameraParameters.getSupportedPictureSizes().iterator();
        
        while(sizeIterator.hasNext()) {
            Size candidateSize = sizeIterator.next();
            
            if(pictureSize == null) {
                pictureSize = candidateSize;
                largestSize = candidateSize;
            } else {
                int area = pictureSize.width * pictureSize.height;
                int largestArea = largestSize.width * largestSize.height;
                int candidateArea = candidateSize.width * candidateSize.height;
                
                if(candidateSize.width >= outputVideoWidth && candidateSize.height >= outputVideoHeight && candidateArea < area) {
                    pictureSize = candidateSize;
                }
                
                if(candidateArea > largestArea) {
                    largestSize = candidateSize;
                }
            }
        }
        
        // The fallback compares against the request fields, not the arguments. With sizes 320x240
        // then 640x480 and a 640x480 request, 640x480 never beats the smaller first pick, so
        // 320x240 fails this check and the largest, 640x480, is returned.
        if(pictureSize.width < mRequestVideoWidth || pictureSize.height < mRequestVideoHeight) {
            return largestSize;
        }
        
        return pictureSize;
    }
    
    /**
     * Same search as the picture size, over the supported video sizes. Devices that report none
     * make getSupportedVideoSizes return null, and then the preview sizes are searched.
     */
    protected Size getSmallestVideoSize(int outputVideoWidth, int outputVideoHeight, Camera.Parameters cameraParameters){
        List<Size> sizes = cameraParameters.getSupportedVideoSizes();
        
        if (sizes == null){
            sizes = cameraParameters.getSupportedPreviewSizes();
        }
        
        Size videoSize = null;
        Size largestSize = null;
        
        Iterator<Size> sizeIterator = sizes.iterator();
        
        while(sizeIterator.hasNext()) {
            Size candidateSize = sizeIterator.next();
            
            if(videoSize == null) {
                videoSize = candidateSize;
                largestSize = candidateSize;
            } else {
                int area = videoSize.width * videoSize.height;
                int largestArea = largestSize.width * largestSize.height;
                int candidateArea = candidateSize.width * candidateSize.height;
                
                if(candidateSize.width >= outputVideoWidth && candidateSize.height >= outputVideoHeight && candidateArea < area) {
                    videoSize = candidateSize;
                }
                
                if(candidateArea > largestArea) {
                    largestSize = candidateSize;
                }
            }
        }
        
        // Request 1280x720 with sizes 640x480 then 1920x1080: the first pick fails the check, so
        // the largest, 1920x1080, is returned.
        if(videoSize.width < mRequestVideoWidth || videoSize.height < mRequestVideoHeight) {
            return largestSize;
        }
        
        return videoSize;
    }
    
    /**
     * Walks the whole view tree depth-first, detaching each background drawable's callback. Each
     * group's children are visited before the group removes them, so the loop's child count stays
     * valid.
     */
    protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
    /**
     * Infers the device's natural orientation from the current size and rotation. A 1280x800
     * tablet at ROTATION_0 is landscape by default; a phone reporting 1920x1080 at ROTATION_90 is
     * not, because the rotation already swapped its axes.
     */
    protected static boolean isLandscapeDefault(Display display) {
        int w = display.getWidth();
        int h = display.getHeight();
        
        switch(display.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if(w > h) return true;
                else return false;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if(w < h) return true;
                else return false;
            default:
                return false;
        }
    }
    
}
