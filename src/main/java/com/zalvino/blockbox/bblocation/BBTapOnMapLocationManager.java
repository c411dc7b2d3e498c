/*
 * Turns positions pushed by a dummy position provider into location and heading updates for
 * registered listeners, acting as the singleton location manager whose source value is 2. Each
 * provider callback either jumps straight to the new position or, when interpolated walking is on
 * and an earlier target exists, starts a Timer that moves the position toward the new target every
 * 250 ms using a BBPositionWalker. Listeners receive only the kinds of update switched on by
 * startUpdatingLocation and startUpdatingHeading. Two lock objects keep the walk state, shared
 * between provider callbacks and the timer thread, apart from the listener list.
 */
package com.zalvino.blockbox.bblocation;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.BBPosition;
import com.zalvino.blockbox.bbcommon.position.BBPositionUtil;
import com.zalvino.blockbox.bbcommon.position.BBPositionWalker;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProviderListener;
import com.zalvino.blockbox.bblocation.exception.BBMissingDummyPositionProviderException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simulates a location/position manager that uses a Dummy Position provider to get a fixed or variable position (manually set by the user or programmatically, ex: tap on map)
 *
 */
public class BBTapOnMapLocationManager implements IBBLocationManager, IBBDummyPositionProviderListener {

	protected final static String TAG = BBTapOnMapLocationManager.class.getSimpleName();
	
	/**
	 * Distance, in the units BBPositionUtil.getDistanceBetweenPositions returns, under which the
	 * walked point snaps onto the target and the walk timer is cancelled.
	 */
	protected final static double INTERPOLATED_WALKING_ARRIVED_DISTANCE = 0.5;
	
	/**
	 * Set only through setDummyPositionProvider, which keeps this object registered on it as a
	 * listener.
	 */
	protected IBBDummyPositionProvider mDummyPositionProvider;
	
	/**
	 * The walker, its timer and the start time describe the single walk in progress; each tap in
	 * walking mode replaces all three, and the timer task measures elapsed seconds from the start
	 * time.
	 */
	protected BBPositionWalker mInterpolatedPositionWalker;
	protected Timer mInterpolatedPositionWalkerTimer;
	protected long mInterpolatedPositionWalkerStartTime;
	/**
	 * Guards the walk state between provider callbacks and the timer thread; the walking branch
	 * and each timer tick hold it while reading or replacing the timer, walker and target.
	 */
	protected final Object mInterpolatedPositionWalkerSyncObj = new Object();

	/**
	 * Boxed so the lazy getters can detect a value that was never set and supply the defaults:
	 * walking off and 2.7777777 m/s.
	 */
	protected Boolean mInterpolatedWalkingEnabled;
	protected Float mInterpolatedWalkingSpeed;
	/**
	 * Latest point computed by the timer task, which is its only writer.
	 */
	protected BBPosition mInterpolatedWalkingPosition;
	/**
	 * Target of the latest tap. It stays null until the first tap, so the first tap always jumps
	 * instead of walking, even with walking enabled.
	 */
	protected BBPosition mNextInterpolatedWalkingPosition;
	
	/**
	 * Registers with the provider at once, so callbacks can arrive before any listener is added or
	 * any update kind is started.
	 */
	protected BBTapOnMapLocationManager(IBBDummyPositionProvider dummyPositionProvider) throws BBMissingDummyPositionProviderException {
		this.setDummyPositionProvider(dummyPositionProvider);
	}
	
	// Singleton
    protected static BBTapOnMapLocationManager mInstance;	

    /**
     * Only the first successful call builds the instance; later calls return it unchanged and
     * ignore their argument, so a different provider has to go through setDummyPositionProvider.
     * If the constructor throws, mInstance stays null and the next call tries again.
     */
    public static BBTapOnMapLocationManager initTapOnMapLocationManager(IBBDummyPositionProvider dummyPositionProvider) throws BBMissingDummyPositionProviderException {
    	BBLog.debug(TAG, 10, "initTapOnMapLocationManager called");

        if (mInstance == null) {
        	mInstance = new BBTapOnMapLocationManager(dummyPositionProvider);
        }
        
        return mInstance;    	
    } 
	
