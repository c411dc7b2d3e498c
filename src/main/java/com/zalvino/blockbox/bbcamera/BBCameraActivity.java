/*
 * Shows a full-screen camera preview and returns one photo to the launching activity. onCreate
 * reads the options from the launching intent, picks the output file, applies custom button
 * images, configures BBCamera and wires the button listeners; onResume builds the preview and
 * refreshes the zoom buttons; onPause stops the zoom loops and releases the camera. A capture
 * reports back through onPictureTaken, which returns the file path with RESULT_OK. Failures while
 * taking a picture, switching camera or creating the preview finish with RESULT_CANCELED and an
 * "error" extra. Zooming runs on worker threads that loop while flags set by touch events stay
 * true.
 */
package com.zalvino.blockbox.bbcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalvino.blockbox.R;
import com.zalvino.blockbox.bbcamera.exceptions.BBCameraException;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BBCameraActivity extends Activity implements IBBCameraCallback {

	protected boolean mShowZoomButtons;
	protected boolean mShowSwitchCameraButton;
	protected ImageButton mTakePictureButton;
	protected ImageButton mCancelButton;
	protected ImageButton mZoomInButton;
	protected ImageButton mZoomOutButton;
	protected ImageButton mSwitchCameraButton;
	/**
	 * These flags are written on the UI thread by the touch listeners and onPause, and read by the
	 * zoom worker threads; volatile makes a cleared flag visible to the loop so it exits.
	 */
	protected volatile boolean mZoomInStarted;
	protected volatile boolean mZoomOutStarted;
	protected BBCamera mCamera;
	protected File mOutputFile;
	protected RelativeLayout mCameraActivityLayout;
	protected FrameLayout mPreview;
	protected ImageView mFooter;
	protected ProgressBar mProgressBar;
	/**
	 * True from onPause until the end of onResume; while it is set, clicks on the take-picture
	 * button are ignored.
	 */
	protected boolean mIsPausing = false;

	protected static final String TAG = "BBCameraActivity";

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//
		// hide status bar and add window features
		//

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to run before setContentView in initContentView, because the
		// platform rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mIsPausing = false;

		//
		// init content view
		//

		initContentView();

		//
		// get views
		//

		mCameraActivityLayout = (RelativeLayout)findViewById(R.id.bbcamera_activity_layout);
		mPreview = (FrameLayout)findViewById(R.id.bbcamera_activity_preview);
		mTakePictureButton = (ImageButton)findViewById(R.id.bbcamera_activity_button_take_picture);
		mCancelButton = (ImageButton)findViewById(R.id.bbcamera_activity_button_cancel);
		mSwitchCameraButton = (ImageButton)findViewById(R.id.bbcamera_activity_button_switch_camera);
		mZoomInButton = (ImageButton)findViewById(R.id.bbcamera_activity_button_zoom_in);
		mZoomOutButton = (ImageButton)findViewById(R.id.bbcamera_activity_button_zoom_out);
		mFooter = (ImageView)findViewById(R.id.bbcamera_activity_footer);
		mProgressBar = (ProgressBar)findViewById(R.id.bbcamera_activity_progress_bar);

		//
		// read intent
		//

		// params
		Intent intent = getIntent();

		String outputFilePath = intent.getStringExtra("outputFilePath");
		boolean useBackFacingCamera = intent.getBooleanExtra("useBackFacingCamera", true);
		// Absent extras give 0, which is passed to the camera unchanged.
		int targetOutputPictureWidth = intent.getIntExtra("targetOutputPictureWidth", 0);
		int targetOutputPictureHeight = intent.getIntExtra("targetOutputPictureHeight", 0);
		boolean useAutoFocus = intent.getBooleanExtra("useAutoFocus", true);

		// -1 is the sentinel for keeping the image set in the layout; each one is checked before
		// being applied below.
		int footerImageResource = intent.getIntExtra("footerImageResource", -1);
		int takePictureButtonImageResource = intent.getIntExtra("takePictureButtonImageResource", -1);
		int cancelButtonImageResource = intent.getIntExtra("cancelButtonImageResource", -1);
		int switchCameraButtonImageResource = intent.getIntExtra("switchCameraButtonImageResource", -1);
		int zoomInButtonImageResource = intent.getIntExtra("zoomInButtonImageResource", -1);
		int zoomOutButtonImageResource = intent.getIntExtra("zoomOutButtonImageResource", -1);

		mShowZoomButtons = intent.getBooleanExtra("showZoomButtons", true);
		mShowSwitchCameraButton = intent.getBooleanExtra("showSwitchCameraButton", true);

		//
		// init outputFile
		//

		if ((outputFilePath == null) || (outputFilePath.equals(""))) {
			String fileName = "bbcamera" +
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			mOutputFile = new File(getFilesDir(), fileName);
		} else {
			mOutputFile = new File(outputFilePath);
		}

		//
		// set images
		//

		if (footerImageResource != -1) {
			mFooter.setImageResource(footerImageResource);}
		if (takePictureButtonImageResource != -1) {
			mTakePictureButton.setImageResource(takePictureButtonImageResource);}
		if (cancelButtonImageResource != -1) {
			mCancelButton.setImageResource(cancelButtonImageResource);}
		if (switchCameraButtonImageResource != -1) {
			mSwitchCameraButton.setImageResource(switchCameraButtonImageResource);}
		if (zoomInButtonImageResource != -1) {
			mZoomInButton.setImageResource(zoomInButtonImageResource);}
		if (zoomOutButtonImageResource != -1) {
			mZoomOutButton.setImageResource(zoomOutButtonImageResource);}

		// INVISIBLE rather than GONE keeps the button's space in the layout, so its neighbours do
		// not move.
		if (mShowSwitchCameraButton) {mSwitchCameraButton.setVisibility(View.VISIBLE);}
		else {mSwitchCameraButton.setVisibility(View.INVISIBLE);}

		//
		// init camera
		//

		mCamera = BBCamera.initCamera(this);

		// A failure here is only logged; the activity stays open with whatever settings were
		// applied before the failing call.
		try {
			mCamera.setUseBackFacingCamera(useBackFacingCamera);
			mCamera.setTargetOutputPictureWidth(targetOutputPictureWidth);
			mCamera.setTargetOutputPictureHeight(targetOutputPictureHeight);
			mCamera.setUseAutoFocus(useAutoFocus);
		} catch (BBCameraException e) {
			// not much can be done here
			BBLog.error(TAG, "error while setting camera settings", e);
		}

		//
		// listeners
		//

		mTakePictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsPausing) {
					// The progress bar stays visible until a result finishes the activity or
					// onResume hides it again.
					mProgressBar.setVisibility(View.VISIBLE);
					try {
						// The activity passes itself as the IBBCameraCallback, so the outcome
						// arrives in onPictureTaken or onPictureTakenFailure below.
						mCamera.takePicture(BBCameraActivity.this,
								mOutputFile);
					} catch (BBCameraException e) {
						BBLog.error(TAG,
								"Error while taking picture", e);
						Intent intent = new Intent();
						intent.putExtra(
								"error",
								"Error while taking picture: "
										+ e.getMessage());
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				}
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// don't add any extra, so that the caller will understand that
				// the user skipped taking a photo for the current input
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		});

		mSwitchCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera != null) {
					try {
						// The zoom range can differ between cameras, so the buttons are refreshed
						// after the switch.
						mCamera.setUseBackFacingCamera(!mCamera.isUseBackFacingCamera());
						updateZoomButtons();
					} catch (BBCameraException e) {
						BBLog.error(TAG,
								"Error while switching camera", e);
						Intent intent = new Intent();
						intent.putExtra(
								"error",
								"Error while switching camera: "
										+ e.getMessage());
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				}
			}
		});

		mZoomInButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The flag is set before the thread starts, so the loop's first check already
					// sees true.
					mZoomInStarted = true;
					startZoomIn();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mZoomInStarted = false;
					// Refreshing on release enables or disables each button for the zoom level
					// that was reached.
					updateZoomButtons();
					break;
				default:
					break;
				}
				// Returning true keeps this view receiving the rest of the gesture, including the
				// ACTION_UP or ACTION_CANCEL that ends zooming.
				return true;
			}
		});

		mZoomOutButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mZoomOutStarted = true;
					startZoomOut();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mZoomOutStarted = false;
					updateZoomButtons();
					break;
				default:
					break;
				}
				// Consumes the whole gesture for the same reason as the zoom-in listener.
				return true;
			}
		});
	}

	protected void initContentView() {
		setContentView(R.layout.bbcamera_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides a progress bar left showing if a capture was started before the last pause.
		mProgressBar.setVisibility(View.INVISIBLE);

		if (mCamera != null) {
			if (mPreview != null) {
				try {
					// The preview is rebuilt on every resume because onPause releases the camera.
					mCamera.createCameraPreview(mPreview);
					updateZoomButtons();
				} catch (BBCameraException e) {
					BBLog.error(TAG,
							"Error while creating camera preview", e);
					Intent intent = new Intent();
					intent.putExtra(
							"error",
							"Error while creating camera preview: "
									+ e.getMessage());
					setResult(RESULT_CANCELED, intent);
					finish();
				} catch (BBContextNotProvidedException e) {
					BBLog.error(TAG,
							"Error while creating camera preview", e);
					Intent intent = new Intent();
					intent.putExtra(
							"error",
							"Error while creating camera preview: "
									+ e.getMessage());
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			}
		}

		// Cleared only after preview setup, so clicks made during setup are still ignored.
		mIsPausing = false;
	}

	@Override
	protected void onPause() {
		mIsPausing = true;
		// The zoom loops stop before the camera they use is released.
		mZoomInStarted = false;
		mZoomOutStarted = false;

		// release the camera immediately on pause event
		if (mCamera != null) {
			// Releasing here pairs with the preview being recreated in onResume.
			mCamera.releaseCamera();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches drawable callbacks and removes every view so the drawables no longer reference
		// the destroyed views; System.gc below is only a hint to the runtime.
		unbindDrawables(mCameraActivityLayout);

		System.gc();
	}

	/**
	 * Walks the tree depth-first: each child is processed before its parent's removeAllViews call.
	 */
	private void unbindDrawables(View view) {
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

	protected void startZoomIn() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop has no pause, so the zoom steps by 1 as fast as setZoom returns; for
				// example, from 3 with a maximum of 10 it sets 4, 5 and so on, then at 10 it keeps
				// checking without changes until the flag is cleared.
				while (mZoomInStarted) {
					try {
						if ((mCamera != null) && (mCamera.isZoomSupported())
								&& (mCamera.getZoom() != mCamera.getMaxZoom())) {
							// The zoom is read again here, so the new value is computed from the
							// latest level.
							mCamera.setZoom(mCamera.getZoom() + 1);
						}
					} catch (BBCameraException e) {
						// not much can be done here
						BBLog.error(TAG,
								"Error while zooming in", e);
					}
				}
			}
		}).start();
	}

	protected void startZoomOut() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (mZoomOutStarted) {
					try {
						if ((mCamera != null) && (mCamera.isZoomSupported())
								&& (mCamera.getZoom() > 0)) {
							mCamera.setZoom(mCamera.getZoom() - 1);
						}
					} catch (BBCameraException e) {
						// not much can be done here
						BBLog.error(TAG,
								"Error while zooming out", e);
					}
				}
			}
		}).start();
	}

	/**
	 * Called only on the UI thread, from the listeners and onResume. For example, with zoom 0 and
	 * maximum 30, zoom-in is enabled and zoom-out disabled.
	 */
	protected void updateZoomButtons() {
		if (mCamera != null) {
			try {
				// Both buttons are hidden when the camera has no zoom or the caller passed
				// showZoomButtons false.
				if ((mCamera.isZoomSupported()) && (mShowZoomButtons)) {
					mZoomInButton.setVisibility(View.VISIBLE);
					mZoomOutButton.setVisibility(View.VISIBLE);

					if (mCamera.getZoom() < mCamera.getMaxZoom()) {
						mZoomInButton.setEnabled(true);
					} else {
						mZoomInButton.setEnabled(false);
					}

					if (mCamera.getZoom() > 0) {
						mZoomOutButton.setEnabled(true);
					} else {
						mZoomOutButton.setEnabled(false);
					}

				} else {
					mZoomInButton.setVisibility(View.INVISIBLE);
					mZoomOutButton.setVisibility(View.INVISIBLE);
				}
			} catch (BBCameraException e) {
				BBLog.error(TAG,
						"Error while setting zoom buttons", e);
			}
		}
	}

	@Override
	public void onPictureTaken(File file) {
		// send back picture to calling activity
		Intent intent = new Intent();
		// The caller receives the absolute path of the file the camera wrote.
		intent.putExtra(
				"outputPicturePath",
				file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onPictureTakenFailure(Exception e) {
		BBLog.error(TAG, "Error while taking picture", e);
		Intent intent = new Intent();
		intent.putExtra(
				"error",
				"Error while taking picture: " + e.getMessage());
		setResult(RESULT_CANCELED, intent);
		finish();
	}

}
