/*
 * Shows a full-screen camera screen built entirely in code: a preview frame filling the window, a
 * footer image holding take-picture, cancel and switch-camera buttons, and a centred progress
 * spinner. onCreate reads the output path, camera facing, requested size and an optional overlay
 * from the starting intent, configures a BBCamera with them and wires the buttons. onResume
 * attaches the camera preview to mPreview and onPause releases the camera, with mIsPausing
 * blocking capture in between. Success, capture failures, preview failures and cancel are each
 * reported as RESULT_OK with extras errorCode, errorMessage and outputFilePath, which
 * BBNativePhotoCamera.onActivityResult forwards to its delegate.
 */
package com.zalvino.blockbox.bbcamera.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalvino.blockbox.bbcamera.BBCamera;
import com.zalvino.blockbox.bbcamera.IBBCameraCallback;
import com.zalvino.blockbox.bbcamera.exceptions.BBCameraException;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The BBNativePhotoCameraActivity class presents a custom interface for using the photo camera on
 * BBPhotoCamera plugin.
 * 
 */
public class BBNativePhotoCameraActivity extends Activity implements IBBCameraCallback {

    /** The Constant TAG. */
    protected static final String TAG = "BBNativePhotoCameraActivity";

    /** Asset paths for the footer and button images. */
    protected static final String BG_FOOTER_PATH = "BBPhotoCamera/NativePhotoCamera/Image/bg_footer.png";
    /**
     * Each highlighted and normal pair becomes the pressed and default states of one button's
     * StateListDrawable in initContentView; the paths are resolved inside the app's assets folder
     * by getBitmapFromAsset.
     */
    protected static final String BTN_CANCEL_HIGHLIGHTED_PATH = "BBPhotoCamera/NativePhotoCamera/Image/btn_cancel_highlighted.png";
    protected static final String BTN_CANCEL_NORMAL_PATH = "BBPhotoCamera/NativePhotoCamera/Image/btn_cancel_normal.png";
    protected static final String BTN_SWITCH_CAMERA_HIGHLIGHTED_PATH = "BBPhotoCamera/NativePhotoCamera/Image/btn_switch_camera_highlighted.png";
    protected static final String BTN_SWITCH_CAMERA_NORMAL_PATH = "BBPhotoCamera/NativePhotoCamera/Image/btn_switch_camera_normal.png";
    protected static final String BTN_TAKE_PICTURE_HIGHLIGHTED_PATH = "BBPhotoCamera/NativePhotoCamera/Image/btn_takepicture_highlighted.png";
    protected static final String BTN_TAKE_PICTURE_NORMAL_PATH = "BBPhotoCamera/NativePhotoCamera/Image/btn_takepicture_normal.png";

    /** Result error code when the photo camera failed */
    public static final int ERROR_CODE_PHOTOCAMERAERROR = -400;

    /** Result error code when no photo camera is present */
    public static final int ERROR_CODE_NOPHOTOCAMERA = -405;

    /** Result error code when user cancelled */
    public static final int ERROR_CODE_PHOTCAMERACANCELLED = -408;

    /** Whether the camera is in pause state. */
    protected boolean mIsPausing = false;

    /** The output folder path. */
    protected String mOutputFolderPath = "";

    /** The output file name. */
    protected String mOutputFileName = "";

    /** The output file path, as passed in the starting intent. */
    protected String mOutputFilePath = "";

    /**
     * Created in onCreate by BBCamera.initCamera; the device camera is attached through
     * createCameraPreview in onResume, freed by releaseCamera in onPause, and the reference is
     * dropped in onDestroy.
     */
    protected BBCamera mCamera;

    /**
     * Root of the whole view tree; it is passed to setContentView and later walked by
     * unbindDrawables when the activity is destroyed.
     */
    protected RelativeLayout mRelativeLayout;

