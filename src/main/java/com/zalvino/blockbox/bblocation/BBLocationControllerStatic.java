/*
 * Static facade over one shared BBLocationController held in a volatile static field. The three
 * init methods build a controller through BBLocationController's matching factory method, store it
 * and return it. Every other method first calls checkInstance, which waits up to about two seconds
 * for the field to become non-null, then either delegates to the controller or logs an error and
 * returns null, false or a fallback array. The array variants flatten location, heading and status
 * into primitive arrays whose last element is the location source, or -1 when no data exists.
 * destroy tears the controller down and clears the field, so another init call is needed before
 * further use.
 */
package com.zalvino.blockbox.bblocation;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;
import com.zalvino.blockbox.bblocation.exception.BBMissingDummyPositionProviderException;
import com.zalvino.blockbox.bblocation.exception.BBUnknowLocationSourceException;

import java.util.HashMap;
import java.util.List;

/**
 * {@link BBLocationControllerStatic}: static wrapper for {@link BBLocationController}. The app can
 * access a static location controller and call the functions available in this class and in
 * {@link BBLocationController} without having to deal with its instantiation and destruction.
 */

public class BBLocationControllerStatic {
    
    protected static final String TAG = BBLocationControllerStatic.class.getSimpleName();
    
    // references to the dedicated location controller
    protected static volatile BBLocationController instance;
    
