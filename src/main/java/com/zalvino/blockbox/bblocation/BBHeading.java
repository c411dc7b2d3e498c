/*
 * Mutable holder for one heading reading: true and magnetic heading, heading accuracy, a timestamp
 * and a source code. The fields are boxed so the no-argument factory can leave them all unset.
 * Each getter replaces a null with a default on first read and stores it: 0.0 for both headings,
 * -1.0 for accuracy, 0 for the timestamp and -1 for the source. The two toString methods print the
 * raw fields, so unset values show as null until a getter has filled them.
 */
package com.zalvino.blockbox.bblocation;

public class BBHeading { 
	
	protected static final String TAG = "BBHeading";

	protected Double mTrueHeading = null;
	protected Double mMagneticHeading = null;
	
	protected Double mMagneticHeadingAccuracy = null;
    protected Long mTimestamp = null; // milliseconds since 1970
    protected Integer mLocationSource = null;
	
	/**
	 * Protected so instances come from the initHeading factories.
	 */
	protected BBHeading(Double trueHeading, Double magneticHeading, Double magneticHeadingAccuracy, Long timestamp, Integer locationSource) { 
		mTrueHeading = trueHeading;
		mMagneticHeading = magneticHeading;
		mMagneticHeadingAccuracy = magneticHeadingAccuracy;
		mLocationSource = locationSource;
		mTimestamp = timestamp;
	}
	
	/**
	 * Every field stays null until a setter or getter fills it.
	 */
	public static BBHeading initHeading() {
		return new BBHeading(null, null, null, null, null);
	}
	
	public static BBHeading initHeading(
			double trueHeading, 
			double magneticHeading, 
			double magneticHeadingAccuracy, 
			long timestamp, 
			int locationSource) {
		// The primitive arguments are autoboxed, so every field of this heading is set.
		return new BBHeading(trueHeading,
						     magneticHeading, 
							 magneticHeadingAccuracy, 
							 timestamp, 
							 locationSource);
	}

	public double getTrueHeading() {
		if (mTrueHeading == null) { 
			mTrueHeading = 0.0;
		}
		return mTrueHeading;
	}

	public void setTrueHeading(double trueHeading) {
		this.mTrueHeading = trueHeading;
	}

	public double getMagneticHeading() {
		if (mMagneticHeading == null) { 
			mMagneticHeading = 0.0;
		}
		return mMagneticHeading;
	}

	public void setMagneticHeading(double magneticHeading) {
		this.mMagneticHeading = magneticHeading;
	}

	public double getMagneticHeadingAccuracy() {
		if (mMagneticHeadingAccuracy == null) { 
			// Unlike the headings, an unset accuracy reads as -1.0.
			mMagneticHeadingAccuracy = -1.0;
		}
		return mMagneticHeadingAccuracy;
	}

	public void setMagneticHeadingAccuracy(double magneticHeadingAccuracy) {
		this.mMagneticHeadingAccuracy = magneticHeadingAccuracy;
	}

	public long getTimestamp() {
		if (mTimestamp == null) { 
			mTimestamp = 0L;
		}
		return mTimestamp;
	}

	public void setTimestamp(long timestamp) {
		this.mTimestamp = timestamp;
	}

	public int getLocationSource() {
		if (mLocationSource == null) { 
			mLocationSource = -1;
		}
		return mLocationSource;
	}

	public void setLocationSource(int locationSource) {
		this.mLocationSource = locationSource;
	}
	
	@Override
	public String toString() {
		return	"true heading = " + mTrueHeading + ", " + 
				"magnetic heading = " + mMagneticHeading + ", " + 
				"acc = " + mMagneticHeadingAccuracy + ", " + 
				"time = " + mTimestamp + ", " + 
				"source = " + mLocationSource;
	}
	
	/**
	 * Same as toString but without the true heading.
	 */
	public String toStringShort() { 
		return	"magnetic heading = " + mMagneticHeading + ", " + 
				"acc = " + mMagneticHeadingAccuracy + ", " + 
				"time = " + mTimestamp + ", " + 
				"source = " + mLocationSource;
	}
	
}