    /**
     * Full-screen container that the camera preview is attached to on every onResume; the footer
     * and buttons are drawn over its lower part.
     */
    protected FrameLayout mPreview;

    /**
     * Created in initContentView; its click starts a capture unless the activity is pausing.
     */
    protected ImageButton mBtnTakePicture;

    /**
     * Footer background; its view id is the anchor the three buttons align their tops to.
     */
    protected ImageView mFooter;

    /**
     * Reports a cancellation result and closes the activity.
     */
    protected ImageButton mBtnCancel;

    /**
     * Toggles between back and front cameras; onCreate hides it when the intent asks for no switch
     * button.
     */
    protected ImageButton mBtnSwitchCamera;

    /**
     * Spinner shown when a capture starts and hidden again on every onResume.
     */
    protected ProgressBar mLoadingIndicator;

    /** Whether the switch camera button is shown. */
    protected boolean mShowSwitchCameraButton;

    /** Photo taken. */
    protected File mOutputFile;

    /** Overlay file present on top of preview. */
    protected File mOverlayFile;

    /** Overlay top position in photo camera view */
    protected int mOverlayTop;

    /** Overlay left position in photo camera view */
    protected int mOverlayLeft;

    /** Overlay width */
    protected int mOverlayWidth;

    /** Overlay height */
    protected int mOverlayHeight;

    /** Overlay path */
    protected String mOverlayFilePath;

