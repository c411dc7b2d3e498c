package com.zalvino.blockbox.unity;

import com.zalvino.blockbox.bbcamera.unity.IBBNativePhotoCameraDelegate;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.unity3d.player.UnityPlayer;

/**
 * IBBNativePhotoCameraDelegateBridge - callback forwarder from BBNativePhotoCamera to unity environment
 *
 */
public class IBBNativePhotoCameraDelegateBridge implements IBBNativePhotoCameraDelegate {

	/**
	 * Tag used to identify this class in logs
	 */
	protected static final String TAG = IBBLogListenerBridge.class.getSimpleName();
	
	// the name of the unity object to send the notification to
	protected String mUnityObject;
	// the name of the unity method to send the notification to
	protected String mUnityMethodOnPictureTaken;
	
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
	public String getUnityMethodOnPictureTaken() {
		return mUnityMethodOnPictureTaken;
	}
	/**
	 * Sets the name of the unity method to send the notification to
	 * @param unityMethodOnPictureTaken The name of the unity method
	 */
	public void setUnityMethodOnPictureTaken(String unityMethodOnPictureTaken) {
		this.mUnityMethodOnPictureTaken = unityMethodOnPictureTaken;
	}
	
	/**
	 * Default contructor
	 */
	public IBBNativePhotoCameraDelegateBridge(){
		
	}

	/**
	 * Sends three semicolon-separated fields; a null path or message becomes empty, so no path,
	 * code 5 and no message are sent as ";5;".
	 */
	@Override
	public void onPhotoTaken(String outputFilePath, int errorCode, String errorMessage) {
		
		//	<output_file_path> ; <error_code> ; <error_message>
		String message = ((outputFilePath == null) ? "" : outputFilePath) + ";" + errorCode + ";" + ((errorMessage == null) ? "" : errorMessage);
		
		// Send errors are only logged; the camera side gets no indication of them.
		try {
			UnityPlayer.UnitySendMessage(
					getUnityObject(), 
					getUnityMethodOnPictureTaken(),
					message);
		}
		catch (Exception exc) {
			BBLog.error(TAG, "Error while sending message to unity", exc);
		}
		
	}
	
}
