package com.zalvino.blockbox.bbpoint;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Collection of BBPlayer.
 * 
 * @see BBPlayer
 */
public class BBPlayerCollection
{

	/**
	*	Logging tag for this class
	*/
	protected final static String TAG = "BBPlayerCollection";

	/**
	 * The current player
	 */
	protected BBPlayer mCurrentPlayer;

	/**
	 * Static reference to the current player
	 */
	protected static BBPlayer mCurrentPlayerStatic;

	/**
	 * The current set of players
	 */
	protected Set<BBPlayer> mPlayerCollection;

	/**
	 * Protected and empty constructor for initialisation purpose only
	 */
	protected BBPlayerCollection()
	{
		// default and empty
	}
	
	/**
	 * Create the Player Collection.
	 * 
	 * @return the newly created Player Collection
	 */
	public static BBPlayerCollection initPlayerCollection()
	{
		// Never touches the static current player; a new collection leaves the previous one's
		// static reference in place.
		BBLog.debug(TAG, 10, "initPoint called");
		return new BBPlayerCollection();
	}
	
	/**
	 * Get the current collection of Players associated to the game
	 * @return	the current set of {@link BBPlayer}s
	 */
	public Set<BBPlayer> getPlayerCollection() 
	{
		// Returns the live set, so additions made through it skip the current-player bookkeeping
		// in addPlayer().
		if(mPlayerCollection == null)
		{
			mPlayerCollection = new HashSet<BBPlayer>();
		}
		
		return mPlayerCollection;
	}

	/**
	 * Set the current collection of Players associated to the game
	 * @param	playerCollection the set of {@link BBPlayer}s
	 */
	protected void setPlayerCollection(Set<BBPlayer> playerCollection) 
	{
		// Kept by reference; a null set throws at the loop. If no player reports type 0, the
		// current player keeps its old value. If several do, the last one visited wins, and
		// HashSet order is unspecified.
		this.mPlayerCollection = playerCollection;
		
		// Make sure the current player is a reference to the one on the list
		for(BBPlayer player : mPlayerCollection)
		{
			if(player.isCurrentPlayer())
			{
				setCurrentPlayer(player);
			}
		}
	}
	
	/**
	 * Obtain a static reference to the current {@link BBPlayer} 
	 * @return current player
	 */
	public static BBPlayer getCurrentPlayerStatic() 
	{
		// Null until some collection sets a current player, and again after that player is
		// removed. Shared by all collections, so the last one to set it wins.
		return mCurrentPlayerStatic;
	}

	/**
	 * Get the current player. It should be a reference to the player on the current list, which is saved separately from the list of real opponents and ghosts (aka remote players).
	 * @return the current player
	 */
	public BBPlayer getCurrentPlayer() 
	{
		return mCurrentPlayer;
	}

	/**
	 * Set the current player. It should be a reference to the player on the current list, which is saved separately from the list of real opponents and ghosts (aka remote players).
	 * @param currentPlayer the current player
	 */
	protected void setCurrentPlayer(BBPlayer currentPlayer) 
	{
		// The instance and static references are always written together here; other writes would
		// let them disagree.
		this.mCurrentPlayer = currentPlayer;
		
		// also update the static reference
		mCurrentPlayerStatic = currentPlayer;
	}
	
	/**
	 * Adds a player to the current set of this BBPlayerCollection
	 * @param player
	 */
	public void addPlayer(BBPlayer player) 
	{
		// BBPlayer does not override equals/hashCode, so duplicates are judged by identity. The
		// same object is kept once, but two players with the same id are both kept. A null player
		// throws at isCurrentPlayer() after being added.
		getPlayerCollection().add(player);
		if(player.isCurrentPlayer())
			setCurrentPlayer(player);
	}
	
	/**
	 * Removes a player from the current set
	 * @param player
	 */
	public void removePlayer(BBPlayer player) 
	{
		getPlayerCollection().remove(player);
		// check if is the current player. If so set to null
		if(player == getCurrentPlayer())
		{
			setCurrentPlayer(null);
		}
	}
	
	/**
	 * Create and add a new BBPlayer to this BBPlayerCollection
	 * 
	 * @param isCurrent			if passed true, the new player will respond as the current player
	 * @param id				the id of the new player
	 * @param playerTypeSet		the set of Player (or Point) types that the new player is pointed at by
	 * @return					the newly created player
	 */
	public BBPlayer createPlayer(boolean isCurrent, String id, Set<Integer> playerTypeSet)
	{
		BBPlayer player = BBPlayer.initPlayer(isCurrent, id, playerTypeSet);
		addPlayer(player);
		return player;
	}
	
	/**
	 * Returns a Set of Players that are of the given type.
	 * 
	 * @param playerType the type of Player (or Point of the equivalent type) to return
	 * @return The set Players that include this type
	 */
	public Set<BBPlayer> getPlayersOfType(int playerType)
	{
		// A fresh set, so callers may change it without touching the collection. Each call may
		// create default type sets on players that had none.
		Set<BBPlayer> playersOfType = new HashSet<BBPlayer>();
		
		// go through all the players checking if it has this type
		for(BBPlayer playerI:getPlayerCollection())
		{
			if(playerI.getPlayerTypeSet().contains(playerType))
				playersOfType.add(playerI);
		}
		
		return playersOfType;
	}
	
	/**
	 * Returns a Set of Players that are of all the given types.
	 * 
	 * @param playerTypeIntegerSet the set of type of Player (or Point of the equivalent type) to return
	 * @return The intersection set of Players that include all types
	 */
	public Set<BBPlayer> getPlayersOfType(Set<Integer> playerTypeIntegerSet)
	{
		Set<BBPlayer> playersOfAllTypes = new HashSet<BBPlayer>();
		// An empty type set skips the loop and returns an empty set, not every player.
		boolean isFirstDone = false;
		
		// go through all the types
		for(Integer playerTypeI:playerTypeIntegerSet)
		{
			Set<BBPlayer> playersOfTypeI = getPlayersOfType(playerTypeI);
			
			// if this is the first time then copy
			if(!isFirstDone)
			{
				// The first type's result is a fresh set from getPlayersOfType(), so the later
				// retainAll() never changes the collection. Example: type 0 gives {A, B}, type 2
				// gives {B, C}, so {0, 2} returns {B}.
				playersOfAllTypes = playersOfTypeI;
			}
			
			// intersection with previous types
			else
			{
				playersOfAllTypes.retainAll(playersOfTypeI);
			}
			isFirstDone = true;
		}
		
		return playersOfAllTypes;
	}
	
}
