package com.zalvino.blockbox.bbsensor.stepanalyser;

/**
 * {@link IBBStepListener}: hears each step (0 left, 1 right).
 */
public interface IBBStepListener {

	void onStep(int stepDirection);
}
