package com.zalvino.blockbox.bbpoint.proximity;

import com.zalvino.blockbox.bbpoint.BBPlayer;
import com.zalvino.blockbox.bbpoint.BBPoint;

/**
 * {@link IBBPointProximityListener}: hears a point that came into a player's proximity, with its activated and triggered flags for the current player.
 */
public interface IBBPointProximityListener {

	void onPointProximity(BBPlayer player, BBPoint point, boolean activated, boolean triggered);
}
