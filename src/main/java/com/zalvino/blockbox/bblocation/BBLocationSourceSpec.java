package com.zalvino.blockbox.bblocation;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;

/**
 * {@link BBLocationSourceSpec}: identifies a particular location source to load, whether it is
 * optional, and an optional {@link IBBDummyPositionProvider} associated with it.
 */

public class BBLocationSourceSpec {
    
    protected static final String TAG = BBLocationSourceSpec.class.getSimpleName();
    
    // Integer: defines the location source to load (-1 when not set)
    protected Integer mLocationSource;
    
    // isOptional: flag that defines if this location source is optional (defaults to true)
    protected Boolean mOptional;
    
    // IBBDummyPositionProvider: a reference to a dummy position provider
    protected IBBDummyPositionProvider mDummyPositionProvider;
    
    /**
     * Boxed fields let "not set" be kept as null. The getters replace null with -1 for the source
     * and with true for optional.
     */
    protected BBLocationSourceSpec(Integer locationSource, Boolean isOptional, IBBDummyPositionProvider dummyPositionProvider) {
        this.mLocationSource = locationSource;
        this.mOptional = isOptional;
        this.mDummyPositionProvider = dummyPositionProvider;
    }
    
    public static BBLocationSourceSpec initLocationSourceSpec() {
        BBLog.debug(TAG, 10, "initLocationSourceSpec called");
        // All fields are null: the source will read as -1 and optional will read as true.
        return new BBLocationSourceSpec(null, null, null);
    }
    
    public static BBLocationSourceSpec initLocationSourceSpec(int locationSource, boolean isOptional, IBBDummyPositionProvider dummyPositionProvider) {
        BBLog.debug(TAG, 10, "initLocationSourceSpec called");
        return new BBLocationSourceSpec(locationSource, isOptional, dummyPositionProvider);
    }
    
    /*****   Getter and setters   *****/
    public int getLocationSource() {
        // An unset source reads as -1 and is stored back, so later reads and toString() agree.
        if(mLocationSource == null) {
            mLocationSource = -1;
        }
        return mLocationSource;
    }
    public void setLocationSource(int locationSource) {
        this.mLocationSource = locationSource;
    }
    
    public boolean isOptional() {
        if(mOptional == null) {
            mOptional = true; // default to true
        }
        return mOptional;
    }
    public void setOptional(boolean optional) {
        mOptional = optional;
    }
    
    public IBBDummyPositionProvider getDummyPositionProvider() {
        return mDummyPositionProvider;
    }
    public void setDummyPositionProvider(IBBDummyPositionProvider dummyPositionProvider) {
        this.mDummyPositionProvider = dummyPositionProvider;
    }
    
    @Override
    public String toString() {
        // Uses the raw fields, so it shows null for source or optional until a getter or setter
        // has filled them in.
        return "source " + mLocationSource + " (optional: " + mOptional + ")";
    }
    
}
