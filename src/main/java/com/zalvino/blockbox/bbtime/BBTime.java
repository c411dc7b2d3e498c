/*
 * Keeps three corrections to the local clock, from GPS, SNTP servers and an application server, as
 * millisecond offsets added to System.currentTimeMillis(), all in static state shared by every
 * caller. Each sync method calls its calc method, which blocks while polling every 250 ms up to
 * the timeout and returns Integer.MIN_VALUE on failure; on success the offset is stored and the
 * registered IBBTimeListener objects are notified. A failed first sync cascades one step down the
 * chain GPS, SNTP, server and borrows that source's offset, and a failure below the attempt limit
 * schedules a retry thread. Interval sync runs a chain of threads, one per cycle, that
 * updateSyncThread starts or stops whenever the start and stop methods change the flags.
 * getSyncedTime and getSyncedTimeLong use the first synced source and fall back to the local
 * clock.
 */
package com.zalvino.blockbox.bbtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.IBBServerCommunicationHandler;
import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbsystem.BBNetwork;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class BBTime {
	
	protected static final String TAG = "BBTime";
	
	/**
	 * Listeners called after each successful sync of a source; adding, removing and notifying all
	 * hold mTimeListenerListSyncObj.
	 */
	protected static List<IBBTimeListener> mTimeListenerList;
	/**
	 * Hosts that calcSntpTimeOffset queries in parallel; getSntpServerList fills in defaults when
	 * this is null.
	 */
	protected static List<String> mSntpServerList;
	/**
	 * The GPS, SNTP and server calculations all need it and return the failure value when it is
	 * null.
	 */
	static Context mContext;
	protected static BBSNTPClient mSntpClient;
	protected static Long mSyncInterval;	// interval for syncing the different time sources
	/**
	 * These three are boxed so that null means unset; each getter then stores and returns its
	 * default.
	 */
	protected static Long mTimeout;
	protected static Long mRetryInterval;
	protected static Integer mMaxRetryAttempts;
	/**
	 * Name of the server method asked for the timestamp; the getter restores a default whenever
	 * this is null.
	 */
	protected static String mServerTimeMethod;

	/**
	 * Milliseconds added to the local clock to get GPS time; a positive value means the local
	 * clock is behind.
	 */
	static long mLocalTimeOffsetGps;
	/**
	 * Raised by the first successful GPS sync and kept through later failures until reset clears
	 * it.
	 */
	static boolean mGpsSynced;
	/**
	 * The SNTP and server offsets follow the same sign rule, and their flags the same set-once
	 * rule, as the GPS pair above.
	 */
	protected static long mLocalTimeOffsetSntp;
	static boolean mSntpSynced;
	protected static long mLocalTimeOffsetServer;
	static boolean mServerSynced;
	
	/**
	 * Select which sources each interval cycle re-syncs; while any of them is true, every finished
	 * cycle starts the next one.
	 */
	protected static boolean mIntervalSyncGpsStarted;
	protected static boolean mIntervalSyncSntpStarted;
	protected static boolean mIntervalSyncServerStarted;
	
	protected static IBBServerCommunicationHandler mServerCommunicationHandler;

	/**
	 * Lock for the listener list only, separate from the class lock that the synchronized sync and
	 * calc methods take.
	 */
	protected static final Object mTimeListenerListSyncObj = new Object();
	/**
	 * Guards the list of successful SNTP runnables that calcSntpTimeOffset builds.
	 */
	protected static final Object mSntpSyncObj = new Object();

	/**
	 * Thread of the current interval cycle; a cycle thread compares itself with this field to
	 * learn whether it was stopped or replaced.
	 */
	protected static volatile Thread mSyncThread;
	/**
	 * True from just before a cycle thread starts until it has slept; stops updateSyncThread from
	 * starting a second chain.
	 */
	protected static volatile boolean mSyncThreadExecuting;
	
	@SuppressLint("SimpleDateFormat")
	protected static SimpleDateFormat utcDateFormat;

	
	/**
	 * @return the context
	 */
	public static Context getContext() {
		return mContext;
	}

	/**
	 * @param context the context to set
	 */
	public static void setContext(Context context) {
		BBTime.mContext = context;
	}

	/**
	 * @return the mLocalTimeOffsetGps
	 */
	public static long getLocalTimeOffsetGps() {
		return mLocalTimeOffsetGps;
	}
	/**
	 * @param mLocalTimeOffset the mLocalTimeOffset to set
	 */
	protected static void setLocalTimeOffsetGps(long mLocalTimeOffset) {
		BBTime.mLocalTimeOffsetGps = mLocalTimeOffset;
	}
	/**
	 * @return the mGpsSynced
	 */
	public static boolean isGpsSynced() {
		return mGpsSynced;
	}
	/**
	 * @param mGpsSynced the mGpsSynced to set
	 */
	protected static void setGpsSynced(boolean mGpsSynced) {
		BBTime.mGpsSynced = mGpsSynced;
	}

	/**
	 * @return the mLocalTimeOffsetSntp
	 */
	public static long getLocalTimeOffsetSntp() {
		return mLocalTimeOffsetSntp;
	}

	/**
	 * @param mLocalTimeOffsetSntp the mLocalTimeOffsetSntp to set
	 */
	protected static void setLocalTimeOffsetSntp(long mLocalTimeOffsetSntp) {
		BBTime.mLocalTimeOffsetSntp = mLocalTimeOffsetSntp;
	}
	/**
	 * @return the mSntpSynced
	 */
	public static boolean isSntpSynced() {
		return mSntpSynced;
	}
	/**
	 * @param mSntpSynced the mSntpSynced to set
	 */
	protected static void setSntpSynced(boolean mSntpSynced) {
		BBTime.mSntpSynced = mSntpSynced;
	}
	
	/**
	 * @return the mLocalTimeOffsetServer
	 */
	public static long getLocalTimeOffsetServer() {
		return mLocalTimeOffsetServer;
	}
	/**
	 * @param mLocalTimeOffsetFromServer the mLocalTimeOffsetServer to set
	 */
	protected static void setLocalTimeOffsetServer(long mLocalTimeOffsetFromServer) {
		BBTime.mLocalTimeOffsetServer = mLocalTimeOffsetFromServer;
	}
	/**
	 * @return the mServerSynced
	 */
	public static boolean isServerSynced() {
		return mServerSynced;
	}
	/**
	 * @param mServerSynced the mServerSynced to set
	 */
	protected static void setServerSynced(boolean mServerSynced) {
		BBTime.mServerSynced = mServerSynced;
	}

	/**
	 * @return the sntpServerList
	 */
	public static List<String> getSntpServerList() {
		// Defaults to fifteen public hosts, pool servers first. The field itself is returned, so a
		// caller's changes to the list affect later SNTP calculations.
		if(mSntpServerList == null){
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
	 * @param ntpServerList the sntpServerList to set
	 */
	protected static void setSntpServerList(List<String> ntpServerList) {
		mSntpServerList = ntpServerList;
	}
	/**
	 * @return the serverTimeMethod
	 */
	public static String getServerTimeMethod() {
		if(mServerTimeMethod == null){
			mServerTimeMethod = "getServerTimestamp";
		}
		return mServerTimeMethod;
	}
	/**
	 * @param serverTimeMethod the serverTimeMethod to set
	 */
	public static void setServerTimeMethod(String serverTimeMethod) {
		mServerTimeMethod = serverTimeMethod;
	}
	/**
	 * @return the mTimeout
	 */
	public static long getTimeout() {
		if(mTimeout == null){
			// 120000 ms, two minutes: the longest each calc method waits for a result.
			mTimeout = 120000L;
		}
		return mTimeout;
	}
	/**
	 * @param timeout the mTimeout to set
	 */
	public static void setTimeout(long timeout) {
		BBTime.mTimeout = timeout;
	}

	/**
	 * @return the mRetryInterval
	 */
	public static long getRetryInterval() {
		if(mRetryInterval == null){
			// 60000 ms, one minute, between a failed sync and its retry.
			mRetryInterval = 60000L;
		}
		return mRetryInterval;
	}
	/**
	 * @param retryInterval the mRetryInterval to set
	 */
	public static void setRetryInterval(long retryInterval) {
		BBTime.mRetryInterval = retryInterval;
	}
	/**
	 * @return the mMaxRetryAttempts
	 */
	public static Integer getMaxRetryAttempts() {
		if(mMaxRetryAttempts == null){
			// A retry is scheduled only while retryAttempt is below this, so with 10 a first call
			// at 0 leads to at most eleven attempts in all.
			mMaxRetryAttempts = 10;
		}
		return mMaxRetryAttempts;
	}
	/**
	 * @param maxRetryAttempts the mMaxRetryAttempts to set
	 */
	public static void setMaxRetryAttempts(Integer maxRetryAttempts) {
		BBTime.mMaxRetryAttempts = maxRetryAttempts;
	}
	/**
	 * @return the mSyncInterval
	 */
	public static long getSyncInterval() {
		if(mSyncInterval == null){
			// 900000 ms, fifteen minutes, slept by each interval cycle after its syncs finish.
			mSyncInterval = 900000L;
		}
		return mSyncInterval;
	}
	/**
	 * @param syncInterval the mSyncInterval to set
	 */
	public static void setSyncInterval(long syncInterval) {
		BBTime.mSyncInterval = syncInterval;
	}

	/**
	 * @return the mIntervalSyncGpsStarted
	 */
	public static boolean isIntervalSyncGpsStarted() {
		return mIntervalSyncGpsStarted;
	}
	/**
	 * @param mIntervalSyncGpsStarted the mIntervalSyncGpsStarted to set
	 */
	protected static void setIntervalSyncGpsStarted(boolean mIntervalSyncGpsStarted) {
		BBTime.mIntervalSyncGpsStarted = mIntervalSyncGpsStarted;
	}
	/**
	 * @return the mIntervalSyncSntpStarted
	 */
	public static boolean isIntervalSyncSntpStarted() {
		return mIntervalSyncSntpStarted;
	}
	/**
	 * @param mIntervalSyncSntpStarted the mIntervalSyncSntpStarted to set
	 */
	protected static void setIntervalSyncSntpStarted(boolean mIntervalSyncSntpStarted) {
		BBTime.mIntervalSyncSntpStarted = mIntervalSyncSntpStarted;
	}
	/**
	 * @return the mIntervalSyncServerStarted
	 */
	public static boolean isIntervalSyncServerStarted() {
		return mIntervalSyncServerStarted;
	}
	/**
	 * @param mIntervalSyncServerStarted the mIntervalSyncServerStarted to set
	 */
	protected static void setIntervalSyncServerStarted(boolean mIntervalSyncServerStarted) {
		BBTime.mIntervalSyncServerStarted = mIntervalSyncServerStarted;
	}
	/**
	 * @return the mSntpClient
	 */
	protected static BBSNTPClient getSntpClient() {
		if(mSntpClient == null){
			mSntpClient = new BBSNTPClient();
		}
		return mSntpClient;
	}
	/**
	 * @param sntpClient the mSntpClient to set
	 */
	protected static void setSntpClient(BBSNTPClient sntpClient) {
		BBTime.mSntpClient = sntpClient;
	}
	/**
	 * @return the mServerCommunicationHandler
	 */
	public static IBBServerCommunicationHandler getServerCommunicationHandler() {
		return mServerCommunicationHandler;
	}
	/**
	 * @param newServerCommunicationHandler the mServerCommunicationHandler to set
	 */
	public static void setServerCommunicationHandler(IBBServerCommunicationHandler newServerCommunicationHandler) {
		BBTime.mServerCommunicationHandler = newServerCommunicationHandler;
	}

	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat getUtcDateformat() {
		if (utcDateFormat == null) {
			// The Z pattern reads and writes offsets as +hhmm with no colon, which is why the two
			// server string helpers remove or insert one.
			utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); 
		}
		return utcDateFormat;
	}
	/**
	 * @return the timeListenerList
	 */
	public static List<IBBTimeListener> getTimeListenerList() {
		if(mTimeListenerList == null){
			mTimeListenerList = new ArrayList<IBBTimeListener>();
		}
		return mTimeListenerList;
	}
	/**
	 * @param timeListenerList the timeListenerList to set
	 */
	protected static void setTimeListenerList(List<IBBTimeListener> timeListenerList) {
		mTimeListenerList = timeListenerList;
	}
	
	public static void addTimeListener(IBBTimeListener listener){
		// Notification loops hold the same lock, so an add or remove from another thread waits
		// until the current round of callbacks ends.
		synchronized(mTimeListenerListSyncObj){
			getTimeListenerList().add(listener);
		}
	}
	
	public static void removeTimeListener(IBBTimeListener listener){
		synchronized(mTimeListenerListSyncObj){
			getTimeListenerList().remove(listener);
		}
	}
	
	/**
	 * Called after every change to the interval flags and by each cycle thread at its end. With
	 * any flag set it starts a new cycle thread unless one is marked executing; with none set it
	 * interrupts and clears the current one.
	 */
	protected static void updateSyncThread(){
		//# start syncing thread if necessary
		if(BBTime.isIntervalSyncGpsStarted() || BBTime.isIntervalSyncSntpStarted() || BBTime.isIntervalSyncServerStarted()){
			if(BBTime.mSyncThread != null && BBTime.mSyncThreadExecuting){
				BBLog.debug(TAG, 3, "updateSyncThread: sync thread is already running");
			}
			else{
				// Each cycle is a new thread that syncs the enabled sources in turn, sleeps, then
				// calls updateSyncThread for the next cycle. A cycle can last far longer than the
				// sync interval, since each sync may wait up to the timeout and can cascade.
				BBTime.mSyncThread = new Thread("syncThread") {
					
					@Override
					public void run() {
						if(BBTime.isIntervalSyncGpsStarted()){
							try {
								BBTime.syncGpsTime();
							} catch (BBContextNotProvidedException e) {
								BBLog.error(TAG, "Context not provided while trying to call syncGpsTime", e);
							}
						}
						if(BBTime.isIntervalSyncSntpStarted()){
							try {
								BBTime.syncSntpTime();
							} catch (BBContextNotProvidedException e) {
								BBLog.error(TAG, "Context not provided while trying to call syncSntpTime", e);
							}
						}
						if(BBTime.isIntervalSyncServerStarted()){
							try {
								BBTime.syncServerTime();
							} catch (BBContextNotProvidedException e) {
								BBLog.error(TAG, "Context not provided while trying to call syncSntpTime", e);
							}
						}
						
						// An interrupt sent by a stop cuts this sleep short, and the check that
						// follows then ends the thread.
						try {
							Thread.sleep(BBTime.getSyncInterval());
						} catch (InterruptedException e) {
							BBLog.debug(TAG, 5, "syncThread thread interupted");
						}
						// A thread that a stop, or a stop and a new start, replaced ends here, so
						// only one chain runs.
						if(BBTime.mSyncThread != this){
							return;
						}
						// Cleared first, since updateSyncThread would otherwise see a running
						// thread and start no next cycle.
						BBTime.mSyncThreadExecuting = false;
						
						// The flags are read again because start and stop calls made during the
						// cycle change what the next one syncs.
						if(BBTime.isIntervalSyncGpsStarted() || BBTime.isIntervalSyncSntpStarted() || BBTime.isIntervalSyncServerStarted()){
							BBTime.updateSyncThread();
						}
						else{
							BBLog.debug(TAG, 5, "syncThread not calling update sync again because all interval syncs stopped");
						}
					}
				};
				
				if(BBTime.mSyncThread != null){
					// Set before the thread runs, so a start right after this one sees it.
					BBTime.mSyncThreadExecuting = true;
					BBTime.mSyncThread.start();
				}
			}
		}
		else{
			// The interrupt wakes a sleeping cycle thread, and clearing the field makes that
			// thread fail its self-check and end.
			if(BBTime.mSyncThread != null){
				//# stop syncing thread
				BBTime.mSyncThread.interrupt();
				BBTime.mSyncThread = null;
			}
		}
	}
	
	/**
	 * Stops interval sync, then zeroes the offsets and clears the flags, so getSyncedTime falls
	 * back to the local clock. Retry threads already scheduled are not cancelled and can sync
	 * again.
	 */
	public static void reset(){
		stopIntervalSyncAll();

		setLocalTimeOffsetGps(0);
		setLocalTimeOffsetSntp(0);
		setLocalTimeOffsetServer(0);

		setGpsSynced(false);
		setSntpSynced(false);
		setServerSynced(false);
	}

	/**
	 * Like every sync and calc method here, it holds the class lock, so only one of them runs at a
	 * time and a retry thread waits for the current one to finish.
	 */
	public static synchronized boolean syncGpsTime() {
		return syncGpsTime(0);
	}

	/**
	 * retryAttempt counts earlier tries of this chain; a failure value from calcGpsTimeOffset
	 * leaves the stored offset as it was.
	 */
	protected static synchronized boolean syncGpsTime(final int retryAttempt) {
		boolean synced = false;
		final int foundGPSTimeOffset = calcGpsTimeOffset();
		if(foundGPSTimeOffset != Integer.MIN_VALUE){
			setLocalTimeOffsetGps(foundGPSTimeOffset);
			synced = true;
		}
		// The flag is only ever raised here, so a failure after an earlier success keeps it true
		// along with that success's offset.
		boolean wasSuccesfulSyncedBefore = isGpsSynced();
		if(!wasSuccesfulSyncedBefore){
			setGpsSynced(synced);
		}
		if(synced){
			synchronized(mTimeListenerListSyncObj){
				for(IBBTimeListener listener: getTimeListenerList()){
					listener.onGpsTimeSynced();
				}
			}
		}
		else{
			BBLog.debug(TAG, 10, "syncGpsTime: no succesful sync");
			if(!wasSuccesfulSyncedBefore){
				BBLog.debug(TAG, 10, "syncGpsTime: cascading to sntp time");
				// Passing the attempt limit stops this SNTP call from scheduling retries. Its
				// offset is copied whether or not it synced, so GPS time then reads as SNTP time
				// while the GPS flag stays false.
				syncSntpTime(getMaxRetryAttempts());
				setLocalTimeOffsetGps(getLocalTimeOffsetSntp());
			}
			
			if(retryAttempt < getMaxRetryAttempts()){
				BBLog.debug(TAG, 10, "syncGpsTime: retrying gps sync after retry interval");
				// The retry runs on its own thread so this call returns at once; the thread sleeps
				// the retry interval and then waits for the class lock.
				new Thread("syncGpsTimeRetry" + retryAttempt) {
					
					@Override
					public void run() {
						try {
							Thread.sleep(getRetryInterval());
						} catch (InterruptedException e) {
							BBLog.debug(TAG, 5, "syncGpsTime thread interupted");
						}
						BBLog.debug(TAG, 10, "syncGpsTime: retrying gps sync (retry attempts = " + (retryAttempt + 1) + ")");
						try {
							syncGpsTime(retryAttempt + 1);
						} catch (BBContextNotProvidedException e) {
							BBLog.error(TAG, "Context not provided while trying to call syncGpsTime", e);
						}
					}
				}.start();
			}
		}
		return synced;
	}

	/**
	 * Blocks the caller until the GPS reports an NMEA sentence or a location, or the timeout
	 * passes, and returns the offset in ms or Integer.MIN_VALUE. Listening runs on a helper thread
	 * with its own Looper, which Android needs to deliver these callbacks.
	 */
	public static synchronized int calcGpsTimeOffset() {
		int calculatedOffset = Integer.MIN_VALUE;
		if(getContext() != null){
			// use the GPS for obtaining the time
			final LocationManager manager = (LocationManager) getContext().getSystemService( Context.LOCATION_SERVICE );
			boolean isGPSEnabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER);
			// only if it is enabled
			if( isGPSEnabled ) 
			{
				final long currentTime = System.currentTimeMillis();
				// create a GPS listener
				final BBTimeGpsLocationListener locationListener = new BBTimeGpsLocationListener();
				final BBTimeNmeaListener nmeaListener = new BBTimeNmeaListener();

				// start the thread that will listen for location changes
				Thread syncGPSTimeThread = new Thread("syncGpsTime") {
					
					@SuppressLint("MissingPermission")
					@Override
					public void run() {
						Looper.prepare();//required for GPS listen
						//make thread handler available so the thread can be stopped due to timeout or finding a result
						syncGPSThreadHandler = new Handler();
						manager.addNmeaListener(nmeaListener);
						manager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0L, 0.f, locationListener);
						Looper.loop();//required for GPS listen
						BBLog.debug(TAG, 10, "syncGpsTime: location update requested");
					}
				};
				syncGPSTimeThread.start();

				// Either listener's result ends the wait early; with the default timeout this
				// checks at most about 480 times.
				while((nmeaListener.nmeaDate == null) && (locationListener.foundLocation == null) && (System.currentTimeMillis() - currentTime < getTimeout())){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						BBLog.debug(TAG, 5, "syncGpsTime thread interupted");
					}
				}
				// Removing both listeners and quitting the Looper lets the helper thread end; the
				// null check covers a helper that has not yet created its Handler.
				manager.removeUpdates(locationListener);
				manager.removeNmeaListener(nmeaListener);
				if(syncGPSThreadHandler != null){
					syncGPSThreadHandler.getLooper().quit();
				}
				syncGPSThreadHandler = null;
				syncGPSTimeThread.interrupt();
			
				// The NMEA offset is the listener's nmeaDate minus its foundDate: a nmeaDate 1500
				// ms after foundDate gives 1500.
				if((nmeaListener.nmeaDate != null) && (nmeaListener.foundDate != null)){
					BBLog.debug(TAG, 10, "syncGpsTime: nmea date found");
					long offsetDiff = nmeaListener.nmeaDate.getTime() - nmeaListener.foundDate.getTime();
					// 31536000000 ms is 365 days; only offsets under that bound, and within the
					// about ±24.8 days that an int offset holds, are accepted.
					if(offsetDiff < 31536000001L && Math.abs(offsetDiff) <= Integer.MAX_VALUE){
						calculatedOffset = (int) offsetDiff;
					}
					else{
						BBLog.debug(TAG, 10, "syncGpsTime: found gps time differs too much from local time, so not using it");
					}
				}
				// A location with its date, when in the same bounds, sets the offset after the
				// NMEA step, so the location value is used when both were found.
				if((calculatedOffset != Long.MIN_VALUE) && (locationListener.foundLocation != null) && (locationListener.foundDate != null)){
					BBLog.debug(TAG, 10, "syncGpsTime: location found");
					long offsetDiff = locationListener.foundLocation.getTime() - locationListener.foundDate.getTime();
					if(offsetDiff < 31536000001L && Math.abs(offsetDiff) <= Integer.MAX_VALUE){
						calculatedOffset = (int) offsetDiff;
					}
					else{
						BBLog.debug(TAG, 10, "syncGpsTime: found gps time differs too much from local time, so not using it");
					}
				}
				else{
					BBLog.debug(TAG, 10, "syncGpsTime: no location found within timeout");
				}
			}
			else{
				BBLog.debug(TAG, 10, "syncGpsTime: GPS not enabled");
			}
		}
		else{
			BBLog.debug(TAG, 10, "syncGpsTime: no context provided");
		}
		return calculatedOffset;
	}

	/**
	 * Handler of the GPS listening thread, set on that thread and read by calcGpsTimeOffset to
	 * stop it; null when no GPS calculation is listening.
	 */
	protected static Handler syncGPSThreadHandler;

	public static synchronized boolean syncSntpTime() {
		return syncSntpTime(0);
	}
	
	/**
	 * Same flow as the GPS sync, one level lower: a first failure cascades to the server sync
	 * without its retries and copies its offset.
	 */
	protected static synchronized boolean syncSntpTime(final int retryAttempt) {
		boolean synced = false;
		final int foundServerTimeOffset = calcSntpTimeOffset();
		if(foundServerTimeOffset != Integer.MIN_VALUE){
			setLocalTimeOffsetSntp(foundServerTimeOffset);
			synced = true;
		}
		boolean wasSuccesfulSyncedBefore = isSntpSynced();
		if(!wasSuccesfulSyncedBefore){
			setSntpSynced(synced);
		}
		if(synced){
			synchronized(mTimeListenerListSyncObj){
				for(IBBTimeListener listener: getTimeListenerList()){
					listener.onSntpTimeSynced();
				}
			}
		}
		else{
			BBLog.debug(TAG, 10, "syncSntpTime: no succesful sync");
			if(!wasSuccesfulSyncedBefore){
				BBLog.debug(TAG, 10, "syncSntpTime: cascading to server time");
				// The server offset stays 0 until a server sync succeeds, so a failed cascade
				// copies 0 or the last successful server value.
				syncServerTime(getMaxRetryAttempts());
				setLocalTimeOffsetSntp(getLocalTimeOffsetServer());
			}
			if(retryAttempt < getMaxRetryAttempts()){
				BBLog.debug(TAG, 10, "syncSntpTime: retrying sntp sync after retry interval");
				new Thread("syncSntpTimeRetry" + retryAttempt) {
					
					@Override
					public void run() {
						try {
							Thread.sleep(getRetryInterval());
						} catch (InterruptedException e) {
							BBLog.debug(TAG, 5, "syncSntpTime thread interupted");
						}
						BBLog.debug(TAG, 10, "syncSntpTime: retrying sntp sync (retry attempts = " + (retryAttempt + 1) + ")");
						try {
							syncSntpTime(retryAttempt + 1);
						} catch (BBContextNotProvidedException e) {
							BBLog.error(TAG, "Context not provided while trying to call syncSNTPTime", e);
						}
					}
				}.start();
			}
		}
		return synced;

	}

	/**
	 * Needs a context and a network connection. Starts one thread per listed host at once, then
	 * polls every 250 ms, collecting each runnable that reports success with a date, until five
	 * are held or the timeout passes.
	 */
	public static synchronized int calcSntpTimeOffset() {
		BBLog.info(TAG, 3, "calcSntpTimeOffset: called");
		int calculatedOffset = Integer.MIN_VALUE;
		// Try to get the current SNTP time/date
		if ((getContext() != null) && BBNetwork.isConnected(getContext())){
			final long currentTime = System.currentTimeMillis();
			List<BBTimeSntpRunnable> sntpRunnableList = new ArrayList<BBTimeSntpRunnable>();
			for(String serverName: getSntpServerList()){
				BBTimeSntpRunnable sntpRunnable = new BBTimeSntpRunnable(serverName);
				sntpRunnableList.add(sntpRunnable);
				Thread syncSNTPTimeThread = new Thread(sntpRunnable);
				syncSNTPTimeThread.start();
			}

			// A single pass can add several runnables, so more than five may be kept: if seven
			// replied before the first check, all seven are.
			int synced = 0;
			final int maxSynced = 5;
			List<BBTimeSntpRunnable> syncedSntpRunnableList = new ArrayList<BBTimeSntpRunnable>();
			while((synced < maxSynced) && (System.currentTimeMillis() - currentTime < getTimeout())){
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					BBLog.debug(TAG, 5, "syncSntpTime thread interupted");
				}
				for(BBTimeSntpRunnable sntpRunnable: sntpRunnableList){
					if((sntpRunnable.success != null) && sntpRunnable.success){
						if((sntpRunnable.foundSntpDate != null)){
							synchronized(mSntpSyncObj){
								// Keeps a runnable from being counted again on later passes.
								if(!syncedSntpRunnableList.contains(sntpRunnable)){
									syncedSntpRunnableList.add(sntpRunnable);
									synced++;
								}
							}
						}
					}
				}
			}
			synchronized(mSntpSyncObj){
				// The list is sorted by reported SNTP date and the entry at index size/2 is used:
				// with five replies index 2, the middle one; with four, index 2, the upper middle;
				// with one, index 0.
				if(syncedSntpRunnableList.size() > 0){
//					sort based on found date, oldest first
					Collections.sort(syncedSntpRunnableList, 
							new Comparator<BBTimeSntpRunnable>() {
					        @Override
					        public int compare(BBTimeSntpRunnable object1, BBTimeSntpRunnable object2) {
					        	// Both dates are non-null, since only runnables with a date were
					        	// collected.
					        	return (object1.foundSntpDate.compareTo(object2.foundSntpDate));
					        }
					    }
					);
//					get the time of the one with median age
					int medianIndex = syncedSntpRunnableList.size() / 2;
					// Positive offset means the local clock is behind the chosen SNTP time, both
					// taken at the reply. The value is narrowed to int, as all offsets here are.
					calculatedOffset = (int) (syncedSntpRunnableList.get(medianIndex).foundSntpDate.getTime() - syncedSntpRunnableList.get(medianIndex).foundLocalTime);
				}
				else{
					BBLog.debug(TAG, 10, "syncSntpTime: no sntp time found within timeout");
				}
			}			
		}
		else{
			BBLog.debug(TAG, 10, "syncSntpTime: Context not provided or no network connection");
		}
		return calculatedOffset;
	}	

	public static synchronized boolean syncServerTime() {
		return syncServerTime(0);
	}

	/**
	 * Sends one message asking for the server time and blocks until the callback reports an
	 * outcome or the timeout passes. Returns Integer.MIN_VALUE if a precondition, the reply, the
	 * timestamp or a date is missing, or the timestamp fails to parse.
	 */
	public static synchronized int calcServerTimeOffset() {
		int foundServerTimeOffset = Integer.MIN_VALUE;
		if(getServerCommunicationHandler() != null && getContext() != null && BBNetwork.isConnected(getContext()) && (getServerTimeMethod() != null)){
			// send a message to the server, asking for the server time
			BBTimeServerMessageCallback callback = new BBTimeServerMessageCallback();
			try {
				BBServerMessage message = BBServerMessage.initServerMessage(getServerTimeMethod(), new HashMap<>(), callback, 1000, true);
				final long currentTime = System.currentTimeMillis();
				getServerCommunicationHandler().pushServerMessage(message);
				while((callback.getSuccessful() == null) && (System.currentTimeMillis() - currentTime < getTimeout())){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						BBLog.debug(TAG, 5, "syncServerTime thread interupted");
					}
				}
				if(callback.getCallbackMessage() != null){
					Date serverTime = null;
					// The timestamp is read as a string under the key timestamp, in the form
					// parseServerTimeStringToDate accepts.
					String serverTimeString = (String) callback.mCallbackMessage.getResponseArguments().get("timestamp");
					if(serverTimeString != null){
						try {
							serverTime = parseServerTimeStringToDate(serverTimeString);
						} catch (ParseException e) {
							BBLog.error(TAG, "error while parsing time string received from server", e);
						}
					}
					if(callback.mCallbackMessage.getSendDate() != null && callback.mCallbackMessage.getResponseReceivedDate() != null && serverTime != null){
						// Half the round trip is added to server time minus now. Example: sent at
						// 1000 and received at 1400 adds 200; a server time of 5000 read at local
						// 1410 gives 5000 - 1410 + 200 = 3790.
						long serverTimeOffset = callback.mCallbackMessage.getResponseReceivedDate().getTime() - callback.mCallbackMessage.getSendDate().getTime();
						serverTimeOffset = serverTimeOffset / 2;
						long newLocalTimeMillis = System.currentTimeMillis();
						foundServerTimeOffset = (int) (serverTime.getTime() - newLocalTimeMillis + serverTimeOffset);
					}
				}
				else{
					BBLog.debug(TAG, 10, "syncServerTime: no server time found within timeout");
				}
			} catch (BBServerMessageIncorrectArgumentTypeException e) {
				BBLog.error(TAG, "Unknown service protocol when sending time sync message to server", e);
			}
			
			
		}
		else{
			BBLog.debug(TAG, 10, "syncServerTime: Context not provided, server communication manager not provided or server time method not provided or no network connection");
		}
		return foundServerTimeOffset;
	}

	/**
	 * End of the chain: no cascade, only retries; as above, the first success raises the flag and
	 * later failures keep the old offset.
	 */
	protected static synchronized boolean syncServerTime(final int retryAttempt) {
		boolean synced = false;
		final int foundServerTimeOffset = calcServerTimeOffset();
		if(foundServerTimeOffset != Integer.MIN_VALUE){
			setLocalTimeOffsetServer(foundServerTimeOffset);
			synced = true;
		}
		boolean wasSuccesfulSyncedBefore = isServerSynced();
		if(!wasSuccesfulSyncedBefore){
			setServerSynced(synced);
		}
		if(synced){
			synchronized(mTimeListenerListSyncObj){
				for(IBBTimeListener listener: getTimeListenerList()){
					listener.onServerTimeSynced();
				}
			}
		}
		else{
			BBLog.debug(TAG, 10, "syncServerTime: no succesful sync");
			if(retryAttempt < getMaxRetryAttempts()){
				BBLog.debug(TAG, 10, "syncServerTime: retrying server sync after retry interval");
				new Thread("syncServerTimeRetry" + retryAttempt) {
					
					@Override
					public void run() {
						try {
							Thread.sleep(getRetryInterval());
						} catch (InterruptedException e) {
							BBLog.debug(TAG, 5, "syncServerTime thread interupted");
						}
						try {
							BBLog.debug(TAG, 10, "syncServerTime: retrying server sync (retry attempts = " + (retryAttempt + 1) + ")");
							syncServerTime(retryAttempt + 1);
						} catch (BBContextNotProvidedException e) {
							BBLog.error(TAG, "Context not provided while trying to call syncServerTime", e);
						}
					}
				}.start();
			}
		}
		return synced;
	}

	/**
	 * Stops at the first failure: SNTP runs only after GPS succeeds and the server sync only after
	 * SNTP does, so true means all three succeeded. A failing step still cascades and schedules
	 * its own retries.
	 */
	public static synchronized boolean syncAll(){
		boolean gpsSucces = syncGpsTime();
		boolean sntpSucces = false;
		boolean serverSuccess = false;
		if(gpsSucces){
			sntpSucces = syncSntpTime();
			if(sntpSucces){
				serverSuccess = syncServerTime();
			}
		}
		return gpsSucces & sntpSucces & serverSuccess;
	}
	
	/**
	 * Each start or stop sets one flag and calls updateSyncThread; while a chain runs, the change
	 * takes effect when a cycle next reads the flags.
	 */
	public static void startIntervalSyncGpsTime(){
		setIntervalSyncGpsStarted(true);
		updateSyncThread();
	}

	public static void stopIntervalSyncGpsTime(){
		setIntervalSyncGpsStarted(false);
		updateSyncThread();
	}

	public static void startIntervalSyncSntpTime(){
		setIntervalSyncSntpStarted(true);
		updateSyncThread();
	}

	public static void stopIntervalSyncSntpTime(){
		setIntervalSyncSntpStarted(false);
		updateSyncThread();
	}

	public static void startIntervalSyncServerTime(){
		setIntervalSyncServerStarted(true);
		updateSyncThread();
	}

	public static void stopIntervalSyncServerTime(){
		setIntervalSyncServerStarted(false);
		updateSyncThread();
	}
	
	/**
	 * Sets all three flags at once, so a false here also stops that source, and all false stops
	 * the chain.
	 */
	public static void startIntervalSync(boolean gpsTime, boolean sntpTime, boolean serverTime){
		setIntervalSyncGpsStarted(gpsTime);
		setIntervalSyncSntpStarted(sntpTime);
		setIntervalSyncServerStarted(serverTime);
		updateSyncThread();
	}

	public static void startIntervalSyncAll(){
		setIntervalSyncGpsStarted(true);
		setIntervalSyncSntpStarted(true);
		setIntervalSyncServerStarted(true);
		updateSyncThread();
	}

	public static void stopIntervalSyncAll(){
		setIntervalSyncGpsStarted(false);
		setIntervalSyncSntpStarted(false);
		setIntervalSyncServerStarted(false);
		updateSyncThread();
	}
	
	/**
	 * Goes by the synced flags, not by which offset is newest, in the order GPS, SNTP, server,
	 * then the local clock.
	 */
	public static Date getSyncedTime() {
		Date currTime;
		if(isGpsSynced()){
			currTime = getGpsTime();
		}
		else if(isSntpSynced()){
			currTime = getSntpTime();
		}
		else if(isServerSynced()){
			currTime = getServerTime();
		}
		else{
			currTime = getLocalTime();
		}
		return currTime;
	}
	
	/**
	 * An offset of 1500 gives a Date 1.5 s ahead of the local clock.
	 */
	public static Date getGpsTime(){
		return new Date(System.currentTimeMillis() + mLocalTimeOffsetGps);
	}
	

	public static Date getSntpTime(){
		return new Date(System.currentTimeMillis() + mLocalTimeOffsetSntp);
	}
	
	public static Date getServerTime(){
		return new Date(System.currentTimeMillis() + mLocalTimeOffsetServer);
	}

	public static Date getLocalTime(){
		return new Date();
	}

	
	/**
	 * Same choice of source as getSyncedTime, as epoch milliseconds.
	 */
	public static long getSyncedTimeLong() {
		long currTime;
		if(isGpsSynced()){
			currTime = getGpsTimeLong();
		}
		else if(isSntpSynced()){
			currTime = getSntpTimeLong();
		}
		else if(isServerSynced()){
			currTime = getServerTimeLong();
		}
		else{
			currTime = getLocalTimeLong();
		}
		return currTime;
	}
	
	public static long getGpsTimeLong(){
		return System.currentTimeMillis() + mLocalTimeOffsetGps;
	}
	

	public static long getSntpTimeLong(){
		return System.currentTimeMillis() + mLocalTimeOffsetSntp;
	}
	
	public static long getServerTimeLong(){
		return System.currentTimeMillis() + mLocalTimeOffsetServer;
	}

	public static long getLocalTimeLong(){
		return System.currentTimeMillis();
	}

	/**
	 * Reshapes the string so the +hhmm pattern can read it; both steps run only when it contains a
	 * '+'. Example: a tail of .123456+01:00 becomes .123456+0100 and then .123+0100. Strings with
	 * a negative offset or Z reach the parser unchanged.
	 */
	public static Date parseServerTimeStringToDate(String dateString) throws ParseException{
		
		// fix parsing the timezone offset (1.remove ':' in foo:bar format)
		if(dateString.contains("+")){
			// Removes the first colon after the '+', turning +01:00 into +0100.
			int offsetIndex = dateString.indexOf(':', dateString.indexOf('+'));
			dateString = dateString.substring(0, offsetIndex) + dateString.substring(offsetIndex + 1);
		}
		
		
		// fix parsing the timezone offset (2.keep only three millisecond digits between . and +)
		if(dateString.contains("+")){
			// Keeps the '.' and the three characters after it, then everything from the '+'; this
			// needs at least three fraction digits before the offset.
			int milliSepIndex = dateString.indexOf('.');
			int offsetIndex = dateString.indexOf('+');
			dateString = dateString.substring(0, milliSepIndex + 4) + dateString.substring(offsetIndex);
		}
		return getUtcDateformat().parse(dateString);
	}

	/**
	 * The formatter is in UTC, so its offset is +0000 and the returned string ends in +00:00.
	 */
	public static String parseDateToServerTimeString(Date date){
		String formattedDate = getUtcDateformat().format(date);
		//insert ':' before last two digits to have right format
		return formattedDate.substring(0, formattedDate.length() - 2) + ":" + formattedDate.substring(formattedDate.length() - 2, formattedDate.length());
	}
}
