/*
 * Tracks which points lie near a player and fires proximity notifications for them, at most once
 * per time window for each point. checkPointProximity sorts every point into one of three distance
 * bands. Points inside the radius go into the returned set and may fire. Points inside the radius
 * plus the distance delta keep their last fire time. Points farther out lose it, so their next
 * approach fires at once. Listeners are added and removed under
 * mPointProximityListenerListSyncObj. That same lock also guards the listener loop and the
 * fire-time map inside the inner band.
 */
package com.zalvino.blockbox.bbpoint.proximity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.BBPositionUtil;
import com.zalvino.blockbox.bbpoint.BBPlayer;
import com.zalvino.blockbox.bbpoint.BBPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BBPointProximityUtil 
{
	protected static final String TAG										= BBPointProximityUtil.class.getSimpleName();
	
	/**
	 * Created lazily by its getter and otherwise only touched while holding
	 * mPointProximityListenerListSyncObj.
	 */
	List<IBBPointProximityListener> mPointProximityListenerList;
	protected final Object mPointProximityListenerListSyncObj 				= new Object();
	
	/**
	 * Holds null until the first read, when the getter fills in 60. A constructor argument of null
	 * therefore means the default.
	 */
	protected Integer mPointProximityRadius;
	public int getPointProximityRadius() 
	{
		if(mPointProximityRadius == null)
			mPointProximityRadius = 60;
		
		return mPointProximityRadius;
	}
	public void setPointProximityRadius(int pPointProximityRadius) 
	{
		mPointProximityRadius = pPointProximityRadius;
	}
	
	/**
	 * Added to the radius to form an outer band. Points in that band neither fire nor forget their
	 * last fire time, so a player hovering at the edge does not cause repeated notifications.
	 */
	protected Integer mMinDistanceDelta;
	public int getMinDistanceDelta() 
	{
		if(mMinDistanceDelta == null)
			mMinDistanceDelta = 30;
		
		return mMinDistanceDelta;
	}
	public void setMinDistanceDelta(int pMinDistanceDelta) 
	{
		mMinDistanceDelta = pMinDistanceDelta;
	}
	
	/**
	 * Compared against a difference of Date.getTime() values, so it is in milliseconds. The
	 * default 1000 * 60 is 60000 ms, one minute.
	 */
	protected Integer mMinTimeDelta;
	public int getMinTimeDelta() 
	{
		if(mMinTimeDelta == null)
			mMinTimeDelta = 1000 * 60;
		
		return mMinTimeDelta;
	}
	public void setMinTimeDelta(int pMinTimeDelta) 
	{
		mMinTimeDelta = pMinTimeDelta;
	}
	
	protected List<IBBPointProximityListener> getPointProximityListenerList() 
	{
		if(mPointProximityListenerList == null)
		{
			BBLog.debug(TAG, 5, "instantiating pointProximityListenerList");
			mPointProximityListenerList = new ArrayList<IBBPointProximityListener>();
		}
		
		return mPointProximityListenerList;
	}
	protected void setPointProximityListenerList(List<IBBPointProximityListener> pPointProximityListenerList)
	{
		mPointProximityListenerList = pPointProximityListenerList;
	}
	
	/**
	 * Maps each point to the last time it fired. An entry exists only while the point stays within
	 * the radius plus the distance delta.
	 */
	protected Map<BBPoint, Date> mProximityPoints;
	protected Map<BBPoint, Date> getProximityPoints() 
	{
		if(mProximityPoints == null)
			mProximityPoints = new HashMap<BBPoint, Date>();
		
		return mProximityPoints;
	}
	protected void setProximityPoints(Map<BBPoint, Date> pProximityPoints) 
	{
		mProximityPoints = pProximityPoints;
	}
	
	///////////////////////// CONSTRUCTORS /////////////////////////
	
	protected BBPointProximityUtil(Integer pPointProximityRadius, Integer pMinDistanceDelta, Integer pMinTimeDelta) 
	{
		mPointProximityRadius = pPointProximityRadius;
		mMinDistanceDelta = pMinDistanceDelta;
		mMinTimeDelta = pMinTimeDelta;
	}
	
	/**
	 * All three settings stay null here, so the getters later resolve them to 60, 30 and 60000.
	 */
	public static BBPointProximityUtil initPointProximityUtil() 
	{
		return new BBPointProximityUtil(null, null, null);
	}
	
	public static BBPointProximityUtil initPointProximityUtil(int pPointProximityRadius) 
	{
		return new BBPointProximityUtil(pPointProximityRadius, null, null);
	}
	
	public static BBPointProximityUtil initPointProximityUtil(int pPointProximityRadius, int pMinDistanceDelta, int pMinTimeDelta) 
	{
		return new BBPointProximityUtil(pPointProximityRadius, pMinDistanceDelta, pMinTimeDelta);
	}

	/////////////////////////////////////////////////////////////////
	
	public void addPointProximityListener(IBBPointProximityListener pPointProximityListener) 
	{
		BBLog.debug(TAG, 10, "addPointProximityListener called");
		
		synchronized(mPointProximityListenerListSyncObj) 
		{
			BBLog.debug(TAG, 3, "adding point proximity listener");
			getPointProximityListenerList().add(pPointProximityListener);
		}
	}

	public void removePointProximityListener(IBBPointProximityListener pPointProximityListener) 
	{
		BBLog.debug(TAG, 10, "removePointProximityListener called");
		
		synchronized(mPointProximityListenerListSyncObj) 
		{
			BBLog.debug(TAG, 3, "removing point proximity listener");
			getPointProximityListenerList().remove(pPointProximityListener);
		}
	}

	/**
	 * Returns the points inside the radius that are triggerable for the current player and are not
	 * the player object itself. pPointList must not be null. Notifications and fire-time
	 * bookkeeping happen as a side effect of the scan.
	 */
	public Set<BBPoint> checkPointProximity(BBPlayer pCurrentPlayer, Set<BBPoint> pPointList, Set<BBPoint> pProvidedNearbyPointList) 
	{
		// create NearbyPointList if not provided, otherwise clear it
		Set<BBPoint> nearbyPointList = pProvidedNearbyPointList == null ? new HashSet<BBPoint>() : pProvidedNearbyPointList;
		// Clearing means the result holds only this call's matches. When the caller passes a set,
		// that same set is filled and returned.
		nearbyPointList.clear();

		// With the defaults, a point at 50 is inside 60 and may fire. A point at 75 is inside 60 +
		// 30 and keeps its timestamp. A point at 100 has its timestamp removed.
		for(BBPoint currentPoint : pPointList)
		{
			// check if any points are near current player
			// if yes add to list

			if(currentPoint.isTriggerableForCurrentPlayer() && BBPositionUtil.isPositionWithinXXmOfPosition(getPointProximityRadius(), pCurrentPlayer.getPosition(), currentPoint.getPosition())
					&& currentPoint != pCurrentPlayer)
			{
				// Added whether or not it fires: the time window throttles only notifications, not
				// membership in the result.
				nearbyPointList.add(currentPoint);

				synchronized(mPointProximityListenerListSyncObj) 
				{
					Date lastProximityTime = getProximityPoints().get(currentPoint);
					Date currentDate = new Date();
					
					// The comparison is strict. A point that last fired at time T fires again at T
					// + 60001 ms with the default, but not at exactly T + 60000.
					if(lastProximityTime == null || (currentDate.getTime() - lastProximityTime.getTime()) > getMinTimeDelta())
					{
						BBLog.info(TAG, 5, "current player is in proximity of point: " + currentPoint.toString());
						// Runs before the listener loop, so the activated and triggered flags
						// passed to listeners are read after this call.
						currentPoint.playerInProximity(pCurrentPlayer);
						
						for(IBBPointProximityListener currentPointProximityListener : getPointProximityListenerList()) 
							currentPointProximityListener.onPointProximity(pCurrentPlayer, currentPoint, currentPoint.isActivatedForCurrentPlayer(), currentPoint.isTriggeredForCurrentPlayer());
						
						// Stored after the listeners run, which starts the next time window from
						// this moment.
						getProximityPoints().put(currentPoint, currentDate);
					}
				}
			}
			else if(currentPoint.isTriggerableForCurrentPlayer() && BBPositionUtil.isPositionWithinXXmOfPosition(getPointProximityRadius() + getMinDistanceDelta(), pCurrentPlayer.getPosition(), currentPoint.getPosition()) && currentPoint != pCurrentPlayer)
			{
				// still within radius plus distance delta: keep the last proximity time
			}
			else
			{
				// Dropping the entry lets the point fire immediately the next time the player
				// comes within the radius.
				getProximityPoints().remove(currentPoint);
			}
		}

		// Either the caller's set or a new HashSet, containing only the inner-band points from
		// this pass.
		return nearbyPointList;
	}
}