	public IBBDummyPositionProvider getDummyPositionProvider() {
		return mDummyPositionProvider;
	}

	public void setDummyPositionProvider(final IBBDummyPositionProvider dummyPositionProvider) throws BBMissingDummyPositionProviderException {
		// The provider being replaced no longer moves this location. On null, the field is still
		// overwritten with null before the exception is thrown.
		if (this.mDummyPositionProvider != null) {
			this.mDummyPositionProvider.removeDummyPositionProviderListener(this);
		}
		this.mDummyPositionProvider = dummyPositionProvider;
		if (mDummyPositionProvider == null) {
			BBLog.error(TAG, "Missing dummy provider for Tap On Map location manager");
			throw new BBMissingDummyPositionProviderException("Missing dummy provider for Tap On Map location manager");
		}
		// Removing before adding leaves a single registration when the same provider is set again.
		mDummyPositionProvider.removeDummyPositionProviderListener(this);
		mDummyPositionProvider.addDummyPositionProviderListener(this);
	}
	
	public boolean isInterpolatedWalkingEnabled() {
		if(mInterpolatedWalkingEnabled == null) {
			mInterpolatedWalkingEnabled = false;
		}
		
		return this.mInterpolatedWalkingEnabled;
	}
	
	public void setInterpolatedWalkingEnabled(boolean тnterpolatedWalkingEnabled) {
		this.mInterpolatedWalkingEnabled = тnterpolatedWalkingEnabled;
	}
	
	public float getInterpolatedWalkingSpeed() {
		if(this.mInterpolatedWalkingSpeed == null) {
			// 10000 m / 3600 s = 2.777... m/s, the meters-per-second unit later handed to the
			// walker.
			this.mInterpolatedWalkingSpeed = 2.7777777f; // 10 km/h
		}

		return this.mInterpolatedWalkingSpeed;
	}
	
	public void setInterpolatedWalkingSpeed(float interpolatedWalkingSpeed) {
		this.mInterpolatedWalkingSpeed = interpolatedWalkingSpeed;
	}
	
	protected BBPosition getInterpolatedWalkingPosition() {
		return mInterpolatedWalkingPosition;
	}

	protected void setInterpolatedWalkingPosition(BBPosition interpolatedWalkingPosition) {
		this.mInterpolatedWalkingPosition = interpolatedWalkingPosition;
	}
	
	public BBPosition getNextInterpolatedWalkingPosition() {
		return this.mNextInterpolatedWalkingPosition;
	}

	protected void setNextInterpolatedWalkingPosition(BBPosition nextInterpolatedWalkingPosition) {
		this.mNextInterpolatedWalkingPosition = nextInterpolatedWalkingPosition;
	}
	
	protected BBPositionWalker getInterpolatedPositionWalker() {
		return mInterpolatedPositionWalker;
	}

	protected void setInterpolatedPositionWalker(BBPositionWalker interpolatedPositionWalker) {
		this.mInterpolatedPositionWalker = interpolatedPositionWalker;
	}
	
	protected Timer getInterpolatedPositionWalkerTimer() {
		return mInterpolatedPositionWalkerTimer;
	}

	protected void setInterpolatedPositionWalkerTimer(Timer interpolatedPositionWalkerTimer) {
		this.mInterpolatedPositionWalkerTimer = interpolatedPositionWalkerTimer;
	}
	
	protected long getInterpolatedPositionWalkerStartTime() {
		return mInterpolatedPositionWalkerStartTime;
	}

	protected void setInterpolatedPositionWalkerStartTime(long interpolatedPositionWalkerStartTime) {
		this.mInterpolatedPositionWalkerStartTime = interpolatedPositionWalkerStartTime;
	}

	protected List<IBBLocationListener> mLocationListenerList;
	/**
	 * Created on first use; add, remove, clear and the notification loops all reach it under
	 * mLocationListenerListSyncObj.
	 */
	protected List<IBBLocationListener> getLocationListenerList() {
		if(mLocationListenerList == null) {
			BBLog.debug(TAG, 5, "instantiating locationListenerList");
			mLocationListenerList = new ArrayList<>();
		}
		
		return this.mLocationListenerList;
	}

