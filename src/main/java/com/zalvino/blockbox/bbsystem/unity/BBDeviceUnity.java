package com.zalvino.blockbox.bbsystem.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbsystem.BBDevice;

/**
 * Gets device information returned by the Device to Unity3D.
 */
public class BBDeviceUnity {
	protected final static String TAG = BBDeviceUnity.class.getSimpleName();
	
	/**
	 * Get the type of Android device
	 * @see BBDevice.getModel
	 */
	public static String getModel() {
		try {
			// Every getter in this class catches any Exception, logs it under TAG and returns a
			// fixed fallback instead of throwing into Unity.
			return BBDevice.getModel();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getModel ", ex);
		}
		return "";
	}

	/**
	 * Get the version of the OS installed on the Android device
	 * @see BBDevice.getOSVersion
	 */
	public static String getOSVersion() {
		try {
			return BBDevice.getOSVersion();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getOSVersion ", ex);
		}
		return "";
	}
	
	/**
	 * Get the default locale of the Android device
	 * @see BBDevice.getDefaultLocale
	 */
	public static String getDefaultLocale() {
		try {
			return BBDevice.getDefaultLocale();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getDefaultLocale ", ex);
		}
		return "";
	}
	
	/**
	 * Get the width of the screen
	 * @see BBDevice.getScreenWidth
	 */
	public static int getScreenWidth() {
		try {
			// -1 is the failure value, since a real screen width cannot be negative.
			return BBDevice.getScreenWidth(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getScreenWidth ", ex);
		}
		return -1;
	}
	
	/**
	 * Get the height of the screen
	 * @see BBDevice.getScreenHeight
	 */
	public static int getScreenHeight() {
		try {
			return BBDevice.getScreenHeight(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getScreenHeight ", ex);
		}
		return -1;
	}
	
	/**
	 * Get the size of the screen
	 * @see BBDevice.getScreenSize
	 */
	public static String getScreenSize() {
		try {
			// On failure this returns "", not a size string.
			return BBDevice.getScreenSize(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getScreenSize ", ex);
		}
		return "";
	}
	
	/**
	 * Get the density of the screen
	 * @see BBDevice.getScreenDensity
	 */
	public static float getScreenDensity() {
		try {
			// On failure this returns 1f rather than 0, so callers that scale by density stay at
			// the original size instead of collapsing to zero.
			return BBDevice.getScreenDensity(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getScreenDensity ", ex);
		}
		return 1f;
	}
	
	/**
	 * Get availability of cameras  
	 * @see BBDevice.hasCamera
	 */
	public static boolean hasCamera() {
		try {
			// On failure this returns false, which looks the same as a device without a camera.
			return BBDevice.hasCamera(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling hasCamera ", ex);
		}
		return false;
	}
	
	/**
	 * Get number of cameras available on the device
	 * @see BBDevice.getNumberOfCameras
	 */
	public static int getNumberOfCameras() {
		try {
			// On failure this returns 0, so a failed read reads as "no cameras".
			return BBDevice.getNumberOfCameras();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getNumberOfCameras ", ex);
		}
		return 0;
	}

	/**
	 * Get if the device has back camera
	 * @see BBDevice.hasBackFacingCamera
	 */
	public static boolean hasBackFacingCamera() {
		try {
			return BBDevice.hasBackFacingCamera();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling hasBackFacingCamera ", ex);
		}
		return false;
	}
	
	/**
	 * Get if the device has front camera
	 * @see BBDevice.hasFrontFacingCamera
	 */
	public static boolean hasFrontFacingCamera() {
		try {
			return BBDevice.hasFrontFacingCamera();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling hasFrontFacingCamera ", ex);
		}
		return false;
	}

	/**
	 * Get unique device identifier
	 * @see BBDevice.getDeviceUUID
	 */
	public static String getDeviceUUID() {
		try {
			// On failure this returns "", so callers keying data by this identifier must not
			// accept an empty value.
			return BBDevice.getDeviceUUID(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getDeviceUUID ", ex);
		}
		return "";
	}
	
	/**
	 * Get the audio volume
	 * @see BBDevice.getAudioVolume
	 */
	public static float getAudioVolume() {
		try {
			// On failure this returns 0, the same as a muted volume.
			return BBDevice.getAudioVolume(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getAudioVolume ", ex);
		}
		return 0;
	}	
}
