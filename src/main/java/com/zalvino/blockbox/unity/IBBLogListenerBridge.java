package com.zalvino.blockbox.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.log.BBLogLine;
import com.zalvino.blockbox.bbcommon.log.IBBLogListener;
import com.unity3d.player.UnityPlayer;

/**
 * IBBLogListenerBridge - send to unity logs from android system
 *
 */
public class IBBLogListenerBridge implements IBBLogListener{

	/**
	 * Tag used to identify this class in logs
	 */
	protected static final String TAG = IBBLogListenerBridge.class.getSimpleName();
	
	// the name of the unity object to send the notification to
	protected String mUnityObject;
	// the name of the unity method to send the notification to
	protected String mUnityMethodOnLogLineAdded;
	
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
	public String getUnityMethodOnLogLineAdded() {
		return mUnityMethodOnLogLineAdded;
	}
	/**
	 * Sets the name of the unity method to send the notification to
	 * @param unityMethodOnLogLineAdded The name of the unity method
	 */
	public void setUnityMethodOnLogLineAdded(String unityMethodOnLogLineAdded) {
		this.mUnityMethodOnLogLineAdded = unityMethodOnLogLineAdded;
	}

	public IBBLogListenerBridge(
			
			){

		
	}

	/**
	 * Each log line is forwarded on its own, as its toString text in a single message.
	 */
	@Override
	public void onLogLineAdded(BBLogLine logLine) {
		
		String message = logLine.toString();
		
		// Failures are logged through BBLog and not rethrown.
		try {
			UnityPlayer.UnitySendMessage(
					getUnityObject(), 
					getUnityMethodOnLogLineAdded(),
					message);
		}
		catch (Exception exc) {
			BBLog.error(TAG, "Error while sending message to unity", exc);
		}
		
	}
	

}
