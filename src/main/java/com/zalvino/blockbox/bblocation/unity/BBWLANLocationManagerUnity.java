package com.zalvino.blockbox.bblocation.unity;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bblocation.BBWLANLocationManagerStatic;

/**
 * Convenience class used to init the static WLANLocationManager called by Unity.
 */
public class BBWLANLocationManagerUnity extends BBWLANLocationManagerStatic{
	protected static final String TAG2 = "BBWLANLocationManagerUnity";
	
	/**
	 * Calls the BBWLANLocationManagerStatic method to init the WLANLocationManager.
	 */
	public static void initWLANLocationManager(){
		Context context = BBUnityReference.getContext();
		
		// Without a Unity context nothing is initialised and only an error is logged.
		if(context!=null){
			try {
				// Exceptions are logged and swallowed; the caller gets no signal of failure.
				BBWLANLocationManagerStatic.initWLANLocationManager(context);
			} catch (Exception e) {
				BBLog.error(TAG2, "Error while calling initDefaultLocationController", e);
			}
		}else{
			BBLog.error(TAG2, "initDefaultLocationController context not provided");
		}
	}
}
