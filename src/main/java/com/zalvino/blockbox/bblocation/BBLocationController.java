/*
 * Combines one location manager per configured source into a single stream of location, heading
 * and status events. Each manager is created with the controller as its listener. The controller
 * stores the latest fix and heading and re-posts them on the main looper to its own listeners, but
 * only while the matching start flag is set. Status is aggregated from the non-optional managers
 * and forwarded only when it changes, and separate lock objects guard the manager map and the
 * listener list. Expected order: create through a factory, add listeners, start updates, then
 * destroy, which stops everything and empties both collections.
 */
package com.zalvino.blockbox.bblocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;
import com.zalvino.blockbox.bblocation.exception.BBMissingDummyPositionProviderException;
import com.zalvino.blockbox.bblocation.exception.BBUnknowLocationSourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays") 
public class BBLocationController implements IBBLocationListener {

	protected static final String TAG = "BBLocationController";
	
	/**
	 * Guards the listener list; the posted dispatch runnables hold it while iterating, so add and
	 * remove on other threads wait for a dispatch in progress.
	 */
	protected final Object mLocationListenerListSyncObj = new Object();
	protected List<IBBLocationListener> mLocationListenerList;
	/**
	 * Guards the manager map for start, stop, status and destroy; getLocationManagerMap itself
	 * takes no lock.
	 */
	protected final Object mLocationManagerMapSyncObj = new Object();
	/**
	 * Keyed by source code (0 GPS, 1 WLAN, 2 tap on map), so there is at most one entry per code.
	 */
	protected HashMap<Integer, BBLocationManagerMapEntry> mLocationManagerMap;
	protected BBLocationSourceStatus mCurrentStatus;
	protected BBLocation mCurrentLocation;
	protected BBHeading mCurrentHeading;
	/**
	 * Gates forwarding in onLocationChanged; mHeadingUpdatesStarted does the same for headings.
	 */
	protected boolean mLocationUpdatesStarted;
	protected boolean mHeadingUpdatesStarted;
	protected Context mApplicationContext;
	
	/**
	 * Builds one entry per spec: the manager is created with this controller already registered as
	 * its listener, then marked optional or not and seeded with the manager's current status. A
	 * later spec with the same source code replaces the earlier map entry. An empty list leaves
	 * the map empty, so getCurrentStatus reports 0. An unknown source code aborts construction
	 * with the exception from createLocationManager.
	 */
	@SuppressLint("UseSparseArrays") 
	protected BBLocationController(List<BBLocationSourceSpec> pLocationSourceSpecList, Context pContext) 
			throws BBUnknowLocationSourceException, BBMissingDummyPositionProviderException {
		
		HashMap<Integer, BBLocationManagerMapEntry> locationManagerMap = getLocationManagerMap();
		
		for (BBLocationSourceSpec sourceSpec : pLocationSourceSpecList) {
			BBLocationManagerMapEntry mapEntry = BBLocationManagerMapEntry.initLocationManagerMapEntry();
			mapEntry.setLocationManager(createLocationManager(sourceSpec, this, pContext));
			mapEntry.setOptional(sourceSpec.mOptional);
			mapEntry.setDummyPositionProvider(sourceSpec.mDummyPositionProvider);
			mapEntry.setCurrentStatus(mapEntry.getLocationManager().getCurrentStatus());
			locationManagerMap.put(sourceSpec.mLocationSource, mapEntry);
		}
	}
	
