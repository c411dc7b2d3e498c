package com.zalvino.blockbox.bblocationfilter;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.BBPosition;
import com.zalvino.blockbox.bbcommon.position.BBPositionUtil;
import com.zalvino.blockbox.bblocation.BBLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Decides whether incoming locations are used. A location passes on accuracy or on timeout, and
 * then must also clear the optional minimum distance and time gaps from the last accepted one.
 */
public class BBLocationFilter {
	protected static final String TAG = "BBLocationFilter";
	
	protected List<IBBLocationFilterListener> mLocationFilterListenerList;
	protected final Object mLocationFilterListenerListSyncObj = new Object();
	protected final Object mCheckFilterStatusSyncObj = new Object();
	
	protected Date mLocationFilterCreatedTimestamp = new Date();
	protected BBLocation mPreviousLocation;
	protected BBLocation mLastAcceptedLocation;
	/**
	 * Null means unset; each getter stores its default on first read.
	 */
	protected Integer mLocationFilterStatus;
	protected Double mTimeToFirstFix;
	protected Double mAccuracyThreshold;
	protected Double mTimeOutThreshold;
	protected Double mMinDistanceDelta;
	protected Double mMinTimeDelta;
	
	/***********************************
	 * CONSTRUCTORS
	 ***********************************/
	protected BBLocationFilter(Double accuracyThreshold, Double timeOutThreshold, Double minDistanceDelta, Double minTimeDelta){
		mAccuracyThreshold = accuracyThreshold;
		mTimeOutThreshold = timeOutThreshold;
		mMinDistanceDelta = minDistanceDelta;
		mMinTimeDelta = minTimeDelta;
	}
	
	/**
	 * Method to get a proper BBLocationFilter object
	 * @return the filter
	 */
	public static BBLocationFilter initLocationFilter(){
		BBLog.debug(TAG, 10, "initLocationFilter called");
		
		// All thresholds null, so getter defaults apply: accuracy 100, timeout 120000 ms, no
		// minimum distance or time gap.
		return new BBLocationFilter(null, null, null, null);
	}
	
	/**
	 * Method to get a proper BBLocationFilter object
	 * @param accuracyThreshold the location accuracy threshold
	 * @param timeOutThreshold the location filter timeout
	 * @param minDistanceDelta the location min distance delta
	 * @param minTimeDelta the location min time delta
	 * @return the filter
	 */
	public static BBLocationFilter initLocationFilter(double accuracyThreshold, double timeOutThreshold, double minDistanceDelta, double minTimeDelta){
		BBLog.debug(TAG, 10, "initLocationFilter called");
		
		return new BBLocationFilter(accuracyThreshold, timeOutThreshold, minDistanceDelta, minTimeDelta);
	}
	
	/**
	 * Get the previous location processed by the filter
	 * @return the location
	 */
	public BBLocation getPreviousLocation() {
		return mPreviousLocation;
	}
	
	/**
	 * Set the previous location
	 * @param previousLocation the location
	 */
	protected void setPreviousLocation(BBLocation previousLocation) {
		mPreviousLocation = previousLocation;
	}

	/**
	 * Get the last location accepted by the filter
	 * @return the location
	 */
	public BBLocation getLastAcceptedLocation() {
		// Refreshes the status first, so this getter may notify listeners.
		checkFilterStatus();
		
		return mLastAcceptedLocation;
	}

	/**
	 * Set the last location accepted by the filter
	 * @param lastAcceptedLocation the location
	 */
	protected void setLastAcceptedLocation(BBLocation lastAcceptedLocation) {
		// Time to first fix is recorded only for the first accepted location, in ms since filter
		// creation.
		if(mLastAcceptedLocation == null){
			setTimeToFirstFix(System.currentTimeMillis() - getLocationFilterCreatedTimestamp().getTime());
		}
		
		mLastAcceptedLocation = lastAcceptedLocation;
	}

	/**
	 * Get the current filter status
	 * @return the current filter status (-1 until the first check)
	 */
	public int getLocationFilterStatus(){
		if(mLocationFilterStatus == null){
			mLocationFilterStatus = -1;
		}
		
		return mLocationFilterStatus;
	}
	
	/**
	 * Set the current filter status and notify the listeners if it changed
	 * @param locationFilterStatus the current filter status
	 */
	protected void setLocationFilterStatus(int locationFilterStatus){
		// Read through the getter so an unset status counts as -1 and the first check always
		// notifies.
		boolean statusChanged = (getLocationFilterStatus() != locationFilterStatus);
		
		mLocationFilterStatus = locationFilterStatus;
		
		if(statusChanged){
			// Listeners run while the list lock is held; a listener must not add or remove
			// listeners from this callback, or the ArrayList iteration fails.
			synchronized (mLocationFilterListenerListSyncObj) {
				BBLog.info(TAG, 10, "status changed: " + mLocationFilterStatus);
				
				for(IBBLocationFilterListener listener : getLocationFilterListenerList()){
					listener.onLocationFilterStatusChanged(this, mLocationFilterStatus);
				}
			}
		}
	}

