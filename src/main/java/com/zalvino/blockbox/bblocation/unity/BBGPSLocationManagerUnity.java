package com.zalvino.blockbox.bblocation.unity;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bblocation.BBGPSLocationManagerStatic;

/**
 * Convenience class used to init the static GPSManager called by Unity.
 */
public class BBGPSLocationManagerUnity extends BBGPSLocationManagerStatic{
	protected static final String TAG2 = "BBGPSLocationManagerUnity";
	
	/**
	 * Calls the BBGPSLocationManagerStatic method to init the GPS.
	 */
	public static void initGPSLocationManager(){
		// Unity must have set the context first; without it nothing is initialised and only an
		// error is logged.
		Context context = BBUnityReference.getContext();
		
		if(context!=null){
			// Any exception is logged and swallowed, so the Unity caller never learns that init
			// failed.
			try {
				BBGPSLocationManagerStatic.initGPSLocationManager(context);
			} catch (Exception e) {
				BBLog.error(TAG2, "Error while calling initDefaultLocationController", e);
			}
		}else{
			BBLog.error(TAG2, "initDefaultLocationController context not provided");
		}
	}
}
