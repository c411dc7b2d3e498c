package com.zalvino.blockbox.bblocation.unity;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bblocation.BBLocationController;
import com.zalvino.blockbox.bblocation.BBLocationControllerStatic;
import com.zalvino.blockbox.bblocation.BBLocationManagerMapEntry;
import com.zalvino.blockbox.bblocation.BBTapOnMapLocationManager;

/**
 * Convenience class to init LocationController from Unity.
 */
public class BBLocationControllerUnity extends BBLocationControllerStatic {
	protected static final String TAG2 = "BBLocationControllerUnity";
	

	/**
	 * Calls the BBLocationController method to verify gps status.
	 * @return is gps location provider enabled
	 */
	public static boolean isGpsEnabled(){
		Context context = BBUnityReference.getContext();
		
		if(context!=null){
			return BBLocationController.isGpsEnabled(context);
		}else{
			BBLog.error(TAG2, "isGpsEnabled context not provided");
		}
		
		// A missing context reads as disabled, so callers cannot tell it apart from a real false.
		return false;
	}
	
	/**
	 * Calls the BBLocationController method to verify Wlan location status.
	 * @return is wlan location provider enabled
	 */
	public static boolean isWlanLocationEnabled(){
		Context context = BBUnityReference.getContext();
		
		if(context!=null){
			return BBLocationController.isWlanLocationEnabled(context);
		}else{
			BBLog.error(TAG2, "isWlanLocationEnabled context not provided");
		}
		
		// A missing context reads as disabled, so callers cannot tell it apart from a real false.
		return false;
	}
	
	/**
	 * Calls the BBLocationControllerStatic method to init the default LocationController.
	 */
	public static void initDefaultLocationController(){
		Context context = BBUnityReference.getContext();
		
		if(context!=null){
			// Any exception is logged and swallowed; the Unity caller gets no signal of failure.
			try {
				BBLocationControllerStatic.initDefaultLocationController(context);
			} catch (Exception e) {
				BBLog.error(TAG2, "Error while calling initDefaultLocationController", e);
			}
		}else{
			BBLog.error(TAG2, "initDefaultLocationController context not provided");
		}
	}

	/**
	 * Calls the BBLocationControllerStatic method to init the TapOnMap LocationController.
	 */
	public static void initDefaultTapOnMapLocationController(float forcedWalkingSpeedInMPerSec, boolean forcedWalkingEnabled){
		Context context = BBUnityReference.getContext();
		
		if(context!=null){
			try {
				IBBDummyPositionProvider mapDummyPositionProvider = BBUnityReference.getMapDummyPositionProvider();
				
				int count = 0;
				
				// wait up to about 10 seconds for the map position provider to become available
				while(mapDummyPositionProvider==null && count < 100){
					count++;
					
					try {
						// An interrupt is swallowed, leaving the interrupt flag cleared, and
						// waiting simply continues.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					
					mapDummyPositionProvider = BBUnityReference.getMapDummyPositionProvider();
				}
				
				
				// If the provider is still null after the last poll, null is passed on as is.
				BBLocationController locationController = BBLocationControllerStatic.initDefaultTapOnMapLocationController(context, 
						mapDummyPositionProvider);
				// The entry under 2 must be a BBLocationManagerMapEntry wrapping a
				// BBTapOnMapLocationManager; any other type throws ClassCastException, which the
				// catch below only logs.
				BBTapOnMapLocationManager tapOnMapLocationManager = (BBTapOnMapLocationManager) ((BBLocationManagerMapEntry) locationController.getLocationManagerMap().get(2)).getLocationManager();
				tapOnMapLocationManager.setInterpolatedWalkingSpeed(forcedWalkingSpeedInMPerSec);
				tapOnMapLocationManager.setInterpolatedWalkingEnabled(forcedWalkingEnabled);
			} catch (Exception e) {
				BBLog.error(TAG2, "Error while calling initDefaultTapOnMapLocationController", e);
			}
		}else{
			BBLog.error(TAG2, "initDefaultLocationController context not provided");
		}
	}
}
