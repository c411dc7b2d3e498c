package com.zalvino.blockbox.bbtime;

/**
 * {@link IBBTimeUnityCallback}: hears the result of an asynchronous time offset calculation.
 */
public interface IBBTimeUnityCallback {

	void onGpsTimeSync(boolean succeeded, int timeShift);

	void onSntpTimeSync(boolean succeeded, int timeShift);
}
