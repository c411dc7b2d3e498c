package com.zalvino.blockbox.bbsystem.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbsystem.BBSystem;

import java.util.Map;

/**
 * Gets information returned by the System to Unity3D.
 */
public class BBSystemUnity {
	protected final static String TAG = BBSystemUnity.class.getSimpleName();
	
	/**
	 * Get the full system state as a Map
	 * @see BBSystem.getFullSystemState 
	 */
	public static Map<String, String> getFullSystemState() {
		try {
			// On failure this returns null rather than an empty map, so callers must null-check.
			return BBSystem.getFullSystemState(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getFullSystemState ", ex);
		}
		return null;		
	}
	
	/**
	 * Get the full system state as a String
	 * @see BBSystem.getFullSystemStateString  
	 */
	public static String getFullSystemStateString() {
		try {
			// On failure this returns "", the same as a map with no entries.
			return BBSystem.getFullSystemStateString(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getFullSystemState ", ex);
		}
		return "";
	}
}
