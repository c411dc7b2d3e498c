package com.zalvino.blockbox.bbpoint;

import android.annotation.SuppressLint;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.BBPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a geolocated entities such as Point Of Interest (POI or POIs)
 * 
 * Note Map values (triggeredFor, triggerableFor, activatedFor) are players type specific.
 */
public class BBPoint
{
	/**
	*	Logging tag for this class
	*/
	protected final static String TAG = "BBPoint";

	/**
	 * The locally unique string id
	 */
	protected String mId;


	/**
	 * The integer representing the type of point
	 */
	protected Integer mType;

	/**
	 * The name to be displayed if possible 
	 */
	protected String mName;

	/**
	 * The description text to be displayed if possible 
	 */
	protected String mDescription;

	/**
	 * The location of this point 
	 */
	protected BBPosition mPosition;

	/**
	 * The heading of this point
	 */
	protected Double mHeading;

	/**
	 * The List of extra propriety definitions not common to all points (height, weight, power, energy, money values, etc) 
	 */
	protected List mExtraInfo;
	
	
	/**
	 * true if is triggerable for the current player (type 0), false otherwise
	 */
	protected boolean mTriggerableForCurrentPlayer;
	/**
	 * Keys are player types. The boolean above mirrors the entry for key 0, and only the setters
	 * keep it in step. Writing into the map from getTriggerableFor() does not update it.
	 */
	protected Map<Integer, Boolean> mTriggerableFor;

	/**
	 * true if is triggered for the current player (type 0), false otherwise
	 */
	protected boolean mTriggeredForCurrentPlayer;
	/**
	 * Same mirror rule as mTriggerableFor: key 0 is copied into the boolean above only by the
	 * setters.
	 */
	protected Map<Integer, Boolean> mTriggeredFor;
	
	
	/**
	 * true if is activated for the current player (type 0), false otherwise
	 */
	protected boolean mActivatedForCurrentPlayer;
	/**
	 * Same mirror rule: key 0 is copied into the boolean above only by the setters.
	 */
	protected Map<Integer, Boolean> mActivatedFor;

	// LISTENERS
	
	/**
	 * The list of listeners who need to be notified of certain events/changes
	 */
	protected List<IBBPointListener> mPointListenerList;
	/**
	 * Guards iteration and changes of the listener list. Listeners are called while this lock is
	 * held. Adding or removing a listener on the same point from inside a callback changes the
	 * list mid-iteration and throws ConcurrentModificationException.
	 */
	protected final Object mPointListenerListSyncObj = new Object();
	
	
	
	/**
	 * Empty constructor for subclasses
	 */
	protected BBPoint()
	{
		
	}
	
	/**
	 * Protected constructor
	 * 
	 * @param type	the type of the {@link BBPoint} to be created  
	 * @param id 	the id of this {@link BBPoint} within the specified type 
	 */
	protected BBPoint(Integer type, String id)
	{
		super();
		this.mType = type;
		this.mId = id;
	}
	
	/**
	 * Default constructor
	 * 
	 * @return	new {@link BBPoint} with no id and no type
	 */
	public static BBPoint initPoint()
	{
		BBLog.debug(TAG, 10, "initPoint called");
		// A null type is reported as -1 by getType(), which also stores that -1 from then on.
		return new BBPoint(null, null);
	}
	
	/**
	 * Factory method, constructor with type to be set
	 * 
	 * @param type	the type of the {@link BBPoint } to be created  
	 * @param id 	the id of this {@link BBPoint } within the specified type 
	 */
	public static BBPoint initPoint(int type, String id)
	{
		BBLog.debug(TAG, 10, "initPoint called");
		return new BBPoint(type, id);
	}
	
	
	/**
	 * Returns the type of the {@link BBPoint } in question, -1 if none was set
	 * @return the type
	 */
	public int getType()
	{
		// The -1 default is stored, so toString() shows null only before the first getType() call.
		if(mType == null)
		{
			this.mType = -1;
		}
		return mType;
	}

