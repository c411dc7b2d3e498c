package com.zalvino.blockbox.bbsystem.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbsystem.BBBattery;
import com.zalvino.blockbox.bbsystem.IBBBatteryListener;

/**
 * Gets information returned by the Battery to Unity3D.
 */
public class BBBatteryUnity {
	protected static final String TAG = BBBatteryUnity.class.getSimpleName();

	/**
	 * Add a listener for battery events.
	 * Your class needs to implement IBBBatteryListener, these methods will be called for every change in battery.
	 * @see BBBattery.addBatteryListener
	 */
	public static void addBatteryListener(IBBBatteryListener batteryListener) {
		try {
			// The listener is registered with the Unity context. A failure is only logged, so the
			// caller gets no sign that registration did not happen.
			BBBattery.addBatteryListener(batteryListener, BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling addBatteryListener ", ex);
		}
	}
	
	/**
	 * Removes battery listener
	 * @see BBBattery.removeBatteryListener
	 */
	public static void removeBatteryListener(IBBBatteryListener batteryListener) {
		try {
			// Removal needs no context. Exceptions are only logged, so removing an unknown
			// listener never reaches the caller.
			BBBattery.removeBatteryListener(batteryListener);			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling removeBatteryListener ", ex);
		}
	}
	
	/**
	 * Get battery state 
	 * @see BBBattery.getBatteryState
	 */
	public static int getBatteryState() {
		try {
			// On failure this returns -1, the same code that BBSystem.getFullSystemState reports
			// as "Unknown".
			return BBBattery.getBatteryState(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getBatteryState ", ex);
		}
		return -1;
	}

	/**
	 * Get battery level
	 * @see BBBattery.getBatteryLevel
	 */
	public static int getBatteryLevel() {
		try {
			// -1 is the failure value here, so callers must check for it before treating the
			// result as a level.
			return BBBattery.getBatteryLevel(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getBatteryLevel ", ex);
		}
		return -1;
	}
}
