package com.zalvino.blockbox.bbpoint;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents the real player, player ghost, simulated player and other geolocated personal entities.
 * 
 * @see BBPoint
 */
public class BBPlayer extends BBPoint
{

	/**
	*	Logging tag for this class
	*/
	protected final static String TAG = "BBPlayer";
	
	/**
	 * Set of the types of players or point pointed at by this player
	 */
	protected Set<Integer> mPlayerTypeSet;
	
	/**
	 * Protected constructor
	 * 
	 * @param isCurrent					if passed true, the new Player will have type 0 to be flagged as the current player. If false or null it will have type 1.
	 * @param id						the id of the new player
	 * @param playerTypeIntegerSet		the set of Player (or Point) types that this player is pointed at by 
	 */
	protected BBPlayer(Boolean isCurrent, String id, Set<Integer> playerTypeIntegerSet)
	{
		super();
		
		// check if passed a true value. Otherwise flag this as another player
		if(isCurrent != null && isCurrent == true)
		{
			// Type 0 is what marks the current player; isCurrentPlayer() only compares the type,
			// so a later setType() changes the answer. A null Boolean falls through to type 1.
			this.mType = 0;
		}
		else
		{
			this.mType = 1;
		}
		this.mId  = id;
		// The caller's set is kept by reference, so later changes on either side are shared. When
		// null, getPlayerTypeSet() builds a default on first use.
		this.mPlayerTypeSet = playerTypeIntegerSet;
	}
	
	/**
	 * Default constructor
	 * 
	 * @return	new {@link BBPlayer} with no id and type set to 1 (not the current player)
	 */
	public static BBPlayer initPlayer()
	{
		BBLog.debug(TAG, 10, "initPlayer called");
		return new BBPlayer(null, null, null);
	}
	
	/**
	 * Create a Player
	 * 
	 * @param isCurrent					if passed true, the new Player will have type 0 to be flagged as the current player. If false it will have type 1.
	 * @param id						the id of the new player
	 * @param playerTypeIntegerSet		the set of Player (or Point) types that this player is pointed at by 
	 * @return							the newly created new {@link BBPlayer}
	 */
	public static BBPlayer initPlayer(boolean isCurrent, String id, Set<Integer> playerTypeIntegerSet)
	{
		BBLog.debug(TAG, 10, "initPlayer called");
		return new BBPlayer(isCurrent, id, playerTypeIntegerSet);
	}
	
	/**
	 * Returns true if this is the current player
	 * @return true if this is the current player
	 */
	public boolean isCurrentPlayer()
	{
		return (getType() == 0);
	}
	
	/**
	 * Returns the set of Player (or Point) types that this player is pointed at by
	 * @return the set of Player (or Point) types that this player is pointed at by
	 */
	public Set<Integer> getPlayerTypeSet()
	{
		if(mPlayerTypeSet == null)
		{
			// The default set holds the player's own point type, so getPlayersOfType(0) finds the
			// current player even though no types were given.
			mPlayerTypeSet = new HashSet<Integer>();
			// add a default player type, same as the point type
			if(isCurrentPlayer())
				mPlayerTypeSet.add(0);
			else
				mPlayerTypeSet.add(1);
		}
		return mPlayerTypeSet;
	}

	/**
	 * Set the new set of Player (or Point) types that this player is pointed at by
	 * @param playerTypeSet the set of Player (or Point) types that this player is pointed at by
	 */
	public void setPlayerTypeSet(Set<Integer> playerTypeSet)
	{
		// The default type is added into the caller's set itself, so that set is changed. A null
		// argument throws NullPointerException at the add, after the field is already null.
		this.mPlayerTypeSet = playerTypeSet;
		// add a default player type, same as the point type
		if(isCurrentPlayer())
			mPlayerTypeSet.add(0);
		else
			mPlayerTypeSet.add(1);
	}

	/**
	 * Adds a Player (or Point) type that this player is pointed at by
	 */
	public void addPlayerType(Integer playerType)
	{
		// Goes through the getter so a null set is first replaced by the default set before
		// adding.
		getPlayerTypeSet().add(playerType);
	}
	
	/**
	 * Removes a Player (or Point) type that this player is pointed at by
	 */
	public void removePlayerType(Integer playerType)
	{
		getPlayerTypeSet().remove(playerType);
	}
}
