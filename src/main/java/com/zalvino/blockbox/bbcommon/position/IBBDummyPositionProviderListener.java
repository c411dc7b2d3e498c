package com.zalvino.blockbox.bbcommon.position;

/**
 * {@link IBBDummyPositionProviderListener}: hears each new simulated position.
 */
public interface IBBDummyPositionProviderListener {

	void onDummyPositionChanged(BBPosition dummyPosition);
}
