package com.zalvino.blockbox.bbsensor.stepanalyser;

/**
 * {@link IBBGraphEventsListener}: hears the events of {@link BBGraphEvents}.
 */
public interface IBBGraphEventsListener {

	void onGraphEvent(int event, float value);
}
