/*
 * Holds one location fix: position, altitude, speed, horizontal and vertical accuracy, a
 * millisecond timestamp and a numeric source code, created through the initLocation factories.
 * Fields are boxed so that null marks a value never set. Each getter replaces null with a default
 * (position 0,0, -1 for numbers, 0 for the timestamp) and stores it, so the first get also writes
 * the field. toString and toStringShort render the fix for logging and map source codes to names.
 */
package com.zalvino.blockbox.bblocation;

import com.zalvino.blockbox.bbcommon.position.BBPosition;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BBLocation {

	protected static final String TAG = "BBLocation";
	
	protected BBPosition mPosition;
	
	protected Double mAltitude;
	
	protected Double mSpeed;
	
	protected Double mHorizontalAccuracy;
	
	protected Double mVerticalAccuracy;
	
	protected Integer mLocationSource;
	
	protected Long mTimestamp;
	
	/**
	 * Protected, so instances come from the initLocation factories or from subclasses; any
	 * argument may be null and then stays unset until its getter runs.
	 */
	protected BBLocation(BBPosition pPosition, Double pAltitude, Double pSpeed, Double pHorizontalAccuracy,
			Double pVerticalAccuracy, Long pTimestamp, Integer pLocationSource) {
		mPosition = pPosition;
		mAltitude = pAltitude;
		mSpeed = pSpeed;
		mHorizontalAccuracy = pHorizontalAccuracy;
		mVerticalAccuracy = pVerticalAccuracy;
		mLocationSource = pLocationSource;
		mTimestamp = pTimestamp;
	}
	
	/**
	 * Empty fix with every field null, so each getter returns its default, e.g. getAltitude gives
	 * -1.0 and getLocationSource gives -1.
	 */
	public static BBLocation initLocation() {

		return new BBLocation(null, null, null, null, null, null, null);
	}

	public static BBLocation initLocation(BBPosition pPosition,
			double pAltitude, double pSpeed,
			double pHorizontalAccuracy, double pVerticalAccuracy,
			long pTimestamp, int pLocationSource) {

		return new BBLocation(pPosition, pAltitude, pSpeed, pHorizontalAccuracy,
				pVerticalAccuracy, pTimestamp, pLocationSource);
	}
	
	/**
	 * A missing position becomes a new 0.0, 0.0 position that is kept, so later calls return the
	 * same object.
	 */
	public BBPosition getPosition() {
		
		if (mPosition == null) {
			mPosition = BBPosition.initPosition(0.0, 0.0);
		}
		return mPosition;
	}
	
	public void setPosition(BBPosition pPosition) {
		
		mPosition = pPosition;
	}
	
	public double getAltitude() {
		
		if (mAltitude == null) {
			mAltitude = -1.0;
		}
		return mAltitude;
	}
	
	public void setAltitude(double pAltitude) {
		
		mAltitude = pAltitude;
	}
	
	public double getSpeed() {
		
		if (mSpeed == null) {
			mSpeed = -1.0;
		}
		return mSpeed;
	}
	
	public void setSpeed(double pSpeed) {
		
		mSpeed = pSpeed;
	}
	
	public double getHorizontalAccuracy() {
		
		if (mHorizontalAccuracy == null) {
			mHorizontalAccuracy = -1.0;
		}
		return mHorizontalAccuracy;
	}
	
	public void setHorizontalAccuracy(double pHorizontalAccuracy) {
		
		mHorizontalAccuracy = pHorizontalAccuracy;
	}
	
	public double getVerticalAccuracy() {
		
		if (mVerticalAccuracy == null) {
			mVerticalAccuracy = -1.0;
		}
		return mVerticalAccuracy;
	}
	
	public void setVerticalAccuracy(double pVerticalAccuracy) {
		
		mVerticalAccuracy = pVerticalAccuracy;
	}
	
	public long getTimestamp() {
		
		if (mTimestamp == null) {
			mTimestamp = 0L;
		}
		return mTimestamp;
	}
	
	public void setTimestamp(long pTimestamp) {
		
		mTimestamp = pTimestamp;
	}
	
	public int getLocationSource() {
		
		if (mLocationSource == null) {
			mLocationSource = -1;
		}
		return mLocationSource;
	}
	
	public void setLocationSource(int pLocationSource) {
		
		mLocationSource = pLocationSource;
	}

	/**
	 * Calls getLocationSource and getTimestamp, which fill in defaults, but reads altitude,
	 * accuracies and speed straight from the fields, so those print as null when unset and no
	 * getter has run yet.
	 */
	@Override
	public String toString() {
		
		String sourceName = "Unknown";
		// Codes other than -1, 0, 1 and 2 keep the initial Unknown name; e.g. 5 prints source =
		// Unknown.
		if (getLocationSource() == -1) {
			sourceName = "Unknown";
		} else if (getLocationSource() == 0) {
			sourceName = "GPS";
		} else if (getLocationSource() == 1) {
			sourceName = "WLAN";
		} else if (getLocationSource() == 2) {
			sourceName = "TAP ON MAP";
		}
		// A new formatter is built on each call; Date takes the timestamp as milliseconds since
		// the epoch, and Z appends the default time zone's offset, such as +0100.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String time = sdf.format(new Date(getTimestamp()));
		return ("pos (" + getPosition().toString() + ")" + ", hor acc = " + mHorizontalAccuracy + 
				", alt = " + mAltitude + ", vert acc = " + mVerticalAccuracy + ", speed = " + mSpeed +
				", time = " + time + ", source = " + sourceName);
	}

	/**
	 * Same source and time formatting as toString, but shows only position, horizontal accuracy,
	 * time and source.
	 */
	public String toStringShort() {
		
		String sourceName = "Unknown";
		if (getLocationSource() == -1) {
			sourceName = "Unknown";
		} else if (getLocationSource() == 0) {
			sourceName = "GPS";
		} else if (getLocationSource() == 1) {
			sourceName = "WLAN";
		} else if (getLocationSource() == 2) {
			sourceName = "TAP ON MAP";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		String time = sdf.format(new Date(getTimestamp()));
		return ("pos = " + getPosition().toString() + ", hor acc = " + mHorizontalAccuracy + ", time = " + time + ", source = " + sourceName);
	}
}
