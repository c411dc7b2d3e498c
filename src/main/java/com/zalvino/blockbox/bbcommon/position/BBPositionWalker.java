/*
 * Simulates movement along a polyline of positions at a set speed and returns where a walker is
 * after a given running time. The constructor precomputes cumulative segment distances, adding a
 * closing segment back to the first point when repeating. calcPosition finds the segment that
 * contains the travelled distance and interpolates with BBPositionUtil.getPositionOnLine. The
 * travelled distance wraps modulo the total length, so the walk loops unless stopAtEnd is set,
 * which holds the walker at the last point. Speed starts at 5 km/h.
 */
package com.zalvino.blockbox.bbcommon.position;

public class BBPositionWalker {
	public static BBPositionWalker initBBPositionWalker(BBPosition[] path, boolean repeat) {
		return new BBPositionWalker(path, repeat, false);
	}
	
	public static BBPositionWalker initBBPositionWalker(BBPosition[] path, boolean repeat, boolean stopAtEnd) {
		return new BBPositionWalker(path, repeat, stopAtEnd);
	}
	
	protected BBPositionWalker(BBPosition[] path, boolean repeat, boolean stopAtEnd) {
		if ((path == null) || (path.length < 1)) {
			throw new IllegalArgumentException("The path for the walker should contain at least one positions");
		}
		
		mPath = path;
		
		// A single point needs no distances. stopAtEnd stays false here, and calcPosition returns
		// that point for any time.
		if (mPath.length == 1) {
			mPathTotalDistance = 0;
			mAccumulatedDistances = new float[1];
			mAccumulatedDistances[0] = 0;
		}
		else {
			mStopAtEndPosition = stopAtEnd;
			if (mStopAtEndPosition) {
				repeat = false; // cannot repeat if stop at end is configured
			}
			// Repeating adds one slot for the segment from the last point back to the first,
			// reached through i % length. For example, 3 points give 4 cumulative entries: 0, d01,
			// d01+d12 and d01+d12+d20.
			int pathSize = repeat ? mPath.length + 1 : mPath.length;
			mPathTotalDistance = 0;
			mAccumulatedDistances = new float[pathSize];
			mAccumulatedDistances[0] = 0;
			for (int i=1; i<pathSize; ++i) {
				mPathTotalDistance += BBPositionUtil.getDistanceBetweenPositions(mPath[i-1], mPath[i % mPath.length]);
				mAccumulatedDistances[i] = mPathTotalDistance;
			}
		}
		
		setSpeedKilometerPerHour(5);
	}
	
	protected BBPosition[] mPath;
	protected float mPathTotalDistance;
	protected float[] mAccumulatedDistances; 
	protected float mSpeed; // m/s
	protected boolean mStopAtEndPosition;
		
	public void setSpeedMeterPerSecond(float speed) {
		mSpeed = speed;
	}
	
	public void setSpeedKilometerPerHour(float speed) {
		// 1 km/h = 1000m/3600s = 5/18m/s
		mSpeed = speed * 1000 / 3600f;
	}
	
	public BBPosition calcPosition(float runningTime, BBPosition resultPosition) {
		BBPosition result = resultPosition;
		if (result == null) {
			result = BBPosition.initPosition();
		}
		
		// A path whose points all coincide stays at its first point.
		if (mPath.length == 1 || mPathTotalDistance == 0) {
			result.setLatitude(mPath[0].getLatitude());
			result.setLongitude(mPath[0].getLongitude());
			return result;
		}
		
		// Example: 5 km/h (about 1.389 m/s) for 100 s over a 120 m total gives 138.9 % 120 = 18.9
		// m along the route.
		float posAlongRoutePassed = (runningTime * mSpeed) % mPathTotalDistance;
		if (mStopAtEndPosition && (runningTime * mSpeed) >= mPathTotalDistance) {
			return mPath[mPath.length - 1];
		}
		
		// Picks the first cumulative distance greater than the travelled one, so segment i starts
		// at mPath[i-1]. The offset into the segment is the travelled distance minus that
		// segment's starting cumulative value.
		for (int i=1; i<mAccumulatedDistances.length; ++i) {
			if (mAccumulatedDistances[i] > posAlongRoutePassed) {
				BBPosition lastPosition = mPath[i-1];
				BBPosition nextPosition = mPath[i % mPath.length];
				float distBetweenPositions = mAccumulatedDistances[i-1]; // store starting point
								
				BBPositionUtil.getPositionOnLine(lastPosition, nextPosition, posAlongRoutePassed - distBetweenPositions, result);
				
				return result;
			}
		}
		
		return null;
	}
	
	public BBPosition[] getPath() {
		return mPath;
	}
}
