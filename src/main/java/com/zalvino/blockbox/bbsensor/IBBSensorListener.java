package com.zalvino.blockbox.bbsensor;

/**
 * {@link IBBSensorListener}: hears the filtered values of a sensor.
 */
public interface IBBSensorListener {

	void onSensorChanged(int sensorType, float[] values);
}