    /**
     * initContentView must run before the intent is read because it creates the button fields that
     * the code below configures and wires.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to precede setContentView, which initContentView calls, so the
        // no-title feature is requested here first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mIsPausing = false;

        initContentView();

        Intent i = getIntent();
        // The starting intent must carry outputFilePath; both Open methods of BBNativePhotoCamera
        // put it, and the File built from it below is where the picture is written.
        mOutputFilePath = i.getExtras().getString("outputFilePath");

        // Defaults apply when an extra is absent: back camera, size 0 by 0, autofocus off and
        // switch button shown; neither Open method in BBNativePhotoCamera puts useAutoFocus, so it
        // stays false for those callers.
        boolean useBackFacingCamera = i.getBooleanExtra("useBackFacingCamera", true);
        int requestPhotoWidth = i.getIntExtra("requestPhotoWidth", 0);
        int requestPhotoHeight = i.getIntExtra("requestPhotoHeight", 0);
        boolean useAutoFocus = i.getBooleanExtra("useAutoFocus", false);
        mShowSwitchCameraButton = i.getBooleanExtra("showSwitchCameraButton", true);

        mOutputFile = new File(mOutputFilePath);

        // INVISIBLE rather than GONE keeps the button's slot in the footer layout while hiding it.
        if (this.mShowSwitchCameraButton) {
            this.mBtnSwitchCamera.setVisibility(View.VISIBLE);
        } else {
            this.mBtnSwitchCamera.setVisibility(View.INVISIBLE);
        }

        // Only OpenNativePhotoCameraWithOverlay puts the overlay extras; without them the path is
        // null and the geometry values fall back to 0.
        if (i.hasExtra("overlayFilePath")) {
            this.mOverlayFilePath = i.getStringExtra("overlayFilePath");
        } else {
            this.mOverlayFilePath = null;
        }

        mOverlayTop = i.getIntExtra("overlayTop", 0);
        mOverlayLeft = i.getIntExtra("overlayLeft", 0);
        mOverlayWidth = i.getIntExtra("overlayWidth", 0);
        mOverlayHeight = i.getIntExtra("overlayHeight", 0);

        // overlayBitmap stays null when no path was given, when the file does not exist, or when
        // BitmapFactory.decodeFile cannot decode it, and in each case the overlay settings below
        // are skipped.
        Bitmap overlayBitmap = null;
        if (this.mOverlayFilePath != null) {
            this.mOverlayFile = new File(this.mOverlayFilePath);
            if (this.mOverlayFile.exists()) {
                overlayBitmap = BitmapFactory.decodeFile(this.mOverlayFilePath);
            }
        } else {
            this.mOverlayFile = null;
        }

        // This activity is the context handed to the camera; it is also the IBBCameraCallback
        // later passed to takePicture.
        mCamera = BBCamera.initCamera(this);

        // Set camera settings
        try {
            // All four setters share one try, so an exception from one skips the ones after it;
            // the failure is only logged and the screen still opens.
            mCamera.setUseBackFacingCamera(useBackFacingCamera);
            mCamera.setTargetOutputPictureWidth(requestPhotoWidth);
            mCamera.setTargetOutputPictureHeight(requestPhotoHeight);
            mCamera.setUseAutoFocus(useAutoFocus);

        } catch (BBCameraException e) {
            BBLog.error(TAG, "error while setting camera settings", e);
        }

        // Overlay bitmap and geometry are handed over together, only once a bitmap was decoded.
        if (mCamera != null && overlayBitmap != null) {
            mCamera.setOverlayBitmap(overlayBitmap);
            mCamera.setOverlayTop(mOverlayTop);
            mCamera.setOverlayLeft(mOverlayLeft);
            mCamera.setOverlayWidth(mOverlayWidth);
            mCamera.setOverlayHeight(mOverlayHeight);
        }

        // set actions

        // take picture button
        mBtnTakePicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks between onPause and onResume are ignored because the camera has been
                // released in that window.
                if (!mIsPausing) {
                    mLoadingIndicator.setVisibility(View.VISIBLE);
                    try {
                        // This activity is passed as the callback, so onPictureTaken or
                        // onPictureTakenFailure below reports the outcome and closes the screen.
                        mCamera.takePicture(BBNativePhotoCameraActivity.this, mOutputFile);
                    } catch (BBCameraException e) {
                        BBLog.error(TAG, "Error while taking picture", e);
                        Bundle bundle = new Bundle();
                        bundle.putInt("errorCode", ERROR_CODE_PHOTOCAMERAERROR);
                        bundle.putString("errorMessage", "Error while taking picture: " + e.getMessage());
                        bundle.putString("outputFilePath", mOutputFilePath);

                        Intent resultData = new Intent();
                        resultData.putExtras(bundle);

                        // Errors travel as extras under RESULT_OK because
                        // BBNativePhotoCamera.onActivityResult only reads the result when the code
                        // is RESULT_OK.
                        setResult(RESULT_OK, resultData);

                        finish();
                    }
                }
            }
        });

        // cancel button
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Cancel uses code -408 and message "Cancelled"; the requested output path is
                // echoed back although no picture was taken.
                bundle.putInt("errorCode", ERROR_CODE_PHOTCAMERACANCELLED);
                bundle.putString("errorMessage", "Cancelled");
                bundle.putString("outputFilePath", mOutputFilePath);

                Intent resultData = new Intent();
                resultData.putExtras(bundle);

                setResult(RESULT_OK, resultData);

                finish();
            }
        });

        // switch camera button
        mBtnSwitchCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCamera != null) {

                    try {
                        // Inverts the current facing, for example back becomes front, and hands
                        // the new value to the camera.
                        mCamera.setUseBackFacingCamera(!mCamera.isUseBackFacingCamera());
                    } catch (BBCameraException e) {
                        // A switching failure is logged and the activity is finished.
                        BBLog.error(TAG, "Error while switching camera", e);
                        Intent intent = new Intent();
                        intent.putExtra("error", "Error while switching camera: " + e.getMessage());

                        setResult(Activity.RESULT_CANCELED, intent);

                        finish();

                        Bundle bundle = new Bundle();
                        bundle.putInt("errorCode", ERROR_CODE_PHOTOCAMERAERROR);
                        bundle.putString("errorMessage", "Error while taking picture: " + e.getMessage());
                        bundle.putString("outputFilePath", mOutputFilePath);

                        Intent resultData = new Intent();
                        resultData.putExtras(bundle);

                        setResult(RESULT_OK, resultData);

                        finish();
                    }
                }

            }
        });

    }

    /**
     * Inits the view and layout.
     */
    protected void initContentView() {
        // Builds all views in code with sizes in density-independent pixels converted by scale,
        // then installs the tree as the content view.
        Log.d(TAG, "Creating view");

        float scale = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels;
        // Three buttons share the screen width minus 32dp; with width 1080 pixels and density 3
        // this gives (1080 - 96) / 3 = 328 pixels per button.
        int buttonWidth = (int) ((width - 32 * scale) / 3.0);
        int buttonHeight;

        // initialization for main view
        mRelativeLayout = new RelativeLayout(this);
        // FILL_PARENT is the older name for MATCH_PARENT, so the root fills the window.
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        relativeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRelativeLayout.setLayoutParams(relativeParam);

        // add layout for preview frame
        RelativeLayout.LayoutParams previewLayoutParam;
        FrameLayout previewLayout = new FrameLayout(this);
        previewLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        previewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeLayout.addView(previewLayout, previewLayoutParam);

        // add preview frame
        mPreview = new FrameLayout(this);
        FrameLayout.LayoutParams previewParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        previewLayout.addView(mPreview, previewParam);

        // add footer
        mFooter = new ImageView(this);
        mFooter.setBackgroundDrawable(new BitmapDrawable(getBitmapFromAsset(this, BG_FOOTER_PATH)));
        mFooter.setScaleType(ScaleType.FIT_XY);
        mFooter.setAdjustViewBounds(true);
        // The id must be set before the buttons' ALIGN_TOP rules read it through getId.
        mFooter.setId(1);
        RelativeLayout.LayoutParams footLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                (int) (96 * scale + 0.5f));
        footLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeLayout.addView(mFooter, footLayoutParam);

