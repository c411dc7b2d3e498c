/*
 * Wraps the platform network location provider in one shared instance that turns its fixes into
 * BBLocation, BBHeading and BBLocationSourceStatus values and passes them to registered
 * IBBLocationListener objects. Location and heading subscriptions each set their own flag, but
 * they share a single platform registration. That registration is made on a worker thread running
 * its own Looper, and it is removed only when both flags are off. Each start first replays the
 * provider's last known fix to the listeners. Listener-list access is guarded by
 * mLocationListenerListSyncObj, while the stop methods and the worker's registration step lock the
 * instance itself. Status codes are 0 for available and 1 for unavailable, and every value this
 * class creates carries source 1.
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

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.BBPosition;

import java.util.ArrayList;
import java.util.List;

public class BBWLANLocationManager implements IBBLocationManager, LocationListener {

	protected static final String TAG = BBWLANLocationManager.class.getSimpleName();
	/**
	 * Both constants are passed to requestLocationUpdates, the time as minimum milliseconds and
	 * the distance as minimum metres, so zero means every fix the provider produces is delivered.
	 */
	protected static final int LOCATION_DIST_REQUEST = 0;
	protected static final int LOCATION_TIMEOUT_REQUEST = 0;

	/**
	 * Created by initWLANLocationManager and cleared by destroy; BBWLANLocationManagerStatic holds
	 * its own separate reference to the same object.
	 */
	protected static BBWLANLocationManager mInstance = null;

	protected List<IBBLocationListener> mLocationListenerList;
	protected final Object mLocationListenerListSyncObj = new Object();

	/**
	 * The first two flags record which kinds of update callers want. mUpdatesStarted records
	 * whether the shared platform registration and its worker are active, and the stop methods
	 * clear it only once neither of the other two is set.
	 */
	protected boolean mLocationUpdatesStarted;
	protected boolean mHeadingUpdatesStarted;
	protected boolean mUpdatesStarted;

	protected Context mApplicationContext;
	protected LocationManager mLocationManager;

	protected BBLocation mCurrentLocation;
	protected BBHeading mCurrentHeading;
	protected BBLocationSourceStatus mCurrentStatus;

	/**
	 * Assigned on the worker thread, and each new worker replaces it. Quitting its looper is how
	 * the stop methods and destroy end that thread; it stays null until the first worker runs.
	 */
	private Handler mHandler = null;


	protected BBWLANLocationManager(Context context) {
		super();
		BBLog.debug(TAG, 10, "BBWLANLocationManager called");

		mApplicationContext = context;
		mLocationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);

		// status 0 = available, 1 = unavailable; location source 1 = WLAN
		if(!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			mCurrentStatus = BBLocationSourceStatus.initLocationSourceStatus(1, 1);
		else
			mCurrentStatus = BBLocationSourceStatus.initLocationSourceStatus(0, 1);
	}

	public static BBWLANLocationManager initWLANLocationManager(Context context) {
		BBLog.debug(TAG, 10, "initWLANLocationManager called");

		// The first call's context is kept; later contexts are ignored until destroy clears
		// mInstance.
		if(mInstance == null)
			mInstance = new BBWLANLocationManager (context);

		return mInstance;
	}

	protected List<IBBLocationListener> getLocationListenerList() {
		// Created lazily so callers never see null; destroy empties the list rather than dropping
		// it.
		if (mLocationListenerList == null) {
			BBLog.debug(TAG, 5, "instantiating locationListenerList");

			mLocationListenerList = new ArrayList<IBBLocationListener>();
		}

		return mLocationListenerList;
	}

	protected void setLocationListenerList(List<IBBLocationListener> mLocationListenerList) {
		this.mLocationListenerList = mLocationListenerList;
	}

	public BBLocation getCurrentLocation() {
		return mCurrentLocation;
	}

	protected void setCurrentLocation(BBLocation mCurrentLocation) {
		this.mCurrentLocation = mCurrentLocation;
	}

	public BBHeading getCurrentHeading() {
		return mCurrentHeading;
	}

	protected void setCurrentHeading(BBHeading mCurrentHeading) {
		this.mCurrentHeading = mCurrentHeading;
	}

	public BBLocationSourceStatus getCurrentStatus() {
		return mCurrentStatus;
	}	

	protected void setCurrentStatus(BBLocationSourceStatus mCurrentStatus) {
		this.mCurrentStatus = mCurrentStatus;
	}

	protected boolean isLocationUpdatesStarted() {
		return mLocationUpdatesStarted;
	}

	protected void setLocationUpdatesStarted(boolean mLocationUpdatesStarted) {
		this.mLocationUpdatesStarted = mLocationUpdatesStarted;
	}

	protected boolean isHeadingUpdatesStarted() {
		return mHeadingUpdatesStarted;
	}

	protected void setHeadingUpdatesStarted(boolean mHeadingUpdatesStarted) {
		this.mHeadingUpdatesStarted = mHeadingUpdatesStarted;
	}

	protected Context getApplicationContext() {
		return mApplicationContext;
	}

	protected void setApplicationContext(Context mApplicationContext) {
		this.mApplicationContext = mApplicationContext;
	}

	protected boolean isUpdatesStarted() {
		return mUpdatesStarted;
	}

	protected void setUpdatesStarted(boolean mUpdatesStarted) {
		this.mUpdatesStarted = mUpdatesStarted;
	}

	protected LocationManager getLocationManager() {
		return mLocationManager;
	}

	protected void setLocationManager(LocationManager mLocationManager) {
		this.mLocationManager = mLocationManager;
	}

	@Override
	public void addLocationListener(IBBLocationListener locationListener) {
		BBLog.debug(TAG, 10, "addLocationListener called");

		// ArrayList keeps duplicates, so a listener added twice is notified twice and needs two
		// removals. Callbacks run while this same lock is held and the list is being iterated, so
		// a callback that adds or removes a listener changes the list mid-iteration.
		synchronized (mLocationListenerListSyncObj) {
			BBLog.debug(TAG, 3, "adding location listener");

			getLocationListenerList().add(locationListener);
		}
	}

	@Override
	public void removeLocationListener(IBBLocationListener locationListener) {
		BBLog.debug(TAG, 10, "removeLocationListener called");

		synchronized (mLocationListenerListSyncObj) {
			BBLog.debug(TAG, 3, "removing location listener");

			getLocationListenerList().remove(locationListener);
		}
	}

	@Override
	public void startUpdatingLocation() {
		BBLog.debug(TAG, 10, "startUpdatingLocation called");

		setLocationUpdatesStarted(true);
		// Seeds the current values from the last cached network fix so listeners hear something
		// before the first live update; with no cached fix, nothing is sent until the provider
		// reports.
		Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if(location != null) {
			setCurrentLocation(BBLocation.initLocation(BBPosition.initPosition(location.getLongitude(), location.getLatitude()), 
					location.getAltitude(), location.getSpeed(), location.getAccuracy(), 
					location.getAccuracy(), location.getTime(), 1));
			// Here the bearing becomes the heading whether or not the fix has one, whereas
			// onLocationChanged checks hasBearing first.
			mCurrentHeading = BBHeading.initHeading(location.getBearing(), location.getBearing(), 0.0, 
					location.getTime(), 1);

			synchronized(mLocationListenerListSyncObj) {
				for(IBBLocationListener locationListener:getLocationListenerList())
					locationListener.onLocationChanged(getCurrentLocation());
			}
		}

		// Only a start made while no registration is active spawns a worker. A later start of
		// either kind, including the restarts from onProviderEnabled and onStatusChanged, just
		// replays the last fix.
		if(!isUpdatesStarted()) {
			BBLog.info(TAG, 3, "starting location/heading updates");

			setUpdatesStarted(true);

			// The worker thread prepares its own Looper so platform callbacks are delivered on it.
			// Looper.loop() blocks until a stop or destroy() quits that looper through mHandler.
			Thread thread = new Thread("BBWLANLocationManager") {
				public void run() {
					Looper.prepare();
					mHandler = new Handler();

					// A stop or destroy that came first leaves nothing to register, and this
					// looper then ends at once.
					synchronized (BBWLANLocationManager.this) {
						if (isUpdatesStarted()) {
							getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, BBWLANLocationManager.LOCATION_TIMEOUT_REQUEST, 
									BBWLANLocationManager.LOCATION_DIST_REQUEST, BBWLANLocationManager.this);
						} else {
							Looper.myLooper().quit();
						}
					}

					Looper.loop();

					BBLog.debug(TAG, 10, "location update requested");
				}
			};

			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	@Override
	public synchronized void stopUpdatingLocation() {
		BBLog.debug(TAG, 10, "stopUpdatingLocation called");

		setLocationUpdatesStarted(false);

		// For example, with both kinds started, stopping location leaves the registration running,
		// and the later stopUpdatingHeading removes it.
		if(isUpdatesStarted() && !isHeadingUpdatesStarted()) {
			BBLog.info(TAG, 3, "stopping location/heading updates");

			getLocationManager().removeUpdates(this);					
			setUpdatesStarted(false);
			// The worker thread of this subscription ends with its looper.
			if (mHandler != null)
				mHandler.getLooper().quit();
		}
	}

	/**
	 * Mirrors startUpdatingLocation for heading: the same seeding and the same shared worker, but
	 * the replay goes to onHeadingChanged.
	 */
	@Override
	public void startUpdatingHeading() {
		BBLog.debug(TAG, 10, "startUpdatingHeading called");

		setHeadingUpdatesStarted(true);
		Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if(location != null) {
			setCurrentLocation(BBLocation.initLocation(BBPosition.initPosition(location.getLongitude(), location.getLatitude()), 
					location.getAltitude(), location.getSpeed(), location.getAccuracy(), 
					location.getAccuracy(), location.getTime(), 1));
			setCurrentHeading(BBHeading.initHeading(location.getBearing(), location.getBearing(), 0.0, 
					location.getTime(), 1));

			synchronized(mLocationListenerListSyncObj) {
				for(IBBLocationListener locationListener:getLocationListenerList())
					locationListener.onHeadingChanged(getCurrentHeading());
			}
		}

		if(!isUpdatesStarted()) {
			BBLog.info(TAG, 3, "starting location/heading updates");

			setUpdatesStarted(true);

			Thread thread = new Thread("BBWLANLocationManager") {
				public void run() {
					Looper.prepare();
					mHandler = new Handler();

					// A stop or destroy that came first leaves nothing to register, and this
					// looper then ends at once.
					synchronized (BBWLANLocationManager.this) {
						if (isUpdatesStarted()) {
							getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, BBWLANLocationManager.LOCATION_TIMEOUT_REQUEST, 
									BBWLANLocationManager.LOCATION_DIST_REQUEST, BBWLANLocationManager.this);
						} else {
							Looper.myLooper().quit();
						}
					}

					Looper.loop();

					BBLog.debug(TAG, 10, "location update requested");
				}
			};

			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	/**
	 * Mirrors stopUpdatingLocation; the registration is removed only once location updates are off
	 * as well.
	 */
	@Override
	public synchronized void stopUpdatingHeading() {
		BBLog.debug(TAG, 10, "stopUpdatingHeading called");

		setHeadingUpdatesStarted(false);

		if(isUpdatesStarted() && !isLocationUpdatesStarted()) {
			BBLog.info(TAG, 3, "stopping location/heading updates");

			getLocationManager().removeUpdates(this);					
			setUpdatesStarted(false);
			// The worker thread of this subscription ends with its looper.
			if (mHandler != null)
				mHandler.getLooper().quit();
		}
	}

	/**
	 * This platform callback is delivered on the worker's looper thread. The location is always
	 * replaced, but the heading is replaced only when the fix carries a bearing, so a fix without
	 * one keeps the previous heading.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if(location != null) {
			setCurrentLocation(BBLocation.initLocation(BBPosition.initPosition(location.getLongitude(), location.getLatitude()), 
					location.getAltitude(), location.getSpeed(), location.getAccuracy(), 
					location.getAccuracy(), location.getTime(), 1));

			if(location.hasBearing()) 
				setCurrentHeading(BBHeading.initHeading(location.getBearing(), location.getBearing(), 0.0,
						location.getTime(), 1));

			synchronized(mLocationListenerListSyncObj) {
				for(IBBLocationListener listener:getLocationListenerList()) {
					// Which events each listener receives depends on the manager's flags, not on
					// the listener: heading only while heading is wanted and this fix has a
					// bearing, location only while location is wanted.
					if(isHeadingUpdatesStarted() && location.hasBearing())
						listener.onHeadingChanged(getCurrentHeading());

					if(isLocationUpdatesStarted())
						listener.onLocationChanged(getCurrentLocation());
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		BBLog.info(TAG, 3, "provider " + provider + " disabled");

		// Marks the source unavailable and tells every listener, leaving the platform registration
		// in place.
		setCurrentStatus(BBLocationSourceStatus.initLocationSourceStatus(1, 1));

		synchronized (mLocationListenerListSyncObj) {
			for(IBBLocationListener locationListener:getLocationListenerList())
				locationListener.onStatusChanged(getCurrentStatus());
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		BBLog.info(TAG, 3, "provider " + provider + " enabled");

		setCurrentStatus(BBLocationSourceStatus.initLocationSourceStatus(0, 1));

		synchronized (mLocationListenerListSyncObj) {
			for(IBBLocationListener locationListener:getLocationListenerList())
				locationListener.onStatusChanged(getCurrentStatus());
		}

		// Re-running the start methods replays the last known fix; while mUpdatesStarted is still
		// set, no second worker is created.
		if(isLocationUpdatesStarted()) startUpdatingLocation();

		if(isHeadingUpdatesStarted()) startUpdatingHeading();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		boolean statusChanged;
		int statusCode;
		BBLocationSourceStatus oldStatus = getCurrentStatus().copy();		

		// map the Android provider status onto 0 = available, 1 = unavailable
		if(status == LocationProvider.AVAILABLE)
			statusCode = 0;
		else
			statusCode = 1;

		setCurrentStatus(BBLocationSourceStatus.initLocationSourceStatus(statusCode, 1));
		// Only the status code is compared. For example, AVAILABLE arriving while the status is
		// already 0 gives 0 == 0, so listeners hear nothing and no restart happens.
		statusChanged = (oldStatus.getStatus() != getCurrentStatus().getStatus());

		if(statusChanged) {
			synchronized(mLocationListenerListSyncObj) {
				for(IBBLocationListener locationListener:getLocationListenerList())
					locationListener.onStatusChanged(getCurrentStatus());
			}
			// Restarts happen only on a change to available, and they replay the last fix to
			// listeners.
			if(getCurrentStatus().getStatus() == 0) {
				if(isLocationUpdatesStarted()) startUpdatingLocation();

				if(isHeadingUpdatesStarted()) startUpdatingHeading();
			}
		}
	}

	@Override
	public void destroy() {
		// Order matters when both kinds run: stopUpdatingHeading sees location still wanted and
		// keeps the registration, then stopUpdatingLocation sees heading off, removes the updates
		// and quits the looper. The resets below leave all three flags false whatever state came
		// before.
		stopUpdatingHeading();
		stopUpdatingLocation();

		setLocationUpdatesStarted(false);
		setHeadingUpdatesStarted(false);
		setUpdatesStarted(false);

		synchronized(mLocationListenerListSyncObj) {
			getLocationListenerList().clear();
		}

		setLocationManager(null);

		// Quits the most recent worker's looper even when neither stop call removed the
		// registration.
		if(mHandler != null)
			mHandler.getLooper().quit();	

		// Clearing mInstance makes the next initWLANLocationManager build a fresh instance rather
		// than return this one.
		mInstance = null;
	}

	@Override
	public int getLocationSource() {
		// Matches the source code 1 passed into every location, heading and status this class
		// creates.
		return 1;
	}

	@Override
	public String toString() {
		return "WLAN Location Manager";
	}

}
