/*
 * Subclass of BBCameraActivity that declares fields for an overlay image, its file, path, position
 * and size; creation runs the base activity's full setup.
 */
package com.zalvino.blockbox.bbcamera;

import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

public class BBCameraOverlayActivity extends BBCameraActivity {

	protected ImageView mOverlayImageView;
	protected File mOverlayFile;
	protected String mOverlayFilePath;
	protected int mOverlayLeft;
	protected int mOverlayTop;
	protected int mOverlayWidth;
	protected int mOverlayHeight;
	
	protected static final String TAG2 = "BBCameraOverlayActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntent();
	}

}
