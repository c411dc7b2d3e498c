package com.zalvino.blockbox.bbtime;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.util.Date;

/**
 * Holds the last GPS fix and the local time it arrived. BBTimeUnity polls these public fields from
 * another thread until one is set.
 */
public class BBTimeGpsLocationListener implements LocationListener {
    protected static final String TAG = BBTimeGpsLocationListener.class.getSimpleName();

    public volatile Location foundLocation = null;       // Used to return the last found position
    public volatile Date foundDate = null;              // Used to return the date in which the position was found

    /**
     * onLocationChanged
     * If called with a valid location from GPS, updates foundLocation and foundDate
     * @param location
     */
    public void onLocationChanged(Location location) {
        // Fixes from any other provider are ignored, so foundLocation and foundDate are only ever
        // set from GPS updates.
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            // Local clock at arrival. BBTimeUnity subtracts it from the fix time to get the clock
            // offset.
            this.foundDate = new Date();
            this.foundLocation = location;
            BBLog.debug(TAG, 10, "location changed");
        }
    }

    public void onProviderDisabled(String provider) {
        BBLog.debug(TAG, 10, "location manager provider disabled");
    }

    public void onProviderEnabled(String provider) {
        BBLog.debug(TAG, 10, "location manager provider enabled");
    }

    public void onStatusChanged(String s, int i, Bundle bundle) {
        BBLog.debug(TAG, 10, "location manager status changed");
    }

}
