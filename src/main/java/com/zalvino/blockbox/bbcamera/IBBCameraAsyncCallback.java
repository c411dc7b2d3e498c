package com.zalvino.blockbox.bbcamera;

import com.zalvino.blockbox.bbcamera.exceptions.BBCameraException;

/**
 * {@link IBBCameraAsyncCallback}: hears the end of an asynchronous preview creation or release.
 */
public interface IBBCameraAsyncCallback {

	void onCameraPreviewCreated();

	void onCameraPreviewCreateFailed(BBCameraException e);

	void onCameraReleased();
}