        // add take picture button
        StateListDrawable takePictureIcon = new StateListDrawable();
        BitmapDrawable takePicturePressed = new BitmapDrawable(getBitmapFromAsset(this,
                BTN_TAKE_PICTURE_HIGHLIGHTED_PATH));
        BitmapDrawable takePictureNormal = new BitmapDrawable(getBitmapFromAsset(this, BTN_TAKE_PICTURE_NORMAL_PATH));
        // The pressed state is added before the wildcard because StateListDrawable uses the first
        // matching entry, and the wildcard matches every state.
        takePictureIcon.addState(new int[] { android.R.attr.state_pressed }, takePicturePressed);
        takePictureIcon.addState(StateSet.WILD_CARD, takePictureNormal);

        mBtnTakePicture = new ImageButton(this);
        mBtnTakePicture.setImageDrawable(takePictureIcon);
        // Removing the background drops the default button frame so only the state image is drawn.
        mBtnTakePicture.setBackgroundDrawable(null);
        mBtnTakePicture.setScaleType(ScaleType.FIT_CENTER);

        // The take-picture button is 70dp tall, centred horizontally and 8dp below the footer's
        // top edge.
        RelativeLayout.LayoutParams takePictureParam = new RelativeLayout.LayoutParams(buttonWidth,
                (int) (70 * scale + 0.5f));
        takePictureParam.addRule(RelativeLayout.ALIGN_TOP, mFooter.getId());
        takePictureParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        takePictureParam.setMargins(0, (int) (8 * scale + 0.5f), 0, 0);
        mRelativeLayout.addView(mBtnTakePicture, takePictureParam);

        // add cancel button
        StateListDrawable backButtonIcon = new StateListDrawable();
        BitmapDrawable backPressed = new BitmapDrawable(getBitmapFromAsset(this, BTN_CANCEL_HIGHLIGHTED_PATH));
        BitmapDrawable backNormal = new BitmapDrawable(getBitmapFromAsset(this, BTN_CANCEL_NORMAL_PATH));
        backButtonIcon.addState(new int[] { android.R.attr.state_pressed }, backPressed);
        backButtonIcon.addState(StateSet.WILD_CARD, backNormal);

