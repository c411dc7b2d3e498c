/*
 * Sets up the static tap-on-map location manager from Unity. When a context is present, it polls
 * for the map dummy position provider, hands that provider to the static init, and applies the
 * forced walking speed and flag to the returned manager. Failures are logged and never thrown, so
 * the caller does not learn of them.
 */
package com.zalvino.blockbox.bblocation.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bblocation.BBTapOnMapLocationManager;
import com.zalvino.blockbox.bblocation.BBTapOnMapLocationManagerStatic;

/**
 * Convenience class to init the static TapOnMapLocationManager called by Unity.
 */
public class BBTapOnMapLocationManagerUnity extends BBTapOnMapLocationManagerStatic {
	protected static final String TAG2 = "BBTapOnMapLocationManagerUnity";

	/**
	 * Calls the BBTapOnMapLocationManagerStatic method to init the TapOnMapLocationManager.
	 */
	public static void initTapOnMapLocationController(float forcedWalkingSpeedInMPerSec, boolean forcedWalkingEnabled){
		// The context is only tested for presence; it is not passed on.
		if(BBUnityReference.getContext()!=null){
			try {
				IBBDummyPositionProvider mapDummyPositionProvider = BBUnityReference.getMapDummyPositionProvider();
				
				int count = 0;
				
				// wait up to about 10 seconds for the map position provider to become available
				while(mapDummyPositionProvider==null && count < 100){
					count++;
					
					try {
						// An interrupt is swallowed, so the loop still ends only after 100 tries
						// or once a provider appears.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					
					mapDummyPositionProvider = BBUnityReference.getMapDummyPositionProvider();
				}
				
				
				BBTapOnMapLocationManager tapOnMapLocationManager = BBTapOnMapLocationManagerStatic.initTapOnMapLocationManager(mapDummyPositionProvider);
				tapOnMapLocationManager.setInterpolatedWalkingSpeed(forcedWalkingSpeedInMPerSec);
				tapOnMapLocationManager.setInterpolatedWalkingEnabled(forcedWalkingEnabled);
			} catch (Exception e) {
				// Exceptions from the init or the setters stop here, and the Unity caller gets no
				// signal.
				BBLog.error(TAG2, "Error while calling initDefaultTapOnMapLocationController", e);
			}
		}else{
			BBLog.error(TAG2, "initDefaultLocationController context not provided");
		}
	}
}
