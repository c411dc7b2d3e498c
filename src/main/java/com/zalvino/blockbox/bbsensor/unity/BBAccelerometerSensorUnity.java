/*
 * Creates the accelerometer sensor without the caller passing a Context: each overload takes the
 * context from BBUnityReference and hands it, with its own arguments, to the inherited factory of
 * matching parameters. The result goes into the inherited static instance.
 */
package com.zalvino.blockbox.bbsensor.unity;

import com.zalvino.blockbox.bbsensor.BBAccelerometerSensorStatic;

public class BBAccelerometerSensorUnity extends BBAccelerometerSensorStatic
{
	public static void initAccelerometerSensor()
	{
		instance = initAccelerometerSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext());
	}
	
	public static void initAccelerometerSensor(int amount)
	{
		instance = initAccelerometerSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount);
	}
	
	/**
	 * Java picks this overload only for a float argument, such as 5f; a plain 5 goes to the int
	 * version.
	 */
	public static void initAccelerometerSensor(float amount)
	{
		instance = initAccelerometerSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount);
	}
	
	public static void initAccelerometerSensor(int amount, float minimumValueChangeEventThreshold)
	{
		instance = initAccelerometerSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount, minimumValueChangeEventThreshold);
	}
}