	/**
	 * Sets the type of the {@link BBPoint } in question
	 * @param type the type of this {@link BBPoint }
	 */
	public void setType(int type)
	{
		this.mType = type;
	}

	/**
	 * Returns the id to use for this {@link BBPoint }, "-1" if none was set
	 * @return the id
	 */
	public String getId()
	{
		if(mId == null)
		{
			this.mId = "-1";
		}
		return mId;
	}

	/**
	 * Sets the id to use for this {@link BBPoint }
	 * @param id the id of this {@link BBPoint }
	 */
	public void setId(String id)
	{
		this.mId = id;
	}
	
	/**
	 * Returns the name of the {@link BBPoint } to be displayed if possible 
	 * @return name of the {@link BBPoint }
	 */
	public String getName()
	{
		if(mName == null)
		{
			this.mName = "";
		}
		return mName;
	}

	/**
	 * Sets the name of the {@link BBPoint }  
	 * @param name 
	 */
	public void setName(String name)
	{
		this.mName = name;
	}

	/**
	 * Returns the description of the Point to display if possible 
	 * @return description
	 */
	public  String getDescription() 
	{
		if(mDescription == null)
		{
			this.mDescription = "";
		}
		return mDescription;
	}

	/**
	 * Sets the description of the {@link BBPoint }  
	 * @param description
	 */
	public  void setDescription(String description) 
	{
		this.mDescription = description;
	}
	
	/**
	 * Used to store the actual location of the {@link BBPoint } 
	 * @param position the position of the point
	 */
	public void setPosition(BBPosition position)
	{
		BBLog.debug(TAG, 10, "setPosition called");
		// position.toString() runs before the assignment, so a null position throws and leaves the
		// old position and the listeners untouched.
		BBLog.info(TAG, 10, "position of " + toString() +" changed to " + position.toString());
		// Stored before notifying so listeners calling getPosition() see the new value.
		this.mPosition = position;
		
		synchronized (mPointListenerListSyncObj)
		{
			// inform any listeners
			for(IBBPointListener pointListenerI:getPointListenerList())
			{
				pointListenerI.onPositionChanged(this);
			}
		}
	}
	
	/**
	 * Returns the actual location of the {@link BBPoint } 
	 * @return position of the point
	 */
	public BBPosition getPosition()
	{
		if(mPosition == null)
		{
			// The (0.0, 0.0) default is stored, so later calls return the same object.
			this.mPosition = BBPosition.initPosition(0.0, 0.0);
		}
		return mPosition;
	}

	/**
	 * Returns the actual heading of the {@link BBPoint }
	 * @return heading heading of the Point
	 */
	public  double getHeading() 
	{
		if(mHeading == null)
		{
			this.mHeading = 0.0;
		}
		return mHeading;
	}
	
	/**
	 * Sets the heading of the {@link BBPoint } and informs the listeners
	 */
	public  void setHeading(double heading) 
	{
		// Set before notifying so listeners calling getHeading() read the new value.
		this.mHeading = heading;
		BBLog.debug(TAG, 10, "setHeading called");
		BBLog.info(TAG, 10, "heading of "+heading);
		
		synchronized (mPointListenerListSyncObj)
		{
			// inform any listeners
			for(IBBPointListener pointListenerI:getPointListenerList())
			{
				pointListenerI.onHeadingChanged(this);
			}
		}
	}
	
	/**
	 * Returns a list of extra proprieties of the {@link BBPoint } 
	 * @return list of extra propriety definitions not common to all points (height, weight, power, energy, money values, etc) 
	 */
	public List getExtraInfo() 
	{
		// Unlike the other getters, there is no lazy default; this may return null.
		return mExtraInfo;
	}
	
	/**
	 * Sets the list of extra propriety definitions not common to all points (height, weight, power, energy, money values, etc)   
	 * @param extraInfo list of extra propriety definitions not common to all points (height, weight, power, energy, money values, etc) 
	 */
	public void setExtraInfo(List extraInfo) 
	{
		this.mExtraInfo = extraInfo;
	}
	