    // private utils
    private static void checkInstance() {
        // Counts 100 ms sleeps, so the loop waits at most 20 * 100 ms = 2 s before giving up.
        int instanceWaiting = 0;
        // instance "suspend/wait" mechanism
        while(instance == null) {
            // wait up to 2 seconds for the instance, then give up
            if(instanceWaiting < 20) { // 20 * 100 ms
                try {
                    // An interrupt ends the wait and stays set for the caller.
                    Thread.sleep(100);
                } catch (InterruptedException exInterrupted) {
                    // Restoring the interrupt flag lets the caller still see the interrupt after
                    // the early exit.
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                // Timed out with the field still null; callers handle that case by checking
                // instance again.
                break;
            }
            // Only reached after a completed sleep, so an early break does not count as a wait
            // step.
            instanceWaiting++;
        }
    }
    
    /*      Start/Init location controller methods       */
    public static BBLocationController initLocationController(List<BBLocationSourceSpec> locationSourcesSpecsList, Context context) throws BBUnknowLocationSourceException, BBMissingDummyPositionProviderException {
        
        BBLog.debug(TAG, 10, "initLocationController called");
        
        // Writing the volatile field makes the new controller visible to threads polling in
        // checkInstance on other threads.
        instance = BBLocationController.initLocationController(locationSourcesSpecsList, context);
        
        return instance;
    }
    
    public static BBLocationController initDefaultLocationController(Context context) {
        
        BBLog.debug(TAG, 10, "initDefaultLocationController called");
        
        instance = BBLocationController.initDefaultLocationController(context);
        
        return instance;
    }
    
    public static BBLocationController initDefaultTapOnMapLocationController(Context context, IBBDummyPositionProvider tapOnMapDummyPositionProvider) {
        
        BBLog.debug(TAG, 10, "initDefaultTapOnMapLocationController called");
        
        instance = BBLocationController.initDefaultTapOnMapLocationController(context, tapOnMapDummyPositionProvider);
        
        return instance;
    }
    
    /*****   Get position information   *****/
    public static BBLocation getCurrentLocation() {
        
        // Blocks the calling thread for up to about two seconds when no controller has been
        // initialised yet.
        checkInstance();
        
        if(instance != null) {
            return instance.getCurrentLocation();
        } else {
            BBLog.error(TAG, "instance is null");
        }
        // Null means either no controller appeared within the wait or the controller itself
        // returned null.
        return null;
    }
    
    public static double[] getCurrentLocationArray() {
        
        checkInstance();
        
        BBLocation currentLocation = null;
        
        if(instance != null) {
            currentLocation = instance.getCurrentLocation();
        } else {
            BBLog.error(TAG, "instance is null");
        }
        
        // Fixed layout of 8 values: longitude, latitude, altitude, speed, horizontal accuracy,
        // vertical accuracy, timestamp, location source; every field is widened to double.
        double currentLocationArray[] = null;
        // When no location is available the result is {0,0,0,0,0,0,0,-1}, so callers must test the
        // last element for -1 rather than the array for null.
        if(currentLocation != null) {
            currentLocationArray = new double[8];
            // Longitude comes before latitude, for example a position at latitude 45.1, longitude
            // 7.6 gives [7.6, 45.1, ...].
            currentLocationArray[0] = currentLocation.getPosition().getLongitude();
            currentLocationArray[1] = currentLocation.getPosition().getLatitude();
            currentLocationArray[2] = currentLocation.getAltitude();
            currentLocationArray[3] = currentLocation.getSpeed();
            currentLocationArray[4] = currentLocation.getHorizontalAccuracy();
            currentLocationArray[5] = currentLocation.getVerticalAccuracy();
            // A long timestamp stored in a double keeps exact values only up to 2^53.
            currentLocationArray[6] = currentLocation.getTimestamp();
            currentLocationArray[7] = currentLocation.getLocationSource();
        } else {
            // dummy array (source: -1)
            currentLocationArray = new double[]{0, 0, 0, 0, 0, 0, 0, -1};
        }
        
        return currentLocationArray;
    }
    
    public static BBHeading getCurrentHeading() {
        
        checkInstance();
        
        if(instance != null) {
            return instance.getCurrentHeading();
        } else {
            BBLog.error(TAG, "instance is null");
        }
        return null;
    }
    
    /**
     * The trailing [] after the parameter list is legal Java syntax for a method returning
     * double[].
     */
    public static double getCurrentHeadingArray()[] {
        
        checkInstance();
        
        BBHeading currentHeading = null;
        
        if(instance != null) {
            currentHeading = instance.getCurrentHeading();
        } else {
            BBLog.error(TAG, "instance is null");
        }
        
        double currentHeadingArray[] = null;
        if(currentHeading != null) {
            // Fixed layout of 5 values: true heading, magnetic heading, magnetic heading accuracy,
            // timestamp, location source; when no heading exists the fallback is {0,0,0,0,-1}.
            currentHeadingArray = new double[5];
            currentHeadingArray[0] = currentHeading.getTrueHeading();
            currentHeadingArray[1] = currentHeading.getMagneticHeading();
            currentHeadingArray[2] = currentHeading.getMagneticHeadingAccuracy();
            currentHeadingArray[3] = currentHeading.getTimestamp();
            currentHeadingArray[4] = currentHeading.getLocationSource();
        } else {
            // dummy array (source: -1)
            currentHeadingArray = new double[]{0, 0, 0, 0, -1};
        }
        
        return currentHeadingArray;
    }
    
    public static BBLocationSourceStatus getCurrentStatus() {
    
        checkInstance();
        
        if(instance != null) {
            return instance.getCurrentStatus();
        } else {
            BBLog.error(TAG, "instance is null");
        }
        return null;
    }
    
    /**
     * Returns int[] through the same trailing-bracket syntax as getCurrentHeadingArray.
     */
    public static int getCurrentStatusArray()[] {
    
        checkInstance();
    
        BBLocationSourceStatus currentStatus = null;
    
        if(instance != null) {
            currentStatus = instance.getCurrentStatus();
        } else {
            BBLog.error(TAG, "instance is null");
        }
    
        int currentStatusArray[] = null;
        if(currentStatus != null) {
            // Layout is [status, location source]; the fallback {-1,-1} matches the Unknown status
            // and unset source that BBLocationSourceStatus reports for null fields.
            currentStatusArray = new int[2];
            currentStatusArray[0] = currentStatus.getStatus();
            currentStatusArray[1] = currentStatus.getLocationSource();
        } else {
            // dummy array (source: -1)
            currentStatusArray = new int[]{-1, -1};
        }
        
        return currentStatusArray;
    }
    
    public static HashMap<Integer, BBLocationManagerMapEntry> getLocationManagerMap() {
        
        checkInstance();
        
        if(instance != null) {
            // Exposes the controller's map keyed by Integer, which is the form
            // getLocationSourceStatus entries refer to by location source.
            return instance.getLocationManagerMap();
        } else {
            BBLog.error(TAG, "instance is null");
        }
        return null;
    }
    
    /*****   Location Controller updates     *****/
    public static boolean isLocationUpdatesStarted() {
        
        checkInstance();
        
        if(instance != null) {
            return instance.isLocationUpdatesStarted();
        } else {
            BBLog.error(TAG, "instance is null");
        }
        // With no controller, updates are reported as not started rather than raising an error.
        return false;
    }
    
    public static boolean isHeadingUpdatesStarted() {
    
        checkInstance();
    
        if(instance != null) {
            return instance.isHeadingUpdatesStarted();
        } else {
            BBLog.error(TAG, "instance is null");
        }
        return false;
    }
    
    public static void addLocationListener(IBBLocationListener bbLocationListener) {
        
        checkInstance();
        
        if(instance != null) {
            // Listener registration is silently skipped, apart from the log entry, when no
            // controller appears within the wait.
            instance.addLocationListener(bbLocationListener);
        } else {
            BBLog.error(TAG, "instance is null");
        }
    }
    
    public static void removeLocationListener(IBBLocationListener bbLocationListener) {
    
        checkInstance();
    
        if(instance != null) {
            instance.removeLocationListener(bbLocationListener);
        } else {
            BBLog.error(TAG, "instance is null");
        }
    }
    
    /*****    Location management     *****/
    public static void startUpdatingLocation() {
        
        checkInstance();
        
        if(instance != null) {
            // Each start/stop call is forwarded as is; any ordering rules between start and stop
            // are enforced by the controller, not here.
            instance.startUpdatingLocation();
        } else {
            BBLog.error(TAG, "instance is null");
        }
    }
    
    public static void stopUpdatingLocation() {
        
        checkInstance();
        
        if(instance != null) {
            instance.stopUpdatingLocation();
        } else {
            BBLog.error(TAG, "instance is null");
        }
    }
    
    public static void startUpdatingHeading() {
        
        checkInstance();
        
        if(instance != null) {
            instance.startUpdatingHeading();
        } else {
            BBLog.error(TAG, "instance is null");
        }
    }
    
    public static void stopUpdatingHeading() {
        
        checkInstance();
        
        if(instance != null) {
            instance.stopUpdatingHeading();
        } else {
            BBLog.error(TAG, "instance is null");
        }
    }
    
    /*****   Destroy location controller   *****/
    public static void destroy() {
        
        // Even destroy waits up to two seconds when no controller exists, before logging the
        // error.
        checkInstance();
        
        if(instance != null) {
            instance.destroy();
        } else {
            BBLog.error(TAG, "instance is null");
        }
        
        // Cleared in both branches; afterwards each accessor again waits about two seconds and
        // then fails until an init method is called.
        instance = null;
    }
    
}