        mBtnCancel = new ImageButton(this);
        mBtnCancel.setImageDrawable(backButtonIcon);
        mBtnCancel.setBackgroundDrawable(null);
        mBtnCancel.setScaleType(ScaleType.FIT_CENTER);
        // Cancel and switch buttons share this 52dp height, a 14dp top margin and a 10dp margin
        // from their screen edge.
        buttonHeight = (int) (52 * scale + 0.5f);
        RelativeLayout.LayoutParams cancelParam = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        cancelParam.addRule(RelativeLayout.ALIGN_TOP, mFooter.getId());
        cancelParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelParam.setMargins((int) (10 * scale + 0.5f), (int) (14 * scale + 0.5f), 0, 0);
        mRelativeLayout.addView(mBtnCancel, cancelParam);

        // add switch camera button
        StateListDrawable switchCameraButtonIcon = new StateListDrawable();
        BitmapDrawable switchCameraPressed = new BitmapDrawable(getBitmapFromAsset(this,
                BTN_SWITCH_CAMERA_HIGHLIGHTED_PATH));
        BitmapDrawable switchCameraNormal = new BitmapDrawable(getBitmapFromAsset(this, BTN_SWITCH_CAMERA_NORMAL_PATH));
        switchCameraButtonIcon.addState(new int[] { android.R.attr.state_pressed }, switchCameraPressed);
        switchCameraButtonIcon.addState(StateSet.WILD_CARD, switchCameraNormal);

        mBtnSwitchCamera = new ImageButton(this);
        mBtnSwitchCamera.setImageDrawable(switchCameraButtonIcon);
        mBtnSwitchCamera.setBackgroundDrawable(null);
        mBtnSwitchCamera.setScaleType(ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams switchCameraParam = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        switchCameraParam.addRule(RelativeLayout.ALIGN_TOP, mFooter.getId());
        switchCameraParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchCameraParam.setMargins(0, (int) (14 * scale + 0.5f), (int) (10 * scale + 0.5f), 0);
        mRelativeLayout.addView(mBtnSwitchCamera, switchCameraParam);

        // add progress indicator
        this.mLoadingIndicator = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRelativeLayout.addView(this.mLoadingIndicator, progressParams);
        // Hidden at start; the take-picture click shows it while a capture runs.
        this.mLoadingIndicator.setVisibility(View.INVISIBLE);

        // The same full-size layout parameters used for the root are applied when it becomes the
        // window content.
        setContentView(mRelativeLayout, relativeParam);
    }

