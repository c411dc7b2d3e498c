/*
 * Static front for the tap-on-map manager singleton, for callers that hold no reference to it.
 * initTapOnMapLocationManager stores the manager in a volatile field; every other method first
 * waits in checkInstance for that field, then delegates to the manager, or logs an error and
 * returns a fallback such as null, false, 0, -1 or a fixed array. The array variants flatten
 * positions, locations, headings and statuses into plain numbers. destroy tears the manager down
 * and clears the field, after which calls wait again until the next init.
 */
package com.zalvino.blockbox.bblocation;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.BBPosition;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;
import com.zalvino.blockbox.bblocation.exception.BBMissingDummyPositionProviderException;

/**
 * Utility Static class used to perform operations on the location manager if it was initialized and started previously
 *
 */
public class BBTapOnMapLocationManagerStatic {

	protected final static String TAG = BBTapOnMapLocationManagerStatic.class.getSimpleName();
	
	/**
	 * Volatile so a thread waiting in checkInstance sees an init done on another thread. It is
	 * kept apart from the manager's own mInstance, though both refer to the same object after
	 * init.
	 */
	protected static volatile BBTapOnMapLocationManager instance;
	
	// Waits up to 20 steps of 100 ms for the instance to be initialized
	private static void checkInstance () {
		// Returns at once when the field is set. Otherwise each call can block about 2 s before
		// falling back, so calls made before init are slow as well as empty.
		int counter = 0;
	    while (instance == null && counter < 20) { 
	       counter++;
	       try {
	           // An interrupt ends the wait and stays set for the caller.
	           Thread.sleep(100L);
	       } catch(InterruptedException ignore) {
	           Thread.currentThread().interrupt();
	           return;
	       }
	    }
	}
	
	/**
	 * The manager returns its existing singleton on later calls, so the provider argument only
	 * counts the first time. If the manager throws, the field keeps its previous value.
	 */
	public static BBTapOnMapLocationManager initTapOnMapLocationManager(IBBDummyPositionProvider dummyPositionProvider) throws BBMissingDummyPositionProviderException {
    	BBLog.debug(TAG, 10, "initTapOnMapLocationManager called");
    	BBLog.debug(TAG, 10, "initGPSLocationManager called");

    	instance = BBTapOnMapLocationManager.initTapOnMapLocationManager(dummyPositionProvider);
    	
        return instance;    	
    } 
	
