package com.zalvino.blockbox.bbsystem.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbsystem.BBApp;

/**
 * Gets information returned by the Application to Unity3D.
 */
public class BBAppUnity {
	protected final static String TAG = BBAppUnity.class.getSimpleName();
	
	/**
	 * Get application version
	 * @see BBApp.getVersion
	 */
	public static String getVersion() {
		// Any exception is only logged. The caller then gets "" instead, so an empty version
		// cannot be told apart from a failed call.
		try {
			return BBApp.getVersion(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getVersion ", ex);
		}
		return "";
	}
	
	/**
	 * Get application orientation
	 * @see BBApp.getOrientation
	 */
	public static String getOrientation() {
		// On failure this logs and returns "", the same fallback as the other string getters here.
		try {
			return BBApp.getOrientation(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getOrientation ", ex);
		}
		return "";
	}
	
	/**
	 * Get application locale
	 * @see BBApp.getLocale
	 */
	public static String getLocale() {
		// On failure this logs and returns "". A caller that needs to detect errors has to treat
		// "" as unknown.
		try {
			return BBApp.getLocale(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getLocale ", ex);
		}
		return "";
	}
}
