/*
 * A static facade over one BBWLANLocationManager, for callers that work through class methods
 * instead of holding the object. initWLANLocationManager stores the shared instance in a volatile
 * field. Every other method first waits briefly for that field to be set, possibly by another
 * thread, then forwards the call; if no instance appears, it logs an error and returns null or a
 * sentinel. The array variants flatten results into primitive arrays, where -1 in the source slot
 * marks missing data. destroy tears the manager down and clears the field, so later calls wait and
 * fail until init runs again.
 */
package com.zalvino.blockbox.bblocation;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.log.BBLog;

public class BBWLANLocationManagerStatic {

	protected static final String TAG = BBWLANLocationManagerStatic.class.getSimpleName();

	/**
	 * Volatile so that a value set by initWLANLocationManager on one thread is seen by the polling
	 * loop in checkInstance on another.
	 */
	protected static volatile BBWLANLocationManager instance;

	// waits up to two seconds for the instance to be initialised
	private static void checkInstance() {
		int count = 0;

		// When an instance is already set, the loop is skipped. Without one, including every call
		// after destroy, each call pays the full 20 × 100 ms wait before giving up.
		while(instance == null && count < 20) {
			count++;

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// The wait ends and the interrupt stays set for the caller.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public static BBWLANLocationManager initWLANLocationManager(Context context) {
		BBLog.debug(TAG, 10, "initWLANLocationManager called");

		instance = BBWLANLocationManager.initWLANLocationManager(context);

		return instance;
	}

	public static BBLocation getCurrentLocation() {
		checkInstance();
		BBLocation location = null;

		if(instance != null)
			location = instance.getCurrentLocation();
		else
			BBLog.error(TAG, "instance is null");

		return location;
	}

	public static double[] getCurrentLocationArray() {
		checkInstance();
		BBLocation location = null;
		double[] ret;

		if(instance != null)
			location = instance.getCurrentLocation();
		else
			BBLog.error(TAG, "instance is null");

		if(location != null) {
			// Order: longitude, latitude, altitude, speed, horizontal accuracy, vertical accuracy,
			// timestamp, source, all stored as doubles.
			ret = new double[ ] { location.getPosition().getLongitude(), location.getPosition().getLatitude(), location.getAltitude(), location.getSpeed(), location.getHorizontalAccuracy(), location.getVerticalAccuracy(), location.getTimestamp(), location.getLocationSource() };
		} else {
			// Missing data gives seven zeros and -1 at index 7; callers should test that slot,
			// since 0,0 is also a real position.
			ret = new double[ ] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, -1 };
		}

		return ret;
	} 

	public static BBHeading getCurrentHeading() {
		checkInstance();
		BBHeading heading = null;

		if(instance != null)
			heading = instance.getCurrentHeading();
		else
			BBLog.error(TAG, "instance is null");

		return heading;
	}

	public static double[] getCurrentHeadingArray() {
		checkInstance();
		BBHeading heading = null;
		double[] ret;

		if(instance != null)
			heading = instance.getCurrentHeading();
		else
			BBLog.error(TAG, "instance is null");

		if(heading != null) {
			// Order: true heading, magnetic heading, magnetic heading accuracy, timestamp, source;
			// missing data gives -1 at index 4.
			ret = new double[ ] { heading.getTrueHeading(), heading.getMagneticHeading(), heading.getMagneticHeadingAccuracy(), heading.getTimestamp(), heading.getLocationSource() };
		} else {
			ret = new double[ ] { 0.0, 0.0, 0.0, 0.0, -1 };
		}

		return ret;
	}

	public static BBLocationSourceStatus getCurrentStatus() {
		checkInstance();
		BBLocationSourceStatus status = null;

		if(instance != null)
			status = instance.getCurrentStatus();
		else
			BBLog.error(TAG, "instance is null");

		return status;
	}

	public static int[] getCurrentStatusArray() {
		checkInstance();
		BBLocationSourceStatus status = null;
		int[] ret;

		if(instance != null)
			status = instance.getCurrentStatus();
		else
			BBLog.error(TAG, "instance is null");

		// Gives [status, source]; this manager reports status 0 or 1 and source 1, and [-1, -1]
		// means no instance appeared within the wait.
		if(status != null)
			ret = new int[ ] { status.getStatus(), status.getLocationSource() };
		else
			ret = new int[ ] { -1, -1 };

		return ret;
	}

	public static int getLocationSource() {
		checkInstance();
		// Stays -1 when no instance appeared within the wait.
		int ret = -1;

		if(instance != null)
			ret = instance.getLocationSource();
		else
			BBLog.error(TAG, "instance is null");

		return ret;
	}

	public static void addLocationListener(IBBLocationListener locationListener) {
		checkInstance();

		if(instance != null)
			instance.addLocationListener(locationListener);
		else
			BBLog.error(TAG, "instance is null");
	}

	public static void removeLocationListener(IBBLocationListener locationListener) {
		checkInstance();

		if(instance != null)
			instance.removeLocationListener(locationListener);
		else
			BBLog.error(TAG, "instance is null");
	}

	public static void startUpdatingLocation() {
		checkInstance();

		if (instance != null)
			instance.startUpdatingLocation();
		else
			BBLog.error (TAG, "instance is null");
	}

	public static void stopUpdatingLocation() {
		checkInstance();

		if(instance != null)
			instance.stopUpdatingLocation();
		else
			BBLog.error(TAG, "instance is null");
	}

	public static void startUpdatingHeading() {
		checkInstance();

		if(instance != null)
			instance.startUpdatingHeading();
		else
			BBLog.error(TAG, "instance is null");
	}

	public static void stopUpdatingHeading() {
		checkInstance();

		if(instance != null)
			instance.stopUpdatingHeading();
		else
			BBLog.error(TAG, "instance is null");
	}

	public static void destroy() {
		checkInstance();

		if(instance != null)
			instance.destroy();
		else
			BBLog.error(TAG, "instance is null");

		// instance.destroy has already cleared the manager's own singleton; this field is cleared
		// even when no instance was found.
		instance = null;
	}

	@Override
	public String toString() {
		return "WLAN Location Manager";
	}

}
