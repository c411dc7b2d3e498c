package com.zalvino.blockbox.bbpoint;

/**
 * {@link IBBPointListener}: hears each change of a {@link BBPoint}.
 */
public interface IBBPointListener {

	void onPositionChanged(BBPoint point);

	void onHeadingChanged(BBPoint point);

	void onTriggerableForChanged(BBPoint point);

	void onTriggeredForChanged(BBPoint point);

	void onActivatedForChanged(BBPoint point);

	void onProximity(BBPoint point, BBPlayer player);
}