	/**
	 * Get the list of location filter listeners
	 * @return the listeners
	 */
	public List<IBBLocationFilterListener> getLocationFilterListenerList() {
		if(mLocationFilterListenerList == null){
			mLocationFilterListenerList = new ArrayList<IBBLocationFilterListener>();
		}
		
		return mLocationFilterListenerList;
	}

	/**
	 * Set the list of location filter listeners
	 * @param locationFilterListenerList the listeners
	 */
	protected void setLocationFilterListenerList(
			List<IBBLocationFilterListener> locationFilterListenerList) {
		this.mLocationFilterListenerList = locationFilterListenerList;
	}

	/**
	 * Get the current accuracy threshold
	 * @return the threshold
	 */
	public double getAccuracyThreshold() {
		if(mAccuracyThreshold == null){
			mAccuracyThreshold = 100.0;
		}
		
		return mAccuracyThreshold;
	}

	/**
	 * Set the accuracy threshold
	 * @param accuracyThreshold the threshold
	 */
	public void setAccuracyThreshold(double accuracyThreshold) {
		mAccuracyThreshold = accuracyThreshold;
	}

	/**
	 * Get the current timeout threshold
	 * @return the threshold
	 */
	public double getTimeOutThreshold() {
		if(mTimeOutThreshold == null){
			mTimeOutThreshold = 120000.0;
		}
		
		return mTimeOutThreshold;
	}

	/**
	 * Set the timeout threshold
	 * @param timeOutThreshold the threshold
	 */
	public void setTimeOutThreshold(double timeOutThreshold) {
		mTimeOutThreshold = timeOutThreshold;
	}

	/**
	 * Get the current min distance delta
	 * @return the delta
	 */
	public double getMinDistanceDelta() {
		if(mMinDistanceDelta == null){
			mMinDistanceDelta = 0.0;
		}
		
		return mMinDistanceDelta;
	}

	/**
	 * Set the min distance delta
	 * @param minDistanceDelta the delta
	 */
	public void setMinDistanceDelta(double minDistanceDelta) {
		this.mMinDistanceDelta = minDistanceDelta;
	}

	/**
	 * Get the current min time delta
	 * @return the delta
	 */
	public double getMinTimeDelta() {
		if(mMinTimeDelta == null){
			mMinTimeDelta = 0.0;
		}
		
		return mMinTimeDelta;
	}

	/**
	 * Set the min time delta
	 * @param minTimeDelta the delta
	 */
	public void setMinTimeDelta(double minTimeDelta) {
		this.mMinTimeDelta = minTimeDelta;
	}

	/**
	 * Get the time to first fix
	 * @return the time (ms), -1 if unknown
	 */
	public double getTimeToFirstFix() {
		if(mTimeToFirstFix == null){
			mTimeToFirstFix = -1.0;
		}
		
		return mTimeToFirstFix;
	}

	/**
	 * Set the time to first fix
	 * @param timeToFirstFix the time (ms)
	 */
	public void setTimeToFirstFix(double timeToFirstFix) {
		BBLog.info(TAG, 3, "time to first fix = " + timeToFirstFix);
		
		this.mTimeToFirstFix = timeToFirstFix;
	}

	/**
	 * Get the filter creation timestamp
	 * @return the timestamp
	 */
	public Date getLocationFilterCreatedTimestamp() {
		return mLocationFilterCreatedTimestamp;
	}

	/**
	 * Set the filter creation timestamp
	 * @param locationFilterCreatedTimestamp the timestamp
	 */
	protected void setLocationFilterCreatedTimestamp(
			Date locationFilterCreatedTimestamp) {
		this.mLocationFilterCreatedTimestamp = locationFilterCreatedTimestamp;
	}

	/**
	 * Add a location filter listener
	 * @param locationFilterListener the location filter listener
	 */
	public void addLocationFilterListener(IBBLocationFilterListener locationFilterListener){
		BBLog.debug(TAG, 10, "addLocationFilterListener called");
		
		synchronized (mLocationFilterListenerListSyncObj) {
			BBLog.debug(TAG, 3, "adding location filter listener");
			
			getLocationFilterListenerList().add(locationFilterListener);
		}
	}
	