    /**
     * The preview is recreated on every resume because onPause releases the camera; a failure
     * returns code -400 with the exception message and finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.mLoadingIndicator.setVisibility(View.INVISIBLE);
        if (this.mCamera != null && this.mPreview != null) {
            try {
                this.mCamera.createCameraPreview(this.mPreview);
            } catch (BBCameraException e) {
                BBLog.error(TAG, "Error while creating camera preview", e);
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", ERROR_CODE_PHOTOCAMERAERROR);
                bundle.putString("errorMessage", "Error while creating camera preview: " + e.getMessage());
                bundle.putString("outputFilePath", mOutputFilePath);

                Intent resultData = new Intent();
                resultData.putExtras(bundle);

                setResult(RESULT_OK, resultData);

                finish();
            } catch (BBContextNotProvidedException e) {
                BBLog.error(TAG, "Error while creating camera preview", e);
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", ERROR_CODE_PHOTOCAMERAERROR);
                bundle.putString("errorMessage", "Error while creating camera preview: " + e.getMessage());
                bundle.putString("outputFilePath", mOutputFilePath);

                Intent resultData = new Intent();
                resultData.putExtras(bundle);

                setResult(RESULT_OK, resultData);

                finish();
            }
        }

        // Cleared after the preview is set up, so capture is enabled again only once the camera is
        // attached.
        mIsPausing = false;
    }

    @Override
    protected void onPause() {
        // Set before the camera is released so a click arriving during release is ignored by the
        // take-picture handler.
        mIsPausing = true;
        if (this.mCamera != null) {
            this.mCamera.releaseCamera();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drawable callbacks are detached and views removed before the fields are nulled; any
        // exception during cleanup is logged rather than rethrown, and the empty LinearLayout
        // replaces the old view tree.
        super.onDestroy();
        try {
            if (mRelativeLayout != null) {
                unbindDrawables(mRelativeLayout);
                mRelativeLayout.removeAllViews();
            }

            mRelativeLayout = null;
            mPreview = null;
            mBtnTakePicture = null;
            mFooter = null;
            mBtnCancel = null;
            mBtnSwitchCamera = null;
            mLoadingIndicator = null;
            mOutputFolderPath = null;
            mOutputFileName = null;
            mOutputFilePath = null;
            mCamera = null;
            setContentView(new LinearLayout(this));
        } catch (Exception e) {
            Log.e(TAG, "Error while cleaning up activity", e);
        }
        System.gc();
    }

    /**
     * Unbind drawables.
     *
     * @param view
     *            the view
     */
    private void unbindDrawables(View view) {
        // Walks the tree depth-first, detaching each view's background callback and emptying every
        // ViewGroup after its children are handled; image drawables set with setImageDrawable are
        // not touched.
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
     * Success is code 0 with message "Success"; the path returned is the absolute path of the
     * written file, which can differ from the string passed in when that was relative.
     */
    @Override
    public void onPictureTaken(File output) {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", 0);
        bundle.putString("errorMessage", "Success");
        bundle.putString("outputFilePath", output.getAbsolutePath());

        Intent resultData = new Intent();
        resultData.putExtras(bundle);

        setResult(RESULT_OK, resultData);

        finish();
    }

    /**
     * Any capture failure from the camera is reported as code -400 with the exception's message
     * and the requested output path.
     */
    @Override
    public void onPictureTakenFailure(Exception e) {
        BBLog.error(TAG, "Error while taking picture", e);
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", ERROR_CODE_PHOTOCAMERAERROR);
        bundle.putString("errorMessage", "Error while taking picture: " + e.getMessage());
        bundle.putString("outputFilePath", mOutputFilePath);

        Intent resultData = new Intent();
        resultData.putExtras(bundle);

        setResult(RESULT_OK, resultData);

        finish();
    }

    /**
     * This function gets bitmap from asset.
     *
     * @param context
     *            current context
     * @param assetsPath
     *            assets path
     * @return the decoded bitmap, or null if the asset could not be read
     */
    protected Bitmap getBitmapFromAsset(Context context, String assetsPath) {
        // If the asset cannot be opened the IOException is swallowed and null is returned;
        // BitmapFactory.decodeStream also returns null for data it cannot decode.
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assetManager.open(assetsPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException exception) {
        }

        return bitmap;
    }

    /**
     * Create a File for saving an image.
     *
     * @param outputFolderPath
     *            the output folder path
     * @param outputFileName
     *            the output file name
     * @return the output media file
     */
    protected File getOutputMediaFile(String outputFolderPath, String outputFileName) {

        // Creates the folder with any missing parents and returns null if that fails; a name not
        // ending in ".jpg" gets it appended, so "photo" in folder "out" becomes out/photo.jpg, and
        // the check is case-sensitive, so "a.JPG" becomes "a.JPG.jpg".
        File mediaStorageDir = new File(outputFolderPath);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(TAG, "failed to create output directory");
                return null;
            }
        }

        // Create a media file name
        if (!outputFileName.endsWith(".jpg")) {
            outputFileName = outputFileName + ".jpg";
        }

        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + outputFileName);

        return mediaFile;
    }

}
