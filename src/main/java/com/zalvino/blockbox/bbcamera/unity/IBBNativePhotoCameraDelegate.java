package com.zalvino.blockbox.bbcamera.unity;

/**
 * {@link IBBNativePhotoCameraDelegate}: hears the result of the native photo camera.
 */
public interface IBBNativePhotoCameraDelegate {

	void onPhotoTaken(String outputFilePath, int errorCode, String errorMessage);
}