	/**
	 * Returns the Map of player types and whether this point can be triggered from there or not
	 * @return Map of player types and booleans
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, Boolean> getTriggerableFor() 
	{
		if(mTriggerableFor == null)
		{
			mTriggerableFor = new HashMap<Integer, Boolean>();
		}
		return mTriggerableFor;
	}
	
	/**
	 * Returns whether this point can be triggered from a given type of player
	 * 
	 * @param playerType	type of player interested to check if can trigger the point
	 * @return Boolean		true if can, false otherwise, null if type not declared
	 */
	public Boolean isTriggerableFor(int playerType)
	{
		Map<Integer, Boolean> triggerableFor = getTriggerableFor();
		// containsKey separates an undeclared type (null) from an explicit false. A type mapped to
		// a null value also returns null.
		if(triggerableFor.containsKey(playerType))
			return triggerableFor.get(playerType);
		else
			return null;
	}

	/**
	 * Returns whether this point can be triggered from the current player
	 * 
	 * @return true if current player can trigger this point, false otherwise
	 */
	public boolean isTriggerableForCurrentPlayer() 
	{
		return mTriggerableForCurrentPlayer;
	}
	
	/**
	 * Sets the definition of whether this point can be triggered from when carried by a given player type
	 * @param triggerableFor the map of player types and whether can trigger it from that type of player
	 */
	public void setTriggerableFor(Map<Integer, Boolean> triggerableFor) 
	{
		BBLog.debug(TAG, 10, "setTriggerableFor called");
		this.mTriggerableFor = triggerableFor;
		
		// If key 0 is absent, the mirror keeps its previous value rather than resetting to false.
		// A null value at key 0 throws on unboxing, after the map has already been replaced.
		if(this.mTriggerableFor.containsKey(0))
			this.mTriggerableForCurrentPlayer = this.mTriggerableFor.get(0);
		
		synchronized (mPointListenerListSyncObj)
		{
			// inform any listeners
			for(IBBPointListener pointListenerI:getPointListenerList())
			{
				pointListenerI.onTriggerableForChanged(this);
			}
		}
	}
	
	/**
	 * Sets whether this point can be triggered from when carried by a given player type
	 * @param triggerableForPlayerType	type of player interested to check if can trigger the point
	 * @param triggerableForCurrentPlayer
	 */
	public void setTriggerableFor(int triggerableForPlayerType, boolean triggerableForCurrentPlayer) 
	{
		BBLog.debug(TAG, 10, "setTriggerableFor called");
		
		Map<Integer, Boolean> triggerableFor = getTriggerableFor();
		// Listeners are notified even when the stored value did not change.
		triggerableFor.put(triggerableForPlayerType, triggerableForCurrentPlayer);
		
		if(triggerableForPlayerType == 0)
			this.mTriggerableForCurrentPlayer = triggerableForCurrentPlayer;
		
		synchronized (mPointListenerListSyncObj)
		{
			// inform any listeners
			for(IBBPointListener pointListenerI:getPointListenerList())
			{
				pointListenerI.onTriggerableForChanged(this);
			}
		}
	}
	
	/**
	 * Returns the Map of player types and whether this point is being triggered yet since it was spawned in the game by the given player type
	 * @return Map of player types and booleans
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, Boolean> getTriggeredFor() 
	{
		if(mTriggeredFor == null)
		{
			mTriggeredFor = new HashMap<Integer, Boolean>();
		}
		return mTriggeredFor;
	}

	/**
	 * Returns whether this point has been actually triggered since it was spawned in the game by the given player type
	 * 
	 * @param playerType	type of player interested to check if have triggered (at least once) the point
	 * @return Boolean	true if triggered, false otherwise, null if type not declared
	 */
	public Boolean isTriggeredFor(int playerType)
	{
		Map<Integer, Boolean> triggeredFor = getTriggeredFor();
		if(triggeredFor.containsKey(playerType))
			return triggeredFor.get(playerType);
		else
			return null;
	}

