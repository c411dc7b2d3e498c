/*
 * Sets up the magnetometer sensor when no Context is at hand: each overload reads the context from
 * BBUnityReference and calls the inherited factory with matching arguments. It then assigns the
 * returned sensor to the inherited static instance.
 */
package com.zalvino.blockbox.bbsensor.unity;

import com.zalvino.blockbox.bbsensor.BBMagnetometerSensorStatic;

public class BBMagnetometerSensorUnity extends BBMagnetometerSensorStatic
{
	/**
	 * Each call builds a new sensor and overwrites instance, so this class keeps no reference to
	 * the earlier one.
	 */
	public static void initMagnetometerSensor()
	{
		instance = initMagnetometerSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext());
	}
	
	public static void initMagnetometerSensor(int amount)
	{
		instance = initMagnetometerSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount);
	}
	
	public static void initMagnetometerSensor(float amount)
	{
		instance = initMagnetometerSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount);
	}
	
	public static void initMagnetometerSensor(int amount, float minimumValueChangeEventThreshold)
	{
		instance = initMagnetometerSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount, minimumValueChangeEventThreshold);
	}
}