	protected void setLocationListenerList(List<IBBLocationListener> locationListenerList) {
		this.mLocationListenerList = locationListenerList;
	}

	
	protected BBLocation mCurrentLocation;
	@Override
	public BBLocation getCurrentLocation() {
		return mCurrentLocation;
	}	
	
	protected void setCurrentLocation(BBLocation currentLocation) {
		this.mCurrentLocation = currentLocation;
	}	
	
	protected BBHeading mCurrentHeading;
	@Override
	public BBHeading getCurrentHeading() {
		return mCurrentHeading;
	}
	
	protected void setCurrentHeading(BBHeading currentHeading) {
		this.mCurrentHeading = currentHeading;
	}	
	
	protected BBLocationSourceStatus mCurrentStatus;
	@Override
	public BBLocationSourceStatus getCurrentStatus() {
		if(mCurrentStatus == null) {
			BBLog.debug(TAG, 5, "instantiating currentStatus");
			mCurrentStatus = BBLocationSourceStatus.initLocationSourceStatus(0, 2);
		}
		
		return mCurrentStatus;
	}
	
	protected void setCurrentStatus(BBLocationSourceStatus currentStatus) {
		this.mCurrentStatus = currentStatus;
	}		
	

	/**
	 * Only gates listener calls: the current location is still replaced on every callback or tick
	 * while it is false. With the heading flag also false, it ends a running walk on the next
	 * tick.
	 */
	protected boolean mLocationUpdatesStarted;
	
	protected boolean isLocationUpdatesStarted() {
		return mLocationUpdatesStarted;
	}
	
	protected void setLocationUpdatesStarted(boolean locationUpdatesStarted) {
		this.mLocationUpdatesStarted = locationUpdatesStarted;
	}	
	

	protected boolean mHeadingUpdatesStarted;
	
	public boolean isHeadingUpdatesStarted() {
		return mHeadingUpdatesStarted;
	}
	
	public void setHeadingUpdatesStarted(boolean headingUpdatesStarted) {
		this.mHeadingUpdatesStarted = headingUpdatesStarted;
	}	
	
	@Override
	public void addLocationListener(IBBLocationListener locationListener) {
		BBLog.debug(TAG, 10, "addLocationListener called");

		synchronized (mLocationListenerListSyncObj) {
			BBLog.debug(TAG, 3, "adding location listener");
			this.getLocationListenerList().add(locationListener);
		}

	}
	
	/**
	 * Notifications hold this lock for their whole loop, so add and remove from other threads wait
	 * until the loop ends.
	 */
	protected final Object mLocationListenerListSyncObj = new Object();
	@Override
	public void removeLocationListener(IBBLocationListener locationListener) {
		BBLog.debug(TAG, 10, "removeLocationListener called");

		synchronized (mLocationListenerListSyncObj) {
			BBLog.debug(TAG, 3, "removing location listener");
			this.getLocationListenerList().remove(locationListener);
		}
	}
	
	@Override
	public void startUpdatingLocation() {
		BBLog.debug(TAG, 10, "startUpdatingLocation called");
    	BBLog.info(TAG, 3, "starting location/heading updates");

    	// Only sets the flag; nothing is sent until the next provider callback or timer tick.
    	this.setLocationUpdatesStarted(true);
	}
	
	@Override
	public void stopUpdatingLocation() {
		BBLog.debug(TAG, 10, "stopUpdatingLocation called");
    	BBLog.info(TAG, 3, "starting location/heading updates");

    	this.setLocationUpdatesStarted(false);
	}
	
	@Override
	public void startUpdatingHeading() {
		BBLog.debug(TAG, 10, "startUpdatingHeading called");
    	BBLog.info(TAG, 3, "starting location/heading updates");

    	this.setHeadingUpdatesStarted(true);
	}
	