	/**
	 * Returns whether this point has been actually triggered since it was spawned in the game
	 * 
	 * @return Boolean		true if triggered, false otherwise
	 */
	public boolean isTriggeredForCurrentPlayer() 
	{
		return mTriggeredForCurrentPlayer;
	}

	/**
	 * Sets the definition of whether this point is being triggered yet since it was spawned in the game for specific player types.
	 * @param triggeredFor the map of player types and whether has been triggered yet/since it was spawned
	 */
	public void setTriggeredFor(Map<Integer, Boolean> triggeredFor) 
	{
		BBLog.debug(TAG, 10, "setTriggeredFor called");
		this.mTriggeredFor = triggeredFor;
		
		// Same rule as setTriggerableFor: no key 0 leaves the mirror unchanged, and a null value
		// at key 0 throws on unboxing.
		if(this.mTriggeredFor.containsKey(0))
			this.mTriggeredForCurrentPlayer = this.mTriggeredFor.get(0);
		
		synchronized (mPointListenerListSyncObj)
		{
			// inform any listeners
			for(IBBPointListener pointListenerI:getPointListenerList())
			{
				pointListenerI.onTriggeredForChanged(this);
			}
		}
	}
	
	/**
	 * Sets whether this point has been actually triggered since it was spawned in the game
	 * @param triggeredForPlayerType	type of player interested to check if have triggered (at least once) the point
	 * @param triggeredForCurrentPlayer
	 */
	public void setTriggeredFor(int triggeredForPlayerType, boolean triggeredForCurrentPlayer) 
	{
		BBLog.debug(TAG, 10, "setTriggeredFor called");

		Map<Integer, Boolean> triggeredFor = getTriggeredFor();
		// The map entry is written before the mirror and the listeners, so listeners see both
		// updated.
		triggeredFor.put(triggeredForPlayerType, triggeredForCurrentPlayer);

		if(triggeredForPlayerType == 0)
			this.mTriggeredForCurrentPlayer = triggeredForCurrentPlayer;
		
		synchronized (mPointListenerListSyncObj)
		{
			// inform any listeners
			for(IBBPointListener pointListenerI:getPointListenerList())
			{
				pointListenerI.onTriggeredForChanged(this);
			}
		}
	}
	
	/**
	 * Returns the Map of player types and whether this Point is activated, called once a point has been: found (if needed) and triggered
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, Boolean> getActivatedFor() 
	{
		if(mActivatedFor == null)
		{
			mActivatedFor = new HashMap<Integer, Boolean>();
		}
		return mActivatedFor;
	}
	
	/**
	 * Returns whether this Point is activated, called once a point has been: found (if needed) and triggered
	 * 
	 * @param playerType	type of player interested to check if have activated (at least once) the point
	 * @return Boolean	true if activated, false otherwise, null if type not declared
	 */
	public Boolean isActivatedFor(int playerType)
	{
		Map<Integer, Boolean> activatedFor = getActivatedFor();
		if(activatedFor.containsKey(playerType))
			return activatedFor.get(playerType);
		else
			return null;
	}

	/**
	 * Returns whether this Point is activated, called once a point has been: found, triggered, and action has been performed
	 * 
	 * @return Boolean		true if activated, false otherwise
	 */
	public boolean isActivatedForCurrentPlayer() 
	{
		return mActivatedForCurrentPlayer;
	}
	
	/**
	 * Sets the definition of whether this Point is activated. Called once a point has been: found, triggered, and action has been performed
	 * @param activatedFor the map of player types and whether has been activated
	 */
	public void setActivatedFor(Map<Integer, Boolean> activatedFor) 
	{
		BBLog.debug(TAG, 10, "setActivatedFor called");
		this.mActivatedFor = activatedFor;
		
		// Same rule as setTriggerableFor: no key 0 leaves the mirror unchanged, and a null value
		// at key 0 throws on unboxing.
		if(this.mActivatedFor.containsKey(0))
			this.mActivatedForCurrentPlayer = this.mActivatedFor.get(0);
		
		synchronized (mPointListenerListSyncObj)
		{
			// inform any listeners
			for(IBBPointListener pointListenerI:getPointListenerList())
			{
				pointListenerI.onActivatedForChanged(this);
			}
		}
	}
	
