/*
 * Stores a longitude and latitude pair in degrees, defaulting any coordinate never set to 0.0 when
 * it is read, and can print or copy the pair. Positions come from the static initPosition
 * factories, whose two-argument form takes longitude first.
 */
package com.zalvino.blockbox.bbcommon.position;

public class BBPosition {
	protected static final String TAG = "BBPosition";
	
	protected BBPosition() {}
	
	protected BBPosition(double longitude, double latitude) {
		mLongitude = longitude;
		mLatitude = latitude;
	}
	
	public static BBPosition initPosition() {
		return new BBPosition();
	}
	
	public static BBPosition initPosition(double longitude, double latitude) {
		return new BBPosition(longitude, latitude);
	}
	
	public double getLongitude() {
		if (mLongitude == null) {
			mLongitude = 0.0;
		}
		
		return mLongitude;
	}
	
	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}
	
	public double getLatitude() {
		if (mLatitude == null) {
			mLatitude = 0.0;
		}
		
		return mLatitude;
	}
	
	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}
	
	@Override
	public String toString() {
		// Latitude is printed before longitude, each with six decimals in the default locale, e.g.
		// "latitude = 52.370216, longitude = 4.895168".
		String result = "";
		result += "latitude = ";
		result += String.format("%.6f", mLatitude);
		result += ", ";
		result += "longitude = ";
		result += String.format("%.6f", mLongitude);
		
		return result;
	}
	
	@Override
	public BBPosition clone() {
		// The copy reads through the getters, so unset coordinates come out as 0.0 in the clone.
		return BBPosition.initPosition(getLongitude(), getLatitude());
	}
	
	protected Double mLongitude;
	protected Double mLatitude;
	
}
