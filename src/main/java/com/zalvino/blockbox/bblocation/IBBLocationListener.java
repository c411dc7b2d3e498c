package com.zalvino.blockbox.bblocation;

/**
 * {@link IBBLocationListener}: hears locations, headings and status changes of a location source.
 */
public interface IBBLocationListener {

	void onLocationChanged(BBLocation location);

	void onHeadingChanged(BBHeading heading);

	void onStatusChanged(BBLocationSourceStatus locationSourceStatus);
}
