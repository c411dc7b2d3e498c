package com.zalvino.blockbox.bblocationfilter;

/**
 * {@link IBBLocationFilterListener}: hears the status of a {@link BBLocationFilter}.
 */
public interface IBBLocationFilterListener {

	void onLocationFilterStatusChanged(BBLocationFilter locationFilter, int status);
}
