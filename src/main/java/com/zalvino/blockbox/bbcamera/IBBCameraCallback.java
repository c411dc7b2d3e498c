package com.zalvino.blockbox.bbcamera;

import java.io.File;

/**
 * {@link IBBCameraCallback}: hears whether a picture was taken.
 */
public interface IBBCameraCallback {

	void onPictureTaken(File file);

	void onPictureTakenFailure(Exception e);
}
