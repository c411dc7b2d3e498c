package com.zalvino.blockbox.bbtime;

import android.os.SystemClock;

import java.util.Date;

/**
 * BBTimeSntpRunnable
 * Runnable that requests the time from a single SNTP server
 *
 */
public class BBTimeSntpRunnable implements Runnable {
    protected String mTimeServer;           // Used to store the server address so it can be requested in this thread

    /**
     * Only meaningful once success is true. All three fields are polled by BBTimeUnity's collector
     * thread.
     */
    public Date foundSntpDate = null;       // Used to return the date obtained from the server
    public long foundLocalTime;             // Local clock at the moment foundSntpDate was taken
    /**
     * Stays null while the request is still running; true or false once it has finished.
     */
    public Boolean success = null;                 // Used to indicate if the thread was successful obtaining a date from the server

    /**
     * BBTimeSntpRunnable
     * Constructor
     * @param timeServer: Time server address
     */
    public BBTimeSntpRunnable(String timeServer) {
        this.mTimeServer = timeServer;
    }

    /**
     * run
     * This is the main function that runs in the thread.
     * Will try to get the current date from the time server and update the foundSntpDate variable.
     * If successful, success is set to true, otherwise it's set to false.
     */
    public void run() {
        // The timeout from BBTime is cast to int for requestTime.
        if(BBTime.getSntpClient().requestTime(mTimeServer, (int) BBTime.getTimeout())) {
            // Advances the server time by the elapsedRealtime passed since getNtpTimeReference.
            // With ntpTime 1000000, reference 5000 and elapsed now 5300, the result is 1000300.
            this.foundSntpDate = new Date(BBTime.getSntpClient().getNtpTime() + SystemClock.elapsedRealtime() - BBTime.getSntpClient().getNtpTimeReference());
            this.foundLocalTime = System.currentTimeMillis();
            this.success = true;
        }
        else
            this.success = false;
    }
}
