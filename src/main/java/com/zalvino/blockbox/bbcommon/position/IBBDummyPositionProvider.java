package com.zalvino.blockbox.bbcommon.position;

/**
 * {@link IBBDummyPositionProvider}: a source of simulated positions (the game's map hands one in).
 */
public interface IBBDummyPositionProvider {

	void addDummyPositionProviderListener(IBBDummyPositionProviderListener dummyPositionProviderListener);

	void removeDummyPositionProviderListener(IBBDummyPositionProviderListener dummyPositionProviderListener);
}