	/**
	 * Remove location filter listener
	 * @param locationFilterListener the location filter listener
	 */
	public void removeLocationFilterListener(IBBLocationFilterListener locationFilterListener){
		BBLog.debug(TAG, 10, "removeLocationFilterListener called");
		
		synchronized (mLocationFilterListenerListSyncObj) {
			BBLog.debug(TAG, 3, "removing location filter listener");
			
			getLocationFilterListenerList().remove(locationFilterListener);
		}
	}
	
	/**
	 * Ask the filter to verify if the location can be used.
	 * @param location the location to verify
	 * @return is location compliant to the filter rules
	 */
	public boolean useLocation(BBLocation location){
		BBLog.debug(TAG, 10, "useLocation called");
		
		boolean useLocation = false;
		
		// The same instance as the last accepted one is accepted again with no checks and no state
		// change.
		if(location == mLastAcceptedLocation){
			useLocation = true;
		}else{
			BBLocation lastAcceptedLocation = mLastAcceptedLocation;
			
			// Before any fix, a placeholder stamped at filter creation stands in, so the timeout
			// counts from creation. Example: with timeout 120000, a poor fix arriving 130000 ms
			// after creation is accepted.
			if(lastAcceptedLocation == null){
				lastAcceptedLocation = BBLocation.initLocation(BBPosition.initPosition(0.0, 0.0), 
						0.0, 
						0.0, 
						10000.0, 
						10000.0, 
						getLocationFilterCreatedTimestamp().getTime(), 
						-1);
			}
			
			//check accuracy
			if(location.getHorizontalAccuracy() <= getAccuracyThreshold()){
				BBLog.debug(TAG, 10, "accuracy threshold is met: useLocation = true");
				
				useLocation = true;
			}else{
				//check timeout
				if((location.getTimestamp() - lastAcceptedLocation.getTimestamp()) >= getTimeOutThreshold()){
					BBLog.debug(TAG, 10, "timeout threshold is met: useLocation = true");
					
					useLocation = true;
				}
			}
			
			//check minDistanceDelta
			if(useLocation && getMinDistanceDelta()>0 && mLastAcceptedLocation != null){
				double distance = BBPositionUtil.getDistanceBetweenPositions(lastAcceptedLocation.getPosition(), location.getPosition());
				
				if(distance < getMinDistanceDelta()){
					BBLog.debug(TAG, 10, "minDistanceDelta threshold is not met: useLocation = false");
					
					useLocation = false;
				}
			}
			
			//check minTimeDelta
			if(useLocation && getMinTimeDelta()>0 && mLastAcceptedLocation != null){
				double deltaTime = location.getTimestamp() - lastAcceptedLocation.getTimestamp();
				
				if(deltaTime < getMinTimeDelta()){
					BBLog.debug(TAG, 10, "minTimeDelta threshold is not met: useLocation = false");
					
					useLocation = false;
				}
			}
			
			// Every processed location becomes the previous one, accepted or not.
			setPreviousLocation(location);
			
			if(useLocation){
				setLastAcceptedLocation(location);
			}
			
			// Status is refreshed after each processed location, so listeners may be notified from
			// here.
			checkFilterStatus();
			
			BBLog.info(TAG, 10, "use location (" + location.toStringShort() + "): " + useLocation);
		}
		
		return useLocation;
	}
	
	/**
	 * Method to check filter status: 0 while a recent location is accepted, 1 otherwise
	 */
	protected void checkFilterStatus(){
		BBLog.debug(TAG, 10, "checkFilterStatus called");
		
		// Serialises checks so two callers cannot interleave status updates and notifications.
		synchronized (mCheckFilterStatusSyncObj) {
			int status = 1;
			
			if(mLastAcceptedLocation != null){
				// Location timestamps are compared with the wall clock in ms. Example: timeout
				// 120000 and a last fix 130000 ms old give status 1; with no accepted fix the
				// status stays 1.
				long deltaTime = System.currentTimeMillis() - mLastAcceptedLocation.getTimestamp();
				status = (deltaTime > getTimeOutThreshold()) ? 1 : 0;
			}
			
			BBLog.info(TAG, 10, "filter status = " + status);
			
			setLocationFilterStatus(status);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("Location filter: acc threshold = ");
		// Raw fields are printed, so unset thresholds show as null rather than their defaults.
		buffer.append(mAccuracyThreshold);
		buffer.append(", timeout threshold = ");
		buffer.append(mTimeOutThreshold);
		buffer.append(", min dist delta = ");
		buffer.append(mMinDistanceDelta);
		buffer.append(", min time delta = ");
		buffer.append(mMinTimeDelta);
		
		return buffer.toString();
	}

}
