/*
 * Geodesic helpers on BBPosition values: bearing and distance between two points via
 * android.location.Location, a destination point from a start, distance and bearing on a sphere,
 * and a point a given distance along the line between two positions. Bearing and distance share
 * two static Location objects under one lock, so concurrent callers wait for each other instead of
 * overwriting each other's coordinates. getPositionOnLine chains these: it takes the bearing from
 * the first point to the second, then projects from the first point.
 */
package com.zalvino.blockbox.bbcommon.position;

import android.location.Location;

import java.util.Date;

public class BBPositionUtil {
	protected static final String TAG = "BBPositionUtil";
	
	/**
	 * Mean Earth radius in kilometres, matching the metre-to-kilometre conversion in the polar
	 * projection. It is public and not final, so changing it alters every later projection.
	 */
	static public double EARTH_RADIUS = 6371.01;
	
	static public double getBearingFromPositionToPosition(BBPosition from, BBPosition to) {
		synchronized (mReuseSyncObj) {
			mReuseLocation1.setLatitude(from.getLatitude());
			mReuseLocation1.setLongitude(from.getLongitude());
			mReuseLocation1.setTime(mReuseDate.getTime());
			
			mReuseLocation2.setLatitude(to.getLatitude());
			mReuseLocation2.setLongitude(to.getLongitude());
			mReuseLocation2.setTime(mReuseDate.getTime());
			
			double result = mReuseLocation1.bearingTo(mReuseLocation2);
			// Location.bearingTo returns degrees from -180 to 180. Adding 360 to negative values
			// maps the result to 0 up to 360, e.g. -90 (west) becomes 270.
			if (result < 0) {
				result += 360.0;
			}
			
			return result;
		}
	}
	
	static public double getDistanceBetweenPositions(BBPosition position1, BBPosition position2) {
		synchronized (mReuseSyncObj) {			
			mReuseLocation1.setLatitude(position1.getLatitude());
			mReuseLocation1.setLongitude(position1.getLongitude());
			mReuseLocation1.setTime(mReuseDate.getTime());
			
			mReuseLocation2.setLatitude(position2.getLatitude());
			mReuseLocation2.setLongitude(position2.getLongitude());
			mReuseLocation2.setTime(mReuseDate.getTime());
			
			// The result is in metres, a float widened to double.
			return mReuseLocation1.distanceTo(mReuseLocation2);
		}
	}
	
	static public BBPosition getPolarPositionFromPosition(BBPosition position, double distanceMeters, double bearing) {
		return getPolarPositionFromPosition(position, distanceMeters, bearing, null);
	}
	
	/**
	 * Writes into resultPosition when one is given and allocates a new position otherwise, so
	 * callers can reuse one object in a loop. The bearing is in degrees clockwise from north.
	 */
	static public BBPosition getPolarPositionFromPosition(BBPosition position, double distanceMeters, double bearing, BBPosition resultPosition) {
		BBPosition result = resultPosition;
		if (result == null) {
			result = BBPosition.initPosition();
		}
		
		// The angular distance is the distance divided by the radius in the same unit, so metres
		// become kilometres to match EARTH_RADIUS; e.g. 1000 m gives 1/6371.01, about 0.000157
		// rad.
		double distanceKilometer = distanceMeters / 1000;
		// This is the spherical destination formula. For bearing 0 it reduces to asin(sin(lat +
		// d)), i.e. the start latitude plus the angular distance.
		double latitude2 = Math.asin((Math.sin(degreesToRadians(position.getLatitude())) * Math.cos(distanceKilometer / EARTH_RADIUS)) 
				+ (Math.cos(degreesToRadians(position.getLatitude())) * Math.sin(distanceKilometer / EARTH_RADIUS) * Math.cos(degreesToRadians(bearing))));
		// The longitude is not wrapped to -180..180, so crossing the antimeridian can give values
		// outside that range.
		double longitude2 =
				degreesToRadians(position.getLongitude())
				+ Math.atan2(
						Math.sin(degreesToRadians(bearing)) * Math.sin(distanceKilometer / EARTH_RADIUS) * Math.cos(degreesToRadians(position.getLatitude())),
						Math.cos(distanceKilometer / EARTH_RADIUS) - (Math.sin(degreesToRadians(position.getLatitude())) * Math.sin(latitude2))
						);
		
		result.setLatitude(radiansToDegrees(latitude2));
		result.setLongitude(radiansToDegrees(longitude2));
		
		return result;
	}
	
	/**
	 * distanceMeters is measured from p1 along the initial bearing toward p2 and is not clamped,
	 * so a distance longer than the segment lands beyond p2.
	 */
	static public BBPosition getPositionOnLine(BBPosition p1, BBPosition p2, double distanceMeters, BBPosition resultPosition) {
		BBPosition result = resultPosition;
		if (result == null) {
			result = BBPosition.initPosition();
		}
		
		double bearing = getBearingFromPositionToPosition(p1, p2);
		
		getPolarPositionFromPosition(p1, distanceMeters, bearing, result);
		
		return result;
	}
	
	// distance in meters
	static public boolean isPositionWithinXXmOfPosition(double distance, BBPosition p1, BBPosition p2) {
		// The check is inclusive: positions exactly distance metres apart count as within.
		return (getDistanceBetweenPositions(p1, p2) <= distance);
	}
	
	static public double degreesToRadians(double degrees) {
		return Math.toRadians(degrees);
	}
	
	static public double radiansToDegrees(double radians) {
		return Math.toDegrees(radians);
	}
	
	/**
	 * Shared scratch objects; use them only while holding mReuseSyncObj.
	 */
	static private Location mReuseLocation1 = new Location("");
	static private Location mReuseLocation2 = new Location("");
	static private Date mReuseDate = new Date();
	static final protected Object mReuseSyncObj = new Object();
}
