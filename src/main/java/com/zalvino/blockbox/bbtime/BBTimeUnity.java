package com.zalvino.blockbox.bbtime;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbsystem.BBNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * BBTimeUnity
 * Calculates the offset of the local clock from SNTP time and GPS time.
 */
public class BBTimeUnity {

    protected static final String TAG = BBTimeUnity.class.getSimpleName();
    protected static List<String> mSntpServerList = null;       // Used for storing the sntp servers that will be checked
    protected static final Object mSntpSyncObj = new Object();      // Object used for thread synchronization

    /**
     * Built lazily on first use. Each SNTP calculation starts one thread per entry, 15 in all.
     */
    protected static List<String> getSntpServerList() {
        if(mSntpServerList == null) {
            mSntpServerList = new ArrayList<String>();

            mSntpServerList.add("0.pool.ntp.org");
            mSntpServerList.add("1.pool.ntp.org");
            mSntpServerList.add("2.pool.ntp.org");
            mSntpServerList.add("3.pool.ntp.org");
            mSntpServerList.add("0.US.pool.ntp.org");
            mSntpServerList.add("1.US.pool.ntp.org");
            mSntpServerList.add("2.US.pool.ntp.org");
            mSntpServerList.add("3.US.pool.ntp.org");
            mSntpServerList.add("asia.pool.ntp.org");
            mSntpServerList.add("europe.pool.ntp.org");
            mSntpServerList.add("north-america.pool.ntp.org");
            mSntpServerList.add("oceania.pool.ntp.org");
            mSntpServerList.add("south-america.pool.ntp.org");
            mSntpServerList.add("time.apple.com");
            mSntpServerList.add("time.windows.com");
        }

        return mSntpServerList;
    }

    /**
     * calcSntpTimeOffset
     * Function that tries to retrieve the SNTP time and calculate the offset from the local System.currentTimeMillis()
     * This function spawn its own thread, executes asinchronously and provides a callback when the calculation is ready.
     * @param timeoutInMilliseconds: Maximum amount of time that this function goes to find the date
     * @param callback: Callback to notify sync
     */
    public static void calcSntpTimeOffset(int timeoutInMilliseconds, final IBBTimeUnityCallback callback) {
        // Without a context or network, the callback runs synchronously on the caller's thread
        // with (false, 0).
        if(BBTime.getContext() != null && BBNetwork.isConnected(BBTime.getContext())) {
            // The timeout is counted from here, before any server thread is started.
            final long startRequest = System.currentTimeMillis();

            final List<BBTimeSntpRunnable> sntpRunnables = new ArrayList<BBTimeSntpRunnable>();

            //Loop through all the sntp servers searching the time
            for(String timeServer : BBTimeUnity.getSntpServerList()) {
                BBTimeSntpRunnable sntpRunnable = new BBTimeSntpRunnable(timeServer);
                sntpRunnables.add(sntpRunnable);
                // Server threads are never joined. Any still running when collection ends finish
                // on their own, and their results are ignored.
                Thread thread = new Thread(sntpRunnable);
                thread.start();
            }

            //Start a thread to wait and get the best result from all the results
            new Thread("syncSntpTime") {
                @Override
                public void run() {
                    List<BBTimeSntpRunnable> syncedSntpRunnables = new ArrayList<BBTimeSntpRunnable>();
                    // Collection stops at 5 successful servers or at the timeout, whichever comes
                    // first.
                    int validCount = 0;

                    //Loop until we have at least 5 syncs or reached timeout
                    while (validCount < 5 && System.currentTimeMillis() < startRequest + timeoutInMilliseconds) {
                        //Wait until next iteration
                        try {
                            // An interrupt is only logged. The loop keeps polling until it has 5
                            // results or times out.
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            BBLog.debug(TAG, 5, "syncSntpTime thread interupted");
                        }

                        for(BBTimeSntpRunnable sntpRunnable : sntpRunnables) {
                            if(sntpRunnable.success != null && sntpRunnable.success && sntpRunnable.foundSntpDate != null) {
                                synchronized(mSntpSyncObj) {
                                    // Each poll rescans every runnable; contains() keeps a server
                                    // from being counted twice.
                                    if (!syncedSntpRunnables.contains(sntpRunnable)) {
                                        syncedSntpRunnables.add(sntpRunnable);
                                        validCount++;
                                    }
                                }
                            }
                        }
                    }

                    // The callback is invoked from this background thread while holding
                    // mSntpSyncObj.
                    synchronized(mSntpSyncObj) {
                        if (syncedSntpRunnables.size() > 0) {
                            //Sort by date
                            Collections.sort(syncedSntpRunnables, new Comparator<BBTimeSntpRunnable>() {
                                @Override
                                public int compare(BBTimeSntpRunnable first, BBTimeSntpRunnable second) {
                                    return first.foundSntpDate.compareTo(second.foundSntpDate);
                                }
                            });

                            //Use the middle one as the most accurate
                            int index = syncedSntpRunnables.size() / 2;
                            // Index is n/2: n=3 gives 1, n=4 gives 2, n=5 gives 2, and n=1 gives
                            // 0.

                            BBTimeSntpRunnable medianSntpRunnable = syncedSntpRunnables.get(index);

                            // Offset is server time minus the local clock at the reply, so a
                            // positive value means the local clock is behind. The int cast holds
                            // about ±24.8 days.
                            int timeDiff = (int)(medianSntpRunnable.foundSntpDate.getTime() - medianSntpRunnable.foundLocalTime);

                            // Callback with success
                            if(callback != null)
                                callback.onSntpTimeSync(true, timeDiff);
                        }
                        else {
                            //Did not sync
                            BBLog.debug(TAG, 10, "syncSntpTime: no sntp time found within timeout");

                            // Callback with no success
                            if(callback != null)
                                callback.onSntpTimeSync(false, 0);
                        }
                    }
                }
            }.start();
        }
        else {
            BBLog.debug(TAG, 10, "syncSntpTime: Context not provided or no network connection");

            // Callback with no success
            if(callback != null)
                callback.onSntpTimeSync(false, 0);
        }
    }

