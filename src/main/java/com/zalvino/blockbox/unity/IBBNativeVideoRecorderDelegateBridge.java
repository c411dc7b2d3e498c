package com.zalvino.blockbox.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbvideo.IBBNativeVideoRecorderDelegate;
import com.unity3d.player.UnityPlayer;

/**
 * IBBNativeVideoRecorderDelegateBridge - callback forwarder from BBNativeVideoRecorder to unity environment
 *
 */
public class IBBNativeVideoRecorderDelegateBridge implements IBBNativeVideoRecorderDelegate {

	/**
	 * Tag used to identify this class in logs
	 */
	protected static final String TAG = IBBLogListenerBridge.class.getSimpleName();
	
	// the name of the unity object to send the notification to
	protected String mUnityObject;
	// the name of the unity method to send the notification to
	protected String mUnityMethodOnVideoRecorded;
	
	/**
	 * Gets the name of the unity object to send the notification to
	 * @return The name of the unity object
	 */
	public String getUnityObject() {
		return mUnityObject;
	}
	/**
	 * Sets the name of the unity object to send the notification to
	 * @param unityObject The name of the unity object
	 */
	public void setUnityObject(String unityObject) {
		this.mUnityObject = unityObject;
	}
	
	/**
	 * Gets the name of the unity method to send the notification to
	 * @return The name of the unity method
	 */
	public String getUnityMethodOnVideoRecorded() {
		return mUnityMethodOnVideoRecorded;
	}
	/**
	 * Sets the name of the unity method to send the notification to
	 * @param unityMethodOnVideoRecorded The name of the unity method
	 */
	public void setUnityMethodOnVideoRecorded(String unityMethodOnVideoRecorded) {
		this.mUnityMethodOnVideoRecorded = unityMethodOnVideoRecorded;
	}
	
	/**
	 * Default contructor
	 */
	public IBBNativeVideoRecorderDelegateBridge(){
		
	}

	/**
	 * Same three-field format as the photo bridge; for example path "a.mp4", code 0 and a null
	 * message give "a.mp4;0;".
	 */
	@Override
	public void onVideoRecorded(String outputFilePath, int errorCode, String errorMessage) {
		
		//	<output_file_path> ; <error_code> ; <error_message>
		String message = ((outputFilePath == null) ? "" : outputFilePath) + ";" + errorCode + ";" + ((errorMessage == null) ? "" : errorMessage);
		
		// A recorder result with no extras arrives as a null path, -300 and an empty message, and
		// is sent as ";-300;".
		try {
			UnityPlayer.UnitySendMessage(
					getUnityObject(), 
					getUnityMethodOnVideoRecorded(),
					message);
		}
		catch (Exception exc) {
			BBLog.error(TAG, "Error while sending message to unity", exc);
		}
		
	}
	
}
