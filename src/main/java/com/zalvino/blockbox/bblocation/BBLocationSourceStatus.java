package com.zalvino.blockbox.bblocation;

/**
 * {@link BBLocationSourceStatus}: holds the status of a location source together with the
 * location source it refers to.
 */

public class BBLocationSourceStatus {

    protected static final String TAG = "BBLocationSourceStatus";

    // Status: the status of the location source:
    // 0: Available
    // 1: Not available
    // -1: Unknown => default value (corresponds to initialization state)
    protected Integer mStatus;

    // LocationSource: identifies the type of locations feeding the status
    protected Integer mLocationSource;

    protected BBLocationSourceStatus(Integer status, Integer locationSource) {
        this.mStatus = status;
        this.mLocationSource = locationSource;
    }

    public static BBLocationSourceStatus initLocationSourceStatus() {
        // Both fields are null; the getters report them as -1 (unknown).
        return new BBLocationSourceStatus(null, null);
    }

    public static BBLocationSourceStatus initLocationSourceStatus(int status, int locationSource) {
        return new BBLocationSourceStatus(status, locationSource);
    }

    /*****   Getter and setters   *****/
    public int getStatus() {
        // A null status reads as -1 (unknown) and is stored back.
        if(mStatus == null) {
            mStatus = -1;
        }
        return mStatus;
    }
    public void setStatus(int status) {
        this.mStatus = status;
    }
    
    public int getLocationSource() {
        if(mLocationSource == null) {
            mLocationSource = -1;
        }
        return mLocationSource;
    }
    public void setLocationSource(int locationSource) {
        this.mLocationSource = locationSource;
    }
    
    public BBLocationSourceStatus copy() {
        // Goes through the getters, so the copy holds -1 wherever a field was null, and those
        // nulls in the original are replaced as well.
        return BBLocationSourceStatus.initLocationSourceStatus(getStatus(), getLocationSource());
    }
    
    @Override
    public String toString() {
        String statusInfo = "Unknown"; // -1
        int status = getStatus();
        // Codes other than 0, 1 and -1 fall through and print "Unknown". The location source is
        // not included in the text.
        if(status == 0) {
            statusInfo = "Available";
        } else if(status == -1) {
            statusInfo = "Unknown";
        } else if(status == 1) {
            statusInfo = "Not available";
        }
        
        return "status = " + statusInfo;
    }
}