	/**
	 * Sets whether this Point is activated. Called once a point has been: found, triggered, and action has been performed
	 * @param activatedForPlayerType	type of player interested to check if have activated (at least once) the point
	 * @param activatedForCurrentPlayer
	 */
	public void setActivatedFor(Integer activatedForPlayerType, boolean activatedForCurrentPlayer) 
	{
		BBLog.debug(TAG, 10, "setActivatedFor called");
		
		Map<Integer, Boolean> activatedFor = getActivatedFor();
		activatedFor.put(activatedForPlayerType, activatedForCurrentPlayer);
		
		// A null type throws here, but only after put() has already stored it under a null key
		// (HashMap permits one).
		if(activatedForPlayerType.intValue() == 0)
			this.mActivatedForCurrentPlayer = activatedForCurrentPlayer;
		
		synchronized (mPointListenerListSyncObj)
		{
			// inform any listeners
			for(IBBPointListener pointListenerI:getPointListenerList())
			{
				pointListenerI.onActivatedForChanged(this);
			}
		}
	}
	
	/**
	 * Get the variable holding the list of listeners for this point
	 * @return	the list of listeners
	 */
	public List<IBBPointListener> getPointListenerList() 
	{
		// Returns the live list, not a copy. Iterate or change it only while holding
		// mPointListenerListSyncObj, as the methods here do.
		if(mPointListenerList == null)
		{
			BBLog.debug(TAG, 5, "instantiating pointListenerList");
			mPointListenerList = new ArrayList<IBBPointListener>();
		}
		return mPointListenerList;
	}

	/**
	 * Set the variable holding the list of listeners for this point
	 * @param pointListenerList	the new list of listeners
	 */
	protected void setPointListenerList(List<IBBPointListener> pointListenerList) 
	{
		this.mPointListenerList = pointListenerList;
	}
	
	/**
	 * Add point listener variable holding the list of listeners for this point
	 * @param pointListener	the new listener to add to the list of listeners
	 */
	public void addPointListener(IBBPointListener pointListener)
	{
		BBLog.debug(TAG, 10, "addPointListener called");
		synchronized (mPointListenerListSyncObj)
		{
			BBLog.info(TAG, 3, "adding point listener");
			getPointListenerList().add(pointListener);
		}
	}
	
	/**
	 * Remove point listener variable holding the list of listeners for this point
	 * @param pointListener	the old listener to remove from the list of listeners
	 */
	public void removePointListener(IBBPointListener pointListener)
	{
		BBLog.debug(TAG, 10, "removePointListener called");
		synchronized (mPointListenerListSyncObj)
		{
			BBLog.info(TAG, 3, "removing point listener");
			getPointListenerList().remove(pointListener);
		}
	}
	
	
	/**
	 * Informs the listeners that a player is in proximity of this point
	 * @param currentPlayer	The player in proximity of this point
	 */
	public void playerInProximity(BBPlayer currentPlayer) 
	{
		BBLog.debug(TAG, 10, "playerInProximity called");
		
		synchronized (mPointListenerListSyncObj)
		{
			// inform any listeners
			for(IBBPointListener pointListenerI:getPointListenerList())
			{
				// Every listener receives the same player, in the order listeners were added.
				pointListenerI.onProximity(this, currentPlayer);
			}
		}
	}
	
	@Override
	public String toString() 
	{
		// Reads the raw fields, so unset values print as null instead of the getter defaults "-1",
		// "" and -1.
		return "point " + mId +" ("+mName+" - type :" + mType+")";
	}
}
