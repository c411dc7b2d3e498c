package com.zalvino.blockbox.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bblocation.BBHeading;
import com.zalvino.blockbox.bblocation.BBLocation;
import com.zalvino.blockbox.bblocation.BBLocationSourceStatus;
import com.zalvino.blockbox.bblocation.IBBLocationListener;
import com.unity3d.player.UnityPlayer;

/**
 * IBBLocationListenerBridge - forwards location callbacks to unity
 *
 */
public class IBBLocationListenerBridge implements IBBLocationListener{

	/**
	 * Tag used to identify this class in logs
	 */
	protected static final String TAG = IBBLocationListenerBridge.class.getSimpleName();
	
	// the name of the unity object to send the notification to
	protected String mUnityObject;
	// the name of the unity method to send the notification to
	protected String mUnityMethodOnLocationChanged;
	// the name of the unity method to send the notification to
	protected String mUnityMethodOnHeadingChanged;
	// the name of the unity method to send the notification to
	protected String mUnityMethodOnStatusChanged;
	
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
	public String getUnityMethodOnLocationChanged() {
		return mUnityMethodOnLocationChanged;
	}
	/**
	 * Sets the name of the unity method to send the notification to
	 * @param unityMethodOnLocationChanged The name of the unity method
	 */
	public void setUnityMethodOnLocationChanged(String unityMethodOnLocationChanged) {
		this.mUnityMethodOnLocationChanged = unityMethodOnLocationChanged;
	}

	/**
	 * Gets the name of the unity method to send the notification to
	 * @return The name of the unity method
	 */
	public String getUnityMethodOnHeadingChanged() {
		return mUnityMethodOnHeadingChanged;
	}
	/**
	 * Sets the name of the unity method to send the notification to
	 * @param unityMethodOnHeadingChanged The name of the unity method
	 */
	public void setUnityMethodOnHeadingChanged(String unityMethodOnHeadingChanged) {
		this.mUnityMethodOnHeadingChanged = unityMethodOnHeadingChanged;
	}
	
	/**
	 * Gets the name of the unity method to send the notification to
	 * @return The name of the unity method
	 */
	public String getUnityMethodOnStatusChanged() {
		return mUnityMethodOnStatusChanged;
	}
	/**
	 * Sets the name of the unity method to send the notification to
	 * @param unityMethodOnStatusChanged The name of the unity method
	 */
	public void setUnityMethodOnStatusChanged(String unityMethodOnStatusChanged) {
		this.mUnityMethodOnStatusChanged = unityMethodOnStatusChanged;
	}
	
	public IBBLocationListenerBridge(
			
			){

		
	}

	/**
	 * Sends eight comma-separated fields in the fixed order listed below; a reader splitting by
	 * position depends on that order, so reordering or adding a field changes its parsing.
	 */
	@Override
	public void onLocationChanged(final BBLocation bbLocation) {
		
		//	<our_long> , <our_lat> , <altitude> , <speed> , <hor_precision> , <altitude_prec> , <timestamp> , <location_source>
		String message = "" + bbLocation.getPosition().getLongitude() + "," + 
				bbLocation.getPosition().getLatitude() + "," + 
				bbLocation.getAltitude() + "," + 
				bbLocation.getSpeed() + "," + 
				bbLocation.getHorizontalAccuracy() + "," + 
				bbLocation.getVerticalAccuracy() + "," + 
				bbLocation.getTimestamp() + "," + 
				bbLocation.getLocationSource();
		
		// The message is built before this try, so an exception while reading the location fields
		// reaches the caller instead of being logged.
		try {
			// All three callbacks target the same Unity object and differ only in method name.
			UnityPlayer.UnitySendMessage(
					getUnityObject(), 
					getUnityMethodOnLocationChanged(),
					message);
		}
		catch (Exception exc) {
			BBLog.error(TAG, "Error while sending message to unity", exc);
		}
	}

	/**
	 * Five comma-separated fields in the order below, sent to the heading method.
	 */
	@Override
	public void onHeadingChanged(final BBHeading bbHeading) {
		
		//	<our_true_heading> , <our_magnetic_heading> , <magnetic_accuracy> , <timestamp> , <source>
		String message = "" + bbHeading.getTrueHeading() + "," +
				bbHeading.getMagneticHeading() + "," +
				bbHeading.getMagneticHeadingAccuracy() + "," +
				bbHeading.getTimestamp() + "," +
				bbHeading.getLocationSource();
		
		// As with locations, only the send itself is guarded.
		try {
			UnityPlayer.UnitySendMessage(
					getUnityObject(), 
					getUnityMethodOnHeadingChanged(),
					message);
		}
		catch (Exception exc) {
			BBLog.error(TAG, "Error while sending message to unity", exc);
		}
	}

	/**
	 * Two fields, status then source, sent to the status method.
	 */
	@Override
	public void onStatusChanged(final BBLocationSourceStatus bbLocationStatus) {
		
		//	<status> , <location_source>
		String message = "" + bbLocationStatus.getStatus() + "," +
				bbLocationStatus.getLocationSource();
		
		try {
			UnityPlayer.UnitySendMessage(
					getUnityObject(), 
					getUnityMethodOnStatusChanged(),
					message);
		}
		catch (Exception exc) {
			BBLog.error(TAG, "Error while sending message to unity", exc);
		}
	}

}
