/*
 * Wraps the platform LocationManager for the GPS provider as a lazily created singleton, turning
 * each platform Location into a BBLocation and a BBHeading and passing them to registered
 * IBBLocationListener objects. Location and heading updates are switched on and off separately by
 * two flags, but they share one platform subscription tracked by mUpdatesStarted. The first start
 * of either kind launches a looper thread that registers this object, and only stopping both kinds
 * removes the subscription and quits that looper. The listener list is guarded by
 * mLocationListenerListSyncObj, while the stop methods and the thread's registration step lock the
 * instance itself. Provider callbacks set the status (0 available, 1 out of service) and notify
 * listeners; destroy tears everything down and clears the singleton.
 */
package com.zalvino.blockbox.bblocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.BBPosition;

import java.util.ArrayList;
import java.util.List;

public class BBGPSLocationManager implements IBBLocationManager, LocationListener {
	
	protected static final String TAG = BBGPSLocationManager.class.getSimpleName();
	
	/**
	 * Zero distance and zero time ask the platform for every fix it produces, with no minimum
	 * movement or interval between fixes.
	 */
	protected static final int LOCATION_DIST_REQUEST = 0;
	protected static final int LOCATION_TIMEOUT_REQUEST = 0;
	
	/**
	 * Set by initGPSLocationManager and reset to null by destroy, so the next init builds a new
	 * manager.
	 */
	protected static BBGPSLocationManager mInstance = null;
	
	protected LocationManager mLocationManager = null;
	protected Context mApplicationContext = null;
	/**
	 * Created on first use by getLocationListenerList; every add, remove, iteration and clear
	 * happens under mLocationListenerListSyncObj.
	 */
	protected List<IBBLocationListener> mLocationListenerList = null;
	
	protected BBLocation mCurrentLocation = null;
	protected BBHeading mCurrentHeading = null;
	protected BBLocationSourceStatus mCurrentStatus = null;
	
	/**
	 * Records whether callers asked for location updates; onLocationChanged forwards fixes to
	 * listeners only while it is true.
	 */
	protected boolean mLocationUpdatesStarted = false;
	protected boolean mHeadingUpdatesStarted = false;
	/**
	 * True while the single shared platform subscription is live, whichever kind of update started
	 * it.
	 */
	protected boolean mUpdatesStarted = false;
	
	protected final Object mLocationListenerListSyncObj = new Object();
	/**
	 * Bound to the worker thread's looper; stop and destroy quit that looper through it, which
	 * ends the thread.
	 */
	private Handler mHandler = null;
	
	protected BBGPSLocationManager(Context context) { 
		mApplicationContext = context;
		mLocationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);	
		