	public static IBBDummyPositionProvider getDummyPositionProvider() {
		checkInstance();
		if(instance != null) {
			return instance.getDummyPositionProvider();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return null;
	}

	public static void setDummyPositionProvider(final IBBDummyPositionProvider dummyPositionProvider) throws BBMissingDummyPositionProviderException {
		checkInstance();
		if(instance != null) {
			instance.setDummyPositionProvider(dummyPositionProvider);
		} else{
			BBLog.error(TAG, "instance is null");
		}
	}
	
	/**
	 * False here also covers a missing manager, so callers cannot tell the two cases apart.
	 */
	public static boolean isInterpolatedWalkingEnabled() {
		checkInstance();
		if(instance != null) {
			return instance.isInterpolatedWalkingEnabled();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return false;
	}
	
	public static void setInterpolatedWalkingEnabled(boolean тnterpolatedWalkingEnabled) {
		checkInstance();
		if(instance != null) {
			instance.setInterpolatedWalkingEnabled(тnterpolatedWalkingEnabled);
		}else{
			BBLog.error(TAG, "instance is null");
		}	
	}
	
	/**
	 * 0 means no manager; a live manager defaults to 2.7777777 m/s.
	 */
	public static float getInterpolatedWalkingSpeed() {
		checkInstance();
		if(instance != null) {
			return instance.getInterpolatedWalkingSpeed();
		} else{
			BBLog.error(TAG, "instance is null");
		}

		return 0;
	}
	
	public static void setInterpolatedWalkingSpeed(float nterpolatedWalkingSpeed) {
		checkInstance();
		if(instance != null) {
			instance.setInterpolatedWalkingSpeed(nterpolatedWalkingSpeed);
		}else{
			BBLog.error(TAG, "instance is null");
		}	
	}
	
	public static BBPosition getNextInterpolatedWalkingPosition() {
		checkInstance();
		if(instance != null) {
			return instance.getNextInterpolatedWalkingPosition();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return null;
	}
	
	/**
	 * Order is longitude then latitude; with no manager or no target yet it returns {0.0, 0.0}.
	 */
	public static double[] getNextInterpolatedWalkingPositionArray() {
		checkInstance();
		BBPosition position = null;
		if(instance != null) {
			position = instance.getNextInterpolatedWalkingPosition();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return (position != null) ? new double[] {position.getLongitude(), position.getLatitude()} : new double[] {0.0, 0.0};
	}
	
	public static BBLocation getCurrentLocation() {
		checkInstance();
		if(instance != null) {
			return instance.getCurrentLocation();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return null;
	}
	
	/**
	 * Eight slots: longitude, latitude, altitude, speed, horizontal accuracy, vertical accuracy,
	 * timestamp, source. The fallback is zeros with -1 in the source slot.
	 */
	public static double[] getCurrentLocationArray() {
		checkInstance();
		BBLocation location = null;
		if(instance != null) {
			location = instance.getCurrentLocation();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return (location != null) ? new double[] {location.getPosition().getLongitude(),
							                      location.getPosition().getLatitude(),
							                      location.getAltitude(),
							                      location.getSpeed(),
							                      location.getHorizontalAccuracy(),
							                      location.getVerticalAccuracy(),
							                      location.getTimestamp(),
								                  location.getLocationSource()} : new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, -1};
	}
	
	public static BBHeading getCurrentHeading() {
		checkInstance();
		if(instance != null) {
			return instance.getCurrentHeading();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return null;
	}
	
	/**
	 * Five slots: true heading, magnetic heading, magnetic heading accuracy, timestamp, source;
	 * the fallback is zeros with -1 as source.
	 */
	public static double[] getCurrentHeadingArray() {
		checkInstance();
		BBHeading heading = null;
		if(instance != null) {
			heading = instance.getCurrentHeading();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return (heading != null) ? new double[] {heading.getTrueHeading(),
								                 heading.getMagneticHeading(),
								                 heading.getMagneticHeadingAccuracy(),
								                 heading.getTimestamp(),
						                         heading.getLocationSource()} : new double[] {0.0, 0.0, 0.0, 0.0, -1};
	}

	public static BBLocationSourceStatus getCurrentStatus() {
		checkInstance();
		if(instance != null) {
			return instance.getCurrentStatus();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return null;
	}
	
	/**
	 * Two slots, status then source; {-1, -1} when nothing is available.
	 */
	public static int[] getCurrentStatusArray() {
		checkInstance();
		BBLocationSourceStatus status = null;
		if(instance != null) {
			status = instance.getCurrentStatus();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return (status != null) ? new int[] {status.getStatus(),
							                 status.getLocationSource()} : new int[] {-1, -1};
	}
	
	public static boolean isHeadingUpdatesStarted() {
		checkInstance();
		if(instance != null) {
			return instance.isHeadingUpdatesStarted();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return false;
	}
	
	/**
	 * Sets the flag directly, the same effect as startUpdatingHeading or stopUpdatingHeading but
	 * without their log lines.
	 */
	public static void setHeadingUpdatesStarted(boolean headingUpdatesStarted) {
		checkInstance();
		if(instance != null) {
			instance.setHeadingUpdatesStarted(headingUpdatesStarted);
		} else{
			BBLog.error(TAG, "instance is null");
		}
	}		
	
	/**
	 * @see com.zalvino.blockbox.bblocation.IBBLocationManager#getLocationSource()
	 * 
	 */
	public static int getLocationSource() {
		// -1 marks a missing manager; a live manager always answers 2.
		checkInstance();
		if(instance != null) {
			return instance.getLocationSource();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		return -1;		
	}
	
	/**
	 * A listener passed before any init is dropped after the wait, with only an error logged.
	 */
	public static void addLocationListener(IBBLocationListener locationListener) {
		checkInstance();
		if(instance != null) {
			instance.addLocationListener(locationListener);
		} else{
			BBLog.error(TAG, "instance is null");
		}
	}
	
	public static void removeLocationListener(IBBLocationListener locationListener) {
		checkInstance();
		if(instance != null) {
			instance.removeLocationListener(locationListener);
		} else{
			BBLog.error(TAG, "instance is null");
		}
	}
	
	public static void startUpdatingLocation() {
		checkInstance();
		if(instance != null) {
			instance.startUpdatingLocation();
		} else{
			BBLog.error(TAG, "instance is null");
		}
	}
	
	public static void stopUpdatingLocation() {
		checkInstance();
		if(instance != null) {
			instance.stopUpdatingLocation();
		}else{
			BBLog.error(TAG, "instance is null");
		}		
	}
	
	public static void startUpdatingHeading() {
		checkInstance();
		if(instance != null) {
			instance.startUpdatingHeading();
		} else{
			BBLog.error(TAG, "instance is null");
		}			
	}
	
	public static void stopUpdatingHeading() {
		checkInstance();
		if(instance != null) {
			instance.stopUpdatingHeading();
		} else{
			BBLog.error(TAG, "instance is null");
		}
	}
	
	/**
	 * The field is cleared even when the wait timed out; the manager's destroy also clears its own
	 * singleton, so the next init starts fresh.
	 */
	public static void destroy() {
		checkInstance();
		if(instance != null) {
			instance.destroy();
		} else{
			BBLog.error(TAG, "instance is null");
		}
		
		instance = null;
	}
	
	/**
	 * Returning String representation of the class
	 * 
	 * 
	 */
	@Override 
	public String toString() {
		return "Tap On Map Location Manager";
	}
	
}
