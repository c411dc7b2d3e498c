package com.zalvino.blockbox.bblocation;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.log.BBLog;

/**
 * Static facade over the shared manager for callers without a reference. Every call first waits
 * briefly for initGPSLocationManager to have run.
 */
public class BBGPSLocationManagerStatic {

	protected static final String TAG = BBGPSLocationManagerStatic.class.getSimpleName();
	
	protected static volatile BBGPSLocationManager instance;
	
	/**
	 * It polls 20 times at 100 ms, about 2 s in all; an interrupt ends the wait and stays set. It
	 * returns either way, so callers must still check for null.
	 */
	private static void checkInstance() { 
		// waits up to two seconds for the instance to be initialized
		int i = 0;
		while (instance == null && i < 20) { 
			i++;
    		try {
    			Thread.sleep(100);
    		} catch(InterruptedException e) {
    			Thread.currentThread().interrupt();
    			return;
    		}
		}
	}
	
	/**
	 * initGPSLocationManager
	 * 
	 * Inits and assigns locationManager
	 */
	public static BBGPSLocationManager initGPSLocationManager(Context context) { 
		// Returns the same object as BBGPSLocationManager's own singleton.
		instance = BBGPSLocationManager.initGPSLocationManager(context);
		return instance;
	}
	
	/**
	 * getCurrentLocation
	 * 
	 * Get Current Location, or null if there is no instance
	 */
	public static BBLocation getCurrentLocation() { 
		checkInstance();
		if (instance != null) {
			return instance.getCurrentLocation();
		}
		BBLog.error(TAG, "instance is null");
		return null;
	}
	
	public static double[] getCurrentLocationArray() {
		BBLocation location = null;
		checkInstance();
		if (instance != null) { 
			location = instance.getCurrentLocation();
		} else { 
			BBLog.error(TAG, "instance is null");
		}
		// Layout: longitude, latitude, altitude, speed, horizontal accuracy, vertical accuracy,
		// timestamp in ms as a double, source. With no fix or no instance all slots are 0.0 and
		// the source is -1.0.
		return (location != null) ? new double[] { location.getPosition().getLongitude(), location.getPosition().getLatitude(), location.getAltitude(), location.getSpeed(), location.getHorizontalAccuracy(), location.getVerticalAccuracy(), location.getTimestamp(), location.getLocationSource() } : new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, -1.0 };
	}
	
	/**
	 * getCurrentHeading
	 * 
	 * Get Current Heading, or null if there is no instance
	 */
	public static BBHeading getCurrentHeading() { 
		checkInstance();
		if (instance != null) {
			return instance.getCurrentHeading();
		}
		BBLog.error(TAG, "instance is null");
		return null;
	}
	
	public static double[] getCurrentHeadingArray() {
		BBHeading heading = null;
		checkInstance();
		if (instance != null) {
			heading = instance.getCurrentHeading();
		} else { 
			BBLog.error(TAG, "instance is null");
		}
		// Layout: true heading, magnetic heading, accuracy, timestamp, source. With no heading the
		// source slot is -1.0.
		return (heading != null) ? new double[] { heading.getTrueHeading(), heading.getMagneticHeading(), heading.getMagneticHeadingAccuracy(), heading.getTimestamp(), heading.getLocationSource() } : new double[] {  0.0, 0.0, 0.0, 0.0, -1.0 };
	}
	
	/**
	 * getCurrentStatus
	 * 
	 * Get Current Status of the location source, or null if there is no instance
	 */
	public static BBLocationSourceStatus getCurrentStatus() { 
		checkInstance();
		if (instance != null) {
			return instance.getCurrentStatus();
		}
		BBLog.error(TAG, "instance is null");
		return null;
	}
	
	public static int[] getCurrentStatusArray() { 
		BBLocationSourceStatus status = null;
		checkInstance();
		if (instance != null) {
			status = instance.getCurrentStatus();
		} else { 
			BBLog.error(TAG, "instance is null");
		}
		// {status, source}; {-1, -1} means no instance or no status.
		return (status != null) ? new int[] { status.getStatus(), status.getLocationSource() } : new int[] { -1, -1 };
	}
	
	public static int getLocationSource() { 
		checkInstance();
		if (instance != null) {
			return instance.getLocationSource();
		}
		BBLog.error(TAG, "instance is null");
		return -1;
	}
	
	/**
	 * addLocationListener
	 * 
	 * Adds a location listener
	 */
	public static void addLocationListener(IBBLocationListener li) {
		checkInstance();
		if (instance != null) {
			instance.addLocationListener(li);
		} else {
			BBLog.error(TAG, "instance is null");
		}
	}
	
	/**
	 * removeLocationListener
	 * 
	 * Removes a location listener
	 */
	public static void removeLocationListener(IBBLocationListener li) {
		checkInstance();
		if (instance != null) {
			instance.removeLocationListener(li);
		} else {
			BBLog.error(TAG, "instance is null");
		}
	}
	
	/**
	 * startUpdatingLocation
	 * 
	 * Starts updating location
	 */
	public static void startUpdatingLocation() {
		checkInstance();
		if (instance != null) {
			instance.startUpdatingLocation(); 
		} else {
			BBLog.error(TAG, "instance is null");
		}
	}
	
	/**
	 * stopUpdatingLocation
	 * 
	 * Stops updating location
	 */
	public static void stopUpdatingLocation() {
		checkInstance();
		if (instance != null) {
			instance.stopUpdatingLocation();
		} else {
			BBLog.error(TAG, "instance is null");
		}
	}
	
	/**
	 * startUpdatingHeading
	 * 
	 * Starts updating heading
	 */
	public static void startUpdatingHeading() {
		checkInstance();
		if (instance != null) {
			instance.startUpdatingHeading();
		} else {
			BBLog.error(TAG, "instance is null");
		}
	}
	
	/**
	 * stopUpdatingHeading
	 * 
	 * Stops updating heading
	 */
	public static void stopUpdatingHeading() {
		checkInstance();
		if (instance != null) {
			instance.stopUpdatingHeading();
		} else {
			BBLog.error(TAG, "instance is null");
		}
	}
	
	public static void destroy() { 
		checkInstance();
		if (instance != null) {
			instance.destroy();
		} else { 
			BBLog.error(TAG, "instance is null");
		}
		// Cleared even when no instance was found, so later calls wait again in checkInstance.
		instance = null;
	}
	
	@Override
	public String toString() { 
		return "GPS Location Manager";
	}
	
}