	/**
	 * Asks the system location service whether its GPS provider is enabled, independent of any
	 * controller instance.
	 */
	public static boolean isGpsEnabled(Context pContext) {
		
		LocationManager lm = (LocationManager)pContext.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public static boolean isWlanLocationEnabled(Context pContext) {
		
		LocationManager lm = (LocationManager)pContext.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	public static BBLocationController initLocationController(List<BBLocationSourceSpec> pLocationSourceSpecList, Context pContext) 
			throws BBUnknowLocationSourceException, BBMissingDummyPositionProviderException {
		
		BBLog.info(TAG, 3, "initializing location controller: spec list = " + TextUtils.join(", ", pLocationSourceSpecList));
		return new BBLocationController(pLocationSourceSpecList, pContext);
	}
	
	/**
	 * Exceptions are logged and turned into null, so callers must check the result.
	 */
	public static BBLocationController initDefaultLocationController(Context pContext) {
		
		BBLog.debug(TAG, 10, "initDefaultLocationController called");
		List<BBLocationSourceSpec> locationSpecList = new ArrayList<BBLocationSourceSpec>();
		// GPS (0) is optional, WLAN (1) is required
		locationSpecList.add(BBLocationSourceSpec.initLocationSourceSpec(0, 
				true, null));
		locationSpecList.add(BBLocationSourceSpec.initLocationSourceSpec(1, 
				false, null));
		try {
			return initLocationController(locationSpecList, pContext);
		} catch (BBUnknowLocationSourceException e) {
			BBLog.error(TAG, "Unable to initialize location controller", e, true);
			return null;
		} catch (BBMissingDummyPositionProviderException e) {
			BBLog.error(TAG, "Unable to initialize location controller", e, true);
			return null;
		}
	}
	
	/**
	 * The only source, 2, is optional and the aggregate counts only required sources, so this
	 * controller's getCurrentStatus always reports 0 and onStatusChanged never posts.
	 */
	public static BBLocationController initDefaultTapOnMapLocationController(Context pContext, 
			IBBDummyPositionProvider pDummyPositionProvider) {
		
		BBLog.debug(TAG, 10, "initDefaultTapOnMapLocationController called");
		List<BBLocationSourceSpec> locationSpecList = new ArrayList<BBLocationSourceSpec>();
		// source 2 = tap on map
		locationSpecList.add(BBLocationSourceSpec.initLocationSourceSpec(2, 
				true, pDummyPositionProvider));
		try {
			return initLocationController(locationSpecList, pContext);
		} catch (BBUnknowLocationSourceException e) {
			BBLog.error(TAG, "Unable to initialize location controller", e, true);
			return null;
		} catch (BBMissingDummyPositionProviderException e) {
			BBLog.error(TAG, "Unable to initialize location controller", e, true);
			return null;
		}
	}
	
	public BBLocation getCurrentLocation() {
		
		return mCurrentLocation;
	}
	
	protected void setCurrentLocation(BBLocation pCurrentLocation) {
		
		mCurrentLocation = pCurrentLocation;
	}
	
	public BBHeading getCurrentHeading() {
		
		return mCurrentHeading;
	}
	
	protected void setCurrentHeading(BBHeading pCurrentHeading) {
		
		mCurrentHeading = pCurrentHeading;
	}
	
	/**
	 * Recomputes the aggregate on every call and replaces mCurrentStatus with a new object whose
	 * source is -1. Only required entries count. With GPS optional at 1 and WLAN required at 0 the
	 * result is 0; with WLAN at 1 it is 1, whatever GPS reports.
	 */
	public BBLocationSourceStatus getCurrentStatus() {
		
		BBLog.debug(TAG, 10, "getCurrentStatus called");
		int status = 0;
		synchronized (mLocationManagerMapSyncObj) {
			for (Map.Entry<Integer, BBLocationManagerMapEntry> entryLocationManager : getLocationManagerMap().entrySet()) {
				BBLocationManagerMapEntry mapEntry = entryLocationManager.getValue();
				BBLocationSourceStatus managerStatus = mapEntry.getCurrentStatus();
				BBLog.info(TAG, 5, "location controller: manager status: " + managerStatus.toString());
				// any required source being available (1) makes the controller available
				if (!mapEntry.mOptional) {
					if (managerStatus.mStatus == 1) {
						status = 1;
					}	
				}
			}
		}
		mCurrentStatus = BBLocationSourceStatus.initLocationSourceStatus(status, -1);
		BBLog.info(TAG, 5, "location controller status: " + mCurrentStatus.toString());
		return mCurrentStatus;
	}
	
	/**
	 * Public and returns the live map, created lazily; code that changes or iterates it should
	 * hold mLocationManagerMapSyncObj, as the methods here do.
	 */
	public HashMap<Integer, BBLocationManagerMapEntry> getLocationManagerMap() {

		if (mLocationManagerMap == null) {
			BBLog.debug(TAG, 5, "instantiating locationManagerMap");
			mLocationManagerMap = new HashMap<Integer, BBLocationManagerMapEntry>();
		}
		return mLocationManagerMap;
	}

	protected void setLocationManagerMap(HashMap<Integer, BBLocationManagerMapEntry> pLocationManagerMap) {
		
		mLocationManagerMap = pLocationManagerMap;
	}

	protected List<IBBLocationListener> getLocationListenerList() {

		if (mLocationListenerList == null) {
			BBLog.debug(TAG, 5, "instantiating locationListenerList");
			mLocationListenerList = new ArrayList<IBBLocationListener>();
		}
		return mLocationListenerList;
	}

	protected void setLocationListenerList(List<IBBLocationListener> pLocationListenerList) {
		
		mLocationListenerList = pLocationListenerList;
	}

	public boolean isLocationUpdatesStarted() {
		return mLocationUpdatesStarted;
	}

	protected void setLocationUpdatesStarted(boolean pLocationUpdatesStarted) {
		this.mLocationUpdatesStarted = pLocationUpdatesStarted;
	}

	public boolean isHeadingUpdatesStarted() {
		return mHeadingUpdatesStarted;
	}

	protected void setHeadingUpdatesStarted(boolean pHeadingUpdatesStarted) {
		this.mHeadingUpdatesStarted = pHeadingUpdatesStarted;
	}

	/**
	 * Static factory keyed on mLocationSource; each created manager gets the controller as its
	 * listener before it is returned. Any other code, e.g. 3, is logged and thrown as
	 * BBUnknowLocationSourceException.
	 */
	protected static IBBLocationManager createLocationManager(BBLocationSourceSpec pLocationSourceSpec, 
			BBLocationController pLocationController, Context pContext) 
					throws BBUnknowLocationSourceException, BBMissingDummyPositionProviderException {
		
		BBLog.debug(TAG, 10, "createLocationManager called");
		IBBLocationManager locationManager;
		if (pLocationSourceSpec.mLocationSource == 0) {
			BBLog.info(TAG, 3, "creating GPS location manager");
			locationManager = BBGPSLocationManager.initGPSLocationManager(pContext);
			locationManager.addLocationListener(pLocationController);
		} else if (pLocationSourceSpec.mLocationSource == 1) {
			BBLog.info(TAG, 3, "creating WLAN location manager");
			locationManager = BBWLANLocationManager.initWLANLocationManager(pContext);
			locationManager.addLocationListener(pLocationController);
		} else if (pLocationSourceSpec.mLocationSource == 2) {
			BBLog.info(TAG, 3, "creating Tap on Map location manager");
			locationManager = BBTapOnMapLocationManager.initTapOnMapLocationManager(pLocationSourceSpec.mDummyPositionProvider);
			locationManager.addLocationListener(pLocationController);
		} else {
			BBLog.error(TAG, "Unknown location source: " + pLocationSourceSpec.mLocationSource);
			throw new BBUnknowLocationSourceException("Unknown location source: " + pLocationSourceSpec.mLocationSource);
		}
		
		return locationManager;
	}

	/**
	 * The list accepts duplicates, so a listener added twice is called twice per event; remove
	 * drops one occurrence per call.
	 */
	public void addLocationListener(IBBLocationListener pLocationListener) {
		
		BBLog.debug(TAG, 10, "addLocationListener called");
		synchronized (mLocationListenerListSyncObj) {
			BBLog.debug(TAG, 3, "adding location listener");
			getLocationListenerList().add(pLocationListener);
		}
	}

	public void removeLocationListener(IBBLocationListener pLocationListener) {
		
		BBLog.debug(TAG, 10, "removeLocationListener called");
		synchronized (mLocationListenerListSyncObj) {
			BBLog.debug(TAG, 3, "removing location listener");
			getLocationListenerList().remove(pLocationListener);
		}
	}

	/**
	 * The flag is set before the managers start, so fixes they report during startup are already
	 * forwarded.
	 */
	public void startUpdatingLocation() {

		BBLog.debug(TAG, 10, "startUpdatingLocation called");
		mLocationUpdatesStarted = true;
		synchronized (mLocationManagerMapSyncObj) {
			BBLog.info(TAG, 3, "starting location updates");
			for (Map.Entry<Integer, BBLocationManagerMapEntry> entry : getLocationManagerMap().entrySet()) {
				entry.getValue().getLocationManager().startUpdatingLocation();
			}
		}
	}

	/**
	 * Clearing the flag first stops forwarding at once; fixes that still arrive update
	 * mCurrentLocation but reach no listener.
	 */
	public void stopUpdatingLocation() {
		
		BBLog.debug(TAG, 10, "stopUpdatingLocation called");
		mLocationUpdatesStarted = false;
		synchronized (mLocationManagerMapSyncObj) {
			BBLog.info(TAG, 3, "stopping location updates");
			for (Map.Entry<Integer, BBLocationManagerMapEntry> entry : getLocationManagerMap().entrySet()) {
				entry.getValue().getLocationManager().stopUpdatingLocation();
			}
		}
	}

	public void startUpdatingHeading() {
		
		BBLog.debug(TAG, 10, "startUpdatingHeading called");
		mHeadingUpdatesStarted = true;
		synchronized (mLocationManagerMapSyncObj) {
			BBLog.info(TAG, 3, "starting heading updates");
			for (Map.Entry<Integer, BBLocationManagerMapEntry> entry : getLocationManagerMap().entrySet()) {
				entry.getValue().getLocationManager().startUpdatingHeading();
			}
		}
	}

	public void stopUpdatingHeading() {
		
		BBLog.debug(TAG, 10, "stopUpdatingHeading called");
		mHeadingUpdatesStarted = false;
		synchronized (mLocationManagerMapSyncObj) {
			BBLog.info(TAG, 3, "stopping heading updates");
			for (Map.Entry<Integer, BBLocationManagerMapEntry> entry : getLocationManagerMap().entrySet()) {
				entry.getValue().getLocationManager().stopUpdatingHeading();
			}
		}
	}

	/**
	 * Order matters: updates stop before listeners are cleared and managers destroyed, and the map
	 * is emptied last. Later start calls then reach no manager, and getCurrentStatus reports 0.
	 */
	public void destroy() {

		stopUpdatingHeading();
		stopUpdatingLocation();
		synchronized (mLocationListenerListSyncObj) {
			getLocationListenerList().clear();
		}
		synchronized (mLocationManagerMapSyncObj) {
			BBLog.info(TAG, 3, "starting heading updates");
			HashMap<Integer, BBLocationManagerMapEntry> locationManagerMap = getLocationManagerMap();
			for (Map.Entry<Integer, BBLocationManagerMapEntry> entry : locationManagerMap.entrySet()) {
				entry.getValue().getLocationManager().destroy();
			}
			locationManagerMap.clear();
		}
	}

	/**
	 * Stores the fix even when updates are stopped, so getCurrentLocation reflects it; listeners
	 * are called later on the main thread, never from within this call.
	 */
	@Override
	public void onLocationChanged(final BBLocation pLocation) {
		
		BBLog.debug(TAG, 10, "onLocationChanged called");
		setCurrentLocation(pLocation);
		if (mLocationUpdatesStarted) {
			// A new Handler on the main looper for each event; pLocation is captured as final, so
			// each runnable delivers exactly the fix it was posted with.
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// A listener that adds or removes listeners inside its callback would change
					// the list during this for-each on the same thread and raise
					// ConcurrentModificationException.
					synchronized (mLocationListenerListSyncObj) {
						BBLog.info(TAG, 10, "location changed: " + pLocation.getPosition().toString());
						for (IBBLocationListener locationListener : getLocationListenerList()) {
							locationListener.onLocationChanged(pLocation);
						}
					}
				}
			};
			handler.post(myRunnable);
		}
	}