	@Override
	public void stopUpdatingHeading() {
		BBLog.debug(TAG, 10, "stopUpdatingHeading called");
    	BBLog.info(TAG, 3, "starting location/heading updates");

    	this.setHeadingUpdatesStarted(false);
	}

	@Override
	public void onDummyPositionChanged(final BBPosition dummyPosition) {
		// Jump branch, taken when walking is off or when no earlier target exists. Example: with
		// walking on, a first tap A jumps to A and stores A as target; a second tap B then takes
		// the walking branch from A toward B.
		if(!isInterpolatedWalkingEnabled() || (getNextInterpolatedWalkingPosition() == null)) {
			// A walk still running ends here, so its next tick does not move the location away
			// from this tap.
			synchronized (mInterpolatedPositionWalkerSyncObj) {
				if(getInterpolatedPositionWalkerTimer() != null) {
					getInterpolatedPositionWalkerTimer().cancel();
					setInterpolatedPositionWalkerTimer(null);
				}
			}
			// Heading points from the previous location to the tap; with no previous location it
			// stays 0.
			double trueBearing = 0.0;
			if(getCurrentLocation() != null) {
				
				trueBearing = BBPositionUtil.getBearingFromPositionToPosition(getCurrentLocation().getPosition(), dummyPosition);
				
			}
			// The current location is replaced even when no listener is notified, so
			// getCurrentLocation reflects every tap.
			this.setCurrentLocation(BBLocation.initLocation(dummyPosition, 0, 0, 0, 0, new Date().getTime(), 2));
			// Recording the tap as target lets the next tap walk from here once walking is
			// enabled.
			this.setNextInterpolatedWalkingPosition(dummyPosition);
			this.setCurrentHeading(BBHeading.initHeading(trueBearing, trueBearing, 0, new Date().getTime(), 2));
			synchronized (mLocationListenerListSyncObj) {
				IBBLocationListener locationListener;			
				for(Iterator<IBBLocationListener> iter = getLocationListenerList().iterator(); iter.hasNext();) {
					locationListener = iter.next();
					if(mLocationUpdatesStarted) {
						locationListener.onLocationChanged(getCurrentLocation());
					}
					if(mHeadingUpdatesStarted) {
						locationListener.onHeadingChanged(getCurrentHeading());
					}
				}
				
			}
		} else {
			// Walking branch: any earlier walk is cancelled first so two timers never move the
			// location at once; the new walk starts from the last published location, which may
			// lie partway along the old walk.
			synchronized (mInterpolatedPositionWalkerSyncObj) {
				if(getInterpolatedPositionWalkerTimer() != null) {
					getInterpolatedPositionWalkerTimer().cancel();
					setInterpolatedPositionWalkerTimer(null);
				}
				
				setNextInterpolatedWalkingPosition(dummyPosition);
				
				// The walker gets clones of both points; with no current location its path starts
				// and ends at the tap itself.
				BBPositionWalker interpolatedPositionWalker = BBPositionWalker.initBBPositionWalker(new BBPosition[] {getCurrentLocation() == null ? dummyPosition.clone() : getCurrentLocation().getPosition().clone(),
																		   dummyPosition.clone()}, 
																		   false,
																		   true);
				interpolatedPositionWalker.setSpeedMeterPerSecond(getInterpolatedWalkingSpeed());
				
				setInterpolatedPositionWalker(interpolatedPositionWalker);
				// Start time is set before scheduling, so the first tick, 100 ms later, sees about
				// 0.1 s elapsed.
				setInterpolatedPositionWalkerStartTime(System.currentTimeMillis());
				Timer interpolatedPositionWalkerTimer = new Timer("interpolatedPositionWalkerTimer");

				// Fixed-rate scheduling on the timer's own thread: first run after 100 ms, then
				// every 250 ms.
				interpolatedPositionWalkerTimer.scheduleAtFixedRate(new TimerTask() {														   
														@Override
														public void run() {
															synchronized (mInterpolatedPositionWalkerSyncObj) {
																// Elapsed time since the walk began, e.g. 1350 ms
																// gives 1.35 s, which the walker turns into a point
																// along the path at the set speed.
																float secondsElapsed = (System.currentTimeMillis() - getInterpolatedPositionWalkerStartTime()) / 1000f;
																
																setInterpolatedWalkingPosition(getInterpolatedPositionWalker().calcPosition(secondsElapsed, null));

																// Within the arrival distance the point snaps
																// exactly onto the target, so the final published
																// location equals the tap.
																if(BBPositionUtil.getDistanceBetweenPositions(getInterpolatedWalkingPosition(), getNextInterpolatedWalkingPosition()) < INTERPOLATED_WALKING_ARRIVED_DISTANCE) {
																	setInterpolatedWalkingPosition(getNextInterpolatedWalkingPosition());
																}
																
																// The walk ends on arrival, when both update kinds
																// are off, or when walking has been disabled.
																// Cancelling from inside the task makes this run the
																// timer's last, yet this run still publishes below.
																if((BBPositionUtil.getDistanceBetweenPositions(getInterpolatedWalkingPosition(), getNextInterpolatedWalkingPosition()) < INTERPOLATED_WALKING_ARRIVED_DISTANCE) || 
																   ((!mLocationUpdatesStarted && !mHeadingUpdatesStarted) || (!isInterpolatedWalkingEnabled()))) {
																	if(getInterpolatedPositionWalkerTimer() != null) {
																		getInterpolatedPositionWalkerTimer().cancel();
																		setInterpolatedPositionWalkerTimer(null);
																	}
																}
															}
																
															// Bearing from the previously published point to the
															// new one, taken before the location is replaced, so
															// the heading follows the motion over the last tick.
															double trueBearing = 0.0;
															if(getCurrentLocation() != null) {
																
																trueBearing = BBPositionUtil.getBearingFromPositionToPosition(getCurrentLocation().getPosition(), getInterpolatedWalkingPosition());
																
															}
															
															setCurrentLocation(BBLocation.initLocation(getInterpolatedWalkingPosition(), 0, 0, 0, 0, new Date().getTime(), 2));
															setCurrentHeading(BBHeading.initHeading(trueBearing, trueBearing, 0, new Date().getTime(), 2));
															// Same notification rules as the jump branch, but
															// run on the timer thread.
															synchronized (mLocationListenerListSyncObj) {
																IBBLocationListener locationListener;			
																for(Iterator<IBBLocationListener> iter = getLocationListenerList().iterator(); iter.hasNext();) {
																	locationListener = iter.next();
																	if(mLocationUpdatesStarted) {
																		locationListener.onLocationChanged(getCurrentLocation());
																	}
																	if(mHeadingUpdatesStarted) {
																		locationListener.onHeadingChanged(getCurrentHeading());
																	}
																}
															}
														}
				}, 100, 250);

				// Stored while the walk lock is still held, so a later tap or tick always finds
				// this timer to cancel.
				setInterpolatedPositionWalkerTimer(interpolatedPositionWalkerTimer);
			}			
		}
	}
	
	@Override
	public void destroy() {
		// Stops both update kinds, ends any walk, drops all listeners and unregisters from the
		// provider; clearing mInstance lets initTapOnMapLocationManager build a new instance
		// afterwards.
		stopUpdatingHeading();
		stopUpdatingLocation();
		if(getInterpolatedPositionWalkerTimer() != null) {
			getInterpolatedPositionWalkerTimer().cancel();
			setInterpolatedPositionWalkerTimer(null);
		}
		
		synchronized (mLocationListenerListSyncObj) {
			getLocationListenerList().clear();
		}
		
		if(mDummyPositionProvider != null) {
			mDummyPositionProvider.removeDummyPositionProviderListener(this);
			mDummyPositionProvider = null;
			
		}
		
		mInstance = null;
	}	
	
	@Override
	public int getLocationSource() {
		// Fixed source value for this manager; the same 2 is passed into every location and
		// heading it builds.
		return 2;
	}
	
	/**
	 * Returning String representation of the class
	 * 
	 * 
	 */
	@Override 
	public String toString() {
		return "Tap On Map Location Manager";
	}	
	
}
