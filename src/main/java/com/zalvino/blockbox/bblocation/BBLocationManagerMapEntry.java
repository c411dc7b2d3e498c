package com.zalvino.blockbox.bblocation;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;

/**
 * {@link BBLocationManagerMapEntry}: holds the data of a map entry: a reference to
 * a {@link IBBLocationManager}, whether it is optional, its current
 * {@link BBLocationSourceStatus} and an optional dummy position provider.
 */

public class BBLocationManagerMapEntry {
    
    // TAG
    protected static final String TAG = BBLocationManagerMapEntry.class.getSimpleName();
    
    // IBBLocationManager: the reference to the location manager of this map entry
    protected IBBLocationManager mLocationManager;
    // boolean: flag that indicates if the corresponding manager is optional
    protected Boolean mOptional;
    // BBLocationSourceStatus: current status of the corresponding location source/manager
    protected BBLocationSourceStatus mCurrentStatus;
    
    // IBBDummyPositionProvider: instance of a dummy position provider
    protected IBBDummyPositionProvider mDummyPositionProvider;
    
    /**
     * Fields built via the no-argument factory stay null. Only mOptional gets a default, and only
     * lazily, in isOptional().
     */
    protected BBLocationManagerMapEntry(IBBLocationManager locationManager, Boolean isOptional, BBLocationSourceStatus currentStatus, IBBDummyPositionProvider dummyPositionProvider) {
        this.mLocationManager = locationManager;
        this.mOptional = isOptional;
        this.mCurrentStatus = currentStatus;
        this.mDummyPositionProvider = dummyPositionProvider;
    }
    
    public static BBLocationManagerMapEntry initLocationManagerMapEntry() {
        BBLog.debug(TAG, 10, "initLocationManagerMapEntry called");
        // All fields are null here. mLocationManager and mCurrentStatus must be set before
        // toString(), which dereferences both.
        return new BBLocationManagerMapEntry(null, null, null, null);
    }
    
    public static BBLocationManagerMapEntry initLocationManagerMapEntry(IBBLocationManager locationManager, boolean isOptional, BBLocationSourceStatus currentStatus, IBBDummyPositionProvider dummyPositionProvider) {
        BBLog.debug(TAG, 10, "initLocationManagerMapEntry called");
        return new BBLocationManagerMapEntry(locationManager, isOptional, currentStatus, dummyPositionProvider);
    }
    
    /*****   Getter and setters   *****/
    public IBBLocationManager getLocationManager() {
        return mLocationManager;
    }
    public void setLocationManager(IBBLocationManager locationManager) {
        this.mLocationManager = locationManager;
    }
    
    public boolean isOptional() {
        // A null flag is resolved to true on first read and stored back, so an entry whose flag
        // was never set counts as optional.
        if(mOptional == null) {
            mOptional = true; // default to true
        }
        return mOptional;
    }
    public void setOptional(boolean optional) {
        mOptional = optional;
    }
    
    public BBLocationSourceStatus getCurrentStatus() {
        return mCurrentStatus;
    }
    public void setCurrentStatus(BBLocationSourceStatus currentStatus) {
        this.mCurrentStatus = currentStatus;
    }
    
    public IBBDummyPositionProvider getDummyPositionProvider() {
        return mDummyPositionProvider;
    }
    public void setDummyPositionProvider(IBBDummyPositionProvider dummyPositionProvider) {
        this.mDummyPositionProvider = dummyPositionProvider;
    }
    
    @Override
    public String toString() {
        // Prints the raw mOptional, which shows null until isOptional() or setOptional() has run.
        return "Location manager " + mLocationManager.toString() + " (optional: " + mOptional + "): " + mCurrentStatus.toString();
    }
}