    /**
     * calcGpsTimeOffset
     * Function that tries to retrieve the location time from GPS and then calculate the offset from the local System.currentTimeMillis()
     * This function spawn its own thread, executes asinchronously and provides a callback when the calculatio is ready.
     * @param timeoutInMilliseconds: Maximum amount of time that this function goes to find the date
     * @param callback: Callback to notify sync
     */
    public static void calcGpsTimeOffset(final int timeoutInMilliseconds, final IBBTimeUnityCallback callback) {
        // Without a context, or with GPS disabled, the callback runs synchronously with (false,
        // 0).
        if(BBTime.getContext() != null) {
            final LocationManager manager = (LocationManager) BBTime.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                final long startRequest = System.currentTimeMillis();
                final BBTimeGpsLocationListener locationListener = new BBTimeGpsLocationListener();
                final BBTimeNmeaListener nmeaListener = new BBTimeNmeaListener();

                // This calculation's own handler, so a calculation running beside it quits only
                // its own looper.
                final AtomicReference<Handler> gpsThreadHandler = new AtomicReference<Handler>();
                final Thread syncGPSThread = new Thread("syncGpsTime") {
                    @Override
                    public void run() {
                        // Listeners are registered on this thread so their callbacks arrive on its
                        // Looper. Looper.loop() blocks until the collector quits it.
                        Looper.prepare();

                        // Registering and removing take turns; a collector that already finished
                        // has interrupted this thread, and nothing is registered.
                        synchronized (locationListener) {
                            if (isInterrupted())
                                return;

                            //Create new handler
                            gpsThreadHandler.set(new Handler());

                            //Start looking for the full date time
                            manager.addNmeaListener(nmeaListener);
                            //Request location updates as a safety mechanism if nmea failed for some reason
                            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
                        }

                        // Looper.loop() must be called to enable handling of looper messages
                        Looper.loop();

                        // Reached only after the collector quits this looper.
                        BBLog.debug(TAG, 10, "syncGpsTime: location update requested");
                    }
                };

                //Start looper
                syncGPSThread.start();

                //Start thread to get the results
                new Thread("syncGpsTime") {
                    @Override
                    public void run() {
                        //Loop until a date or a location is found or reached timeout
                        while(nmeaListener.nmeaDate == null && locationListener.foundLocation == null && System.currentTimeMillis() < startRequest + timeoutInMilliseconds ) {
                            //Wait until next iteration
                            try {
                                // Polls every 100 ms and stops at the first NMEA date or GPS fix,
                                // or at the timeout.
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                                BBLog.debug(TAG, 5, "syncGpsTime thread interupted");
                            }
                        }

                        synchronized (locationListener) {
                            //Remove listeners so nothing else is called
                            manager.removeUpdates(locationListener);
                            // Removing the listeners first keeps the values from changing while
                            // they are compared below.
                            manager.removeNmeaListener(nmeaListener);

                            //Exit the GPS handler if exists
                            if(gpsThreadHandler.get() != null)
                                gpsThreadHandler.get().getLooper().quit();

                            //Interupt the GPS thread if still running
                            syncGPSThread.interrupt();
                        }

                        boolean bSuccess = false;
                        int timeDiff = 0;

                        //First check if we have an nmea date found
                        if (nmeaListener.nmeaDate != null && nmeaListener.foundDate != null) {
                            BBLog.debug(TAG, 10, "syncGpsTime: nmea date found");
                            // NMEA offset is satellite UTC minus the local arrival time of the
                            // latest sentence. 1000005000 − 1000003000 gives +2000 ms.
                            long nmeaDiff = nmeaListener.nmeaDate.getTime() - nmeaListener.foundDate.getTime();

                            //Only accept gps times that are not more than a year ahead of the local time
                            if(nmeaDiff <= 31536000000L && Math.abs(nmeaDiff) <= Integer.MAX_VALUE) {
                                // 31536000000 ms is 365 days. The offset must also fit the int
                                // cast, which holds about ±24.8 days either way.
                                timeDiff = (int) nmeaDiff;
                                bSuccess = true;
                            }
                            else {
                                BBLog.debug(TAG, 10, "syncGpsTime: found gps time differs too much from local time, so not using it");
                            }
                        }

                        //If a location was found its time is used
                        if (timeDiff != Long.MIN_VALUE && locationListener.foundLocation != null && locationListener.foundDate != null) {
                            BBLog.debug(TAG, 10, "syncGpsTime: location found");
                            // When both an NMEA date and a GPS fix are found, this location offset
                            // overwrites the NMEA one.
                            long locationDiff = locationListener.foundLocation.getTime() - locationListener.foundDate.getTime();

                            //Only accept gps times that are not more than a year ahead of the local time
                            if(locationDiff <= 31536000000L && Math.abs(locationDiff) <= Integer.MAX_VALUE) {
                                timeDiff = (int) locationDiff;
                                bSuccess = true;
                            }
                            else {
                                BBLog.debug(TAG, 10, "syncGpsTime: found gps time differs too much from local time, so not using it");
                            }
                        }
                        else {
                            BBLog.debug(TAG, 10, "syncGpsTime: no location found within timeout");
                        }

                        // Runs on the collector thread, not on the caller's thread.
                        if(callback != null)
                            callback.onGpsTimeSync(bSuccess, timeDiff);
                    }
                }.start();
            }
            else {
                BBLog.debug(TAG, 10, "syncGpsTime: GPS not enabled");

                if(callback != null)
                    callback.onGpsTimeSync(false, 0);
            }
        }
        else {
            BBLog.debug(TAG, 10, "syncGpsTime: no context provided");

            if(callback != null)
                callback.onGpsTimeSync(false, 0);
        }
    }

}
