package com.zalvino.blockbox.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbsystem.IBBBatteryListener;
import com.unity3d.player.UnityPlayer;

/**
 * IBBBatteryListenerBridge - forwards battery callbacks to unity
 *
 */
public class IBBBatteryListenerBridge implements IBBBatteryListener {

	/**
	 * Tag used to identify this class in logs
	 */
	protected static final String TAG = IBBBatteryListenerBridge.class.getSimpleName();
	
	// the name of the unity object to send the notification to
	protected String mUnityObject;
	// the name of the unity method to send the notification to
	protected String mUnityMethodOnBatteryStateChanged;
	// the name of the unity method to send the notification to
	protected String mUnityMethodOnBatteryLevelChanged;
	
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
	public String getUnityMethodOnBatteryStateChanged() {
		return mUnityMethodOnBatteryStateChanged;
	}
	/**
	 * Sets the name of the unity method to send the notification to
	 * @param unityMethodOnBatteryStateChanged The name of the unity method
	 */
	public void setUnityMethodOnBatteryStateChanged(String unityMethodOnBatteryStateChanged) {
		this.mUnityMethodOnBatteryStateChanged = unityMethodOnBatteryStateChanged;
	}

	/**
	 * Gets the name of the unity method to send the notification to
	 * @return The name of the unity method
	 */
	public String getUnityMethodOnBatteryLevelChanged() {
		return mUnityMethodOnBatteryLevelChanged;
	}
	/**
	 * Sets the name of the unity method to send the notification to
	 * @param unityMethodOnBatteryLevelChanged The name of the unity method
	 */
	public void setUnityMethodOnBatteryLevelChanged(String unityMethodOnBatteryLevelChanged) {
		this.mUnityMethodOnBatteryLevelChanged = unityMethodOnBatteryLevelChanged;
	}

	
	/**
	 * Object and method names start as null until their setters are called.
	 */
	public IBBBatteryListenerBridge(
			
			){

		
	}

	@Override
	public void onBatteryStateChanged(final int batteryState) {
		try {
			// The state travels as its decimal string, for example 3 is sent as "3", so the Unity
			// method receives it as text.
			UnityPlayer.UnitySendMessage(
					getUnityObject(), 
					getUnityMethodOnBatteryStateChanged(),
					"" + batteryState);
		}
		catch (Exception exc) {
			// Send failures are logged and not rethrown, so they never reach the code that reports
			// battery changes.
			BBLog.error(TAG, "Error while sending message to unity", exc);
		}
	}
	

	@Override
	public void onBatteryLevelChanged(final int batteryLevel) {
		try {
			// Same text form as the state, for example level 80 is sent as "80", but to a separate
			// Unity method.
			UnityPlayer.UnitySendMessage(
					getUnityObject(), 
					getUnityMethodOnBatteryLevelChanged(),
					"" + batteryLevel);
		}
		catch (Exception exc) {
			BBLog.error(TAG, "Error while sending message to unity", exc);
		}
	}
	

}