	/**
	 * Same pattern as onLocationChanged, gated by mHeadingUpdatesStarted instead.
	 */
	@Override
	public void onHeadingChanged(final BBHeading pHeading) {

		BBLog.debug(TAG, 10, "onHeadingChanged called");
		setCurrentHeading(pHeading);
		if (mHeadingUpdatesStarted) {
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					synchronized (mLocationListenerListSyncObj) {
						BBLog.info(TAG, 10, "heading changed: " + pHeading.toString());
						for (IBBLocationListener locationListener : getLocationListenerList()) {
							locationListener.onHeadingChanged(pHeading);
						}
					}
				}
			};
			handler.post(myRunnable);
		}
	}

	/**
	 * Records a per-source status and notifies listeners only when the aggregate changes; they
	 * receive the aggregate (source -1), not the per-source status.
	 */
	@Override
	public void onStatusChanged(final BBLocationSourceStatus pLocationSourceStatus) {

		BBLog.debug(TAG, 10, "onHeadingChanged called");
		// Snapshot taken before the entry is updated, so the comparison below sees the previous
		// aggregate.
		final BBLocationSourceStatus oldStatus = getCurrentStatus().copy();
		synchronized (mLocationManagerMapSyncObj) {
			// A status for a source with no entry is ignored; the recomputed aggregate then equals
			// the old one, so nothing is posted.
			BBLocationManagerMapEntry mapEntry = getLocationManagerMap().get(pLocationSourceStatus.mLocationSource);
			if (mapEntry != null) {
				mapEntry.setCurrentStatus(pLocationSourceStatus);
			}
		}
		final BBLocationSourceStatus newCurrentStatus = getCurrentStatus();
		// E.g. required WLAN going from 0 to 1 moves the aggregate from 0 to 1 and posts; a change
		// of optional GPS never moves it, so nothing is posted.
		if (oldStatus.mStatus != newCurrentStatus.mStatus) {
			BBLog.info(TAG, 5, "status changed: " + newCurrentStatus.toString());
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					synchronized (mLocationListenerListSyncObj) {
						for (IBBLocationListener locationListener : getLocationListenerList()) {
							locationListener.onStatusChanged(newCurrentStatus);
						}
					}
				}
			};
			handler.post(myRunnable);
		}
	}
}
