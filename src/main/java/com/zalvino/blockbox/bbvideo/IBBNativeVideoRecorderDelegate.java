package com.zalvino.blockbox.bbvideo;

/**
 * {@link IBBNativeVideoRecorderDelegate}: hears the result of the native video recorder.
 */
public interface IBBNativeVideoRecorderDelegate {

	void onVideoRecorded(String outputFilePath, int errorCode, String errorMessage);
}
