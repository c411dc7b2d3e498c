package com.zalvino.blockbox.bbtime;

/**
 * {@link IBBTimeListener}: hears each time sync.
 */
public interface IBBTimeListener {

	void onGpsTimeSynced();

	void onSntpTimeSynced();

	void onServerTimeSynced();
}
