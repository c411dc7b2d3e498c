package com.zalvino.blockbox.bbsensor.stepanalyser;

/**
 * {@link IBBStepAbstractListener}: hears each step found, with its duration.
 */
public interface IBBStepAbstractListener {

	void onStep(int stepDirection, float duration);
}