		// status 1 = out of service, 0 = available; location source 0 = GPS
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 			
			mCurrentStatus = BBLocationSourceStatus.initLocationSourceStatus(1, 0);
		} else { 			
			mCurrentStatus = BBLocationSourceStatus.initLocationSourceStatus(0, 0);
		}	
	}
	
	/**
	 * Get the unique GPS Location Manager instance
	 * @param context
	 * @return BBGPSLocationManager instance
	 */
	public static BBGPSLocationManager initGPSLocationManager(Context context) { 
		// Later calls ignore their context and return the existing instance.
		if (mInstance == null) { 
			mInstance = new BBGPSLocationManager(context);
		}
		return mInstance;
	}
	
	protected List<IBBLocationListener> getLocationListenerList() {
		if (mLocationListenerList == null) { 
			mLocationListenerList  = new ArrayList<IBBLocationListener>();
		}
		return mLocationListenerList;
	}

	protected void setLocationListenerList(List<IBBLocationListener> locationListenerList) {
		this.mLocationListenerList = locationListenerList;
	}

	@Override
	public BBLocation getCurrentLocation() {
		return mCurrentLocation;
	}

	protected void setCurrentLocation(BBLocation currentLocation) {
		this.mCurrentLocation = currentLocation;
	}

	@Override
	public BBHeading getCurrentHeading() {
		return mCurrentHeading;
	}

	protected void setCurrentHeading(BBHeading currentHeading) {
		this.mCurrentHeading = currentHeading;
	}
	
	@Override
	public BBLocationSourceStatus getCurrentStatus() {
		return mCurrentStatus;
	}

	protected void setCurrentStatus(BBLocationSourceStatus currentStatus) {
		this.mCurrentStatus = currentStatus;
	}

	protected boolean isLocationUpdatesStarted() {
		return mLocationUpdatesStarted;
	}

	protected void setLocationUpdatesStarted(boolean locationUpdatesStarted) {
		this.mLocationUpdatesStarted = locationUpdatesStarted;
	}

	protected boolean isHeadingUpdatesStarted() {
		return mHeadingUpdatesStarted;
	}

	protected void setHeadingUpdatesStarted(boolean headingUpdatesStarted) {
		this.mHeadingUpdatesStarted = headingUpdatesStarted;
	}

	protected Context getApplicationContext() {
		return mApplicationContext;
	}

	protected void setApplicationContext(Context applicationContext) {
		this.mApplicationContext = applicationContext;
	}
	

	protected boolean isUpdatesStarted() {
		return mUpdatesStarted;
	}

	protected void setUpdatesStarted(boolean updatesStarted) {
		this.mUpdatesStarted = updatesStarted;
	}

	protected LocationManager getLocationManager() {
		return mLocationManager;
	}

	protected void setLocationManager(LocationManager locationManager) {
		this.mLocationManager = locationManager;
	}

	/**
	 * ArrayList allows duplicates, so a listener added twice is notified twice per event, and one
	 * remove drops only one copy.
	 */
	@Override
	public void addLocationListener(IBBLocationListener li) {
		synchronized(mLocationListenerListSyncObj) {
			BBLog.debug(TAG, Log.DEBUG, "adding location listener");
			getLocationListenerList().add(li);
		}		
	}
	
	@Override
	public void removeLocationListener(IBBLocationListener li) {
		synchronized(mLocationListenerListSyncObj) { 
			BBLog.debug(TAG, Log.DEBUG, "removing location listener");
			getLocationListenerList().remove(li);
		}
	}
	
	/**
	 * Start updating location
	 */
	@Override
	public void startUpdatingLocation() {				
		
		// Set before the subscription exists, so the first platform fix is already forwarded as a
		// location.
		setLocationUpdatesStarted(true);
		
		// Publishes the cached last GPS fix at once so listeners need not wait for a new one; with
		// no cached fix nothing is sent here.
		Location l = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	
    	if (l != null) {
    		// Both accuracy slots get the platform's single accuracy value, and the source is 0
    		// for GPS.
    		setCurrentLocation( 
    			BBLocation.initLocation(
    				BBPosition.initPosition(l.getLongitude(), l.getLatitude()), 
    				l.getAltitude(), 
    				l.getSpeed(), 
    				l.getAccuracy(), 
    				l.getAccuracy(), 
    				l.getTime(), 
    				0));
    		
    		// sets heading with GPS bearing
    		mCurrentHeading = BBHeading.initHeading(
    				l.getBearing(), 
    				l.getBearing(), 
    				0.0, 
    				l.getTime(), 
    				0);
    		
    		// Only the location callback is fired here, even though the heading was refreshed too.
    		synchronized(mLocationListenerListSyncObj) { 
	    		for (IBBLocationListener li : getLocationListenerList()) { 
	    			li.onLocationChanged(getCurrentLocation());
	    		}
    		}
    	}
    	
    	// Only the first start of either kind launches the worker; a later start just republishes
    	// the last fix.
    	if (!isUpdatesStarted()) {    		
    		BBLog.info(TAG, Log.DEBUG, "starting location/heading updates");
    		setUpdatesStarted(true);
    		
	    	// requestLocationUpdates with a listener delivers callbacks on the calling thread's
	    	// Looper, so the subscription is made from a dedicated looper thread.
	    	Thread thread = new Thread("BBGPSLocationManager") {
	    		@Override
	    		public void run() {
	    	        Looper.prepare();
	    	        
	    	        mHandler = new Handler();
	    	        
	    	        // A stop or destroy that came first leaves nothing to register, and this
	    	        // looper then ends at once.
	    	        synchronized (BBGPSLocationManager.this) {
	    	        	// Locking the instance pairs with the synchronized stop methods, so
	    	        	// registering here and removing there never interleave.
	    	        	if (isUpdatesStarted()) {
	    	        		getLocationManager().requestLocationUpdates(
	    	        				LocationManager.GPS_PROVIDER, 
	    	        				LOCATION_TIMEOUT_REQUEST, 
	    	        				LOCATION_DIST_REQUEST, 
	    	        				BBGPSLocationManager.this );
	    	        	} else {
	    	        		Looper.myLooper().quit();
	    	        	}
	    	        }
	    	        
	    	        // Blocks until the looper is quit by a stop or destroy; the log line below runs only
	    	        // after that.
	    	        Looper.loop();
	    	        	
	    	        BBLog.debug(TAG, 10, "location update requested");
	    		}
	    	};
	    	
	    	// Raises the priority of the worker thread that receives the platform callbacks.
	    	thread.setPriority(Thread.MAX_PRIORITY);
	    	thread.start();
	    	
    	}
	}
	
	/**
	 * Stops updating location
	 */
	@Override
	public synchronized void stopUpdatingLocation() {
		// Clears only the location flag; the shared subscription stays while heading updates are
		// still on.
		setLocationUpdatesStarted(false);
		
    	// Example: with both kinds on, this call leaves the subscription running, and the later
    	// stopUpdatingHeading removes it.
    	if (isUpdatesStarted() && 
    			!isHeadingUpdatesStarted()) {
    		BBLog.info(TAG, Log.DEBUG, "stopping location/heading updates");
	    	getLocationManager().removeUpdates(this);
	    	setUpdatesStarted(false);
	    	// The worker thread of this subscription ends with its looper.
	    	if (mHandler != null)
	    		mHandler.getLooper().quit();
    	}
	}

	@Override
	public void startUpdatingHeading() {
		// Set first so fixes from an already running subscription start reaching listeners as
		// headings.
		setHeadingUpdatesStarted(true);
		
		Location l = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	
    	if (l != null) {
    		setCurrentLocation( 
        			BBLocation.initLocation(
        				BBPosition.initPosition(l.getLongitude(), l.getLatitude()), 
        				l.getAltitude(), 
        				l.getSpeed(), 
        				l.getAccuracy(), 
        				l.getAccuracy(), 
        				l.getTime(), 
        				0));
        		
    		// sets heading with GPS bearing
    		setCurrentHeading(
    				BBHeading.initHeading( 
		    				l.getBearing(), 
		    				l.getBearing(), 
		    				0.0, 
		    				l.getTime(), 
		    				0));
    		
    		// Only the heading callback is fired here.
    		synchronized(mLocationListenerListSyncObj) { 
	    		for (IBBLocationListener li : getLocationListenerList()) { 
	    			li.onHeadingChanged(getCurrentHeading());
	    		}
    		}
    	}
			
		// Skipped when location updates already started the subscription; then this call only
		// republishes the last fix.
		if (!isUpdatesStarted()) {    		
    		BBLog.info(TAG, Log.DEBUG, "starting location/heading updates");
    		setUpdatesStarted(true);
    		    		
	    	Thread thread = new Thread("BBGPSLocationManager") {
	    		@Override
	    		public void run() {
	    	        Looper.prepare();
	    	        
	    	        mHandler = new Handler();
	    	        
	    	        // A stop or destroy that came first leaves nothing to register, and this
	    	        // looper then ends at once.
	    	        synchronized (BBGPSLocationManager.this) {
	    	        	if (isUpdatesStarted()) {
	    	        		getLocationManager().requestLocationUpdates( 
	    	        				LocationManager.GPS_PROVIDER, 
	    	        				LOCATION_TIMEOUT_REQUEST, 
	    	        				LOCATION_DIST_REQUEST, 
	    	        				BBGPSLocationManager.this );
	    	        	} else {
	    	        		Looper.myLooper().quit();
	    	        	}
	    	        }
	    	        
	    	        // Dispatches the platform callbacks on this thread until stop or destroy quits
	    	        // the looper.
	    	        Looper.loop();
	    	        
	    	        BBLog.debug(TAG, 10, "location update requested");
	    		}
	    	};
	    	
	    	thread.setPriority(Thread.MAX_PRIORITY);
	    	thread.start();
	    	
    	}
	}

	@Override
	public synchronized void stopUpdatingHeading() {
		
		// Clears only the heading flag; the subscription is removed only if location updates are
		// also off.
		setHeadingUpdatesStarted(false);
		
    	if (isUpdatesStarted() && 
    			!isLocationUpdatesStarted()) {
    		BBLog.info(TAG, Log.DEBUG, "stopping location/heading updates");
	    	getLocationManager().removeUpdates(this);
	    	setUpdatesStarted(false);
	    	// The worker thread of this subscription ends with its looper.
	    	if (mHandler != null)
	    		mHandler.getLooper().quit();
    	}
	}
	
	@Override
	public int getLocationSource() {
		// Fixed at 0, the GPS source code used in every status, location and heading this class
		// builds.
		return 0;
	}

	/**
	 * LocationListener methods implementation
	 */
	
	@Override
	public void onLocationChanged(Location location) {

		// A null fix is ignored, leaving the current location and heading unchanged.
		if (location != null) {
    		setCurrentLocation( 
    				BBLocation.initLocation(
    					BBPosition.initPosition(location.getLongitude(), location.getLatitude()), 
    					location.getAltitude(), 
    					location.getSpeed(), 
    					location.getAccuracy(), 
    					location.getAccuracy(), 
    					location.getTime(), 
    					0));
    		
    		// A fix without a bearing keeps the previous heading rather than overwriting it.
    		if (location.hasBearing()) { 
				setCurrentHeading(	
					BBHeading.initHeading(
						location.getBearing(), 
						location.getBearing(), 
				 		0.0, 
				 		location.getTime(), 
				 		0));
    		}
    		
    		synchronized(mLocationListenerListSyncObj) { 
	    		for (IBBLocationListener li : getLocationListenerList()) {
	    			// Per listener, a heading is sent first, and only if heading updates are on
	    			// and this fix has a bearing; a location follows only if location updates are
	    			// on.
	    			if (isHeadingUpdatesStarted() && 
	    					location.hasBearing()) { 
	    				li.onHeadingChanged(getCurrentHeading());
	    			}
	    			if (isLocationUpdatesStarted()) { 
	    				li.onLocationChanged(getCurrentLocation());
	    			}
	    		}
    		}
    	}
	}

	@Override
	public void onProviderDisabled(String provider) {
		BBLog.info(TAG, Log.DEBUG, "provider " + provider + " disabled");
		// Listeners are told each time, even if the status was already 1.
		setCurrentStatus(BBLocationSourceStatus.initLocationSourceStatus(1, 0));
		synchronized(mLocationListenerListSyncObj) { 
    		for (IBBLocationListener li : getLocationListenerList()) { 
    			li.onStatusChanged(getCurrentStatus());
    		}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		BBLog.info(TAG, Log.DEBUG, "provider " + provider + " enabled");
		// Status 0 marks the provider available again.
		setCurrentStatus(BBLocationSourceStatus.initLocationSourceStatus(0, 0));
		synchronized(mLocationListenerListSyncObj) { 
    		for (IBBLocationListener li : getLocationListenerList()) { 
    			li.onStatusChanged(getCurrentStatus());
    		}
		}
		// This only republishes the last known fix to the kinds of update that are started,
		// because the subscription already exists.
		if (isLocationUpdatesStarted()) { 
			startUpdatingLocation();
		}
		if (isHeadingUpdatesStarted()) { 
			startUpdatingHeading();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// The old status is kept so listeners hear only real changes.
		BBLocationSourceStatus oldStatus = getCurrentStatus().copy();
		// AVAILABLE maps to 0; out of service and temporarily unavailable both map to 1.
		setCurrentStatus(BBLocationSourceStatus.initLocationSourceStatus(status == LocationProvider.AVAILABLE ? 0 : 1, 0));
		BBLocationSourceStatus currentStatus = getCurrentStatus();
		
		// Example: temporarily unavailable then out of service both give 1, so the second call
		// notifies nobody.
		if (oldStatus.getStatus() != currentStatus.getStatus()) {
			synchronized(mLocationListenerListSyncObj) {
	    		for (IBBLocationListener li : getLocationListenerList()) {
	    			li.onStatusChanged(getCurrentStatus());
	    		}
			}
		}
	}

	@Override
	public void destroy() { 
		
		// With both kinds on, the heading stop keeps the subscription because location is still
		// on, and the location stop then removes it.
		stopUpdatingHeading();
    	stopUpdatingLocation();
    	
    	// Forces all flags off even when neither stop call found a subscription to remove.
    	setLocationUpdatesStarted(false);
    	setHeadingUpdatesStarted(false);
    	setUpdatesStarted(false);
    	
    	synchronized(mLocationListenerListSyncObj) {
    		// Listeners are dropped so no later callback reaches them.
    		getLocationListenerList().clear();
    	}
    	
    	// After this the object is not meant to be reused; a fresh one comes from
    	// initGPSLocationManager.
    	setLocationManager(null);
    	
    	// Quits the worker looper even if the stop calls above did not.
    	if (mHandler != null) { 
    		mHandler.getLooper().quit();
    	}
    	
		// Clearing the singleton lets the next initGPSLocationManager call build a new manager.
		mInstance = null;
	}
	
	@Override
	public String toString() { 
		return "GPS Location Manager";
	}
	
}
