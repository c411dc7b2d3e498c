/*
 * Builds the gyroscope sensor for callers holding no Context. Every overload obtains one from
 * BBUnityReference and forwards its arguments to the inherited factory of the same shape, keeping
 * the returned object in the inherited static instance.
 */
package com.zalvino.blockbox.bbsensor.unity;

import com.zalvino.blockbox.bbsensor.BBGyroscopeSensorStatic;

public class BBGyroscopeSensorUnity extends BBGyroscopeSensorStatic
{
	public static void initGyroscopeSensor()
	{
		instance = initGyroscopeSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext());
	}
	
	public static void initGyroscopeSensor(int amount)
	{
		instance = initGyroscopeSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount);
	}
	
	public static void initGyroscopeSensor(float amount)
	{
		instance = initGyroscopeSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount);
	}
	
	/**
	 * The int amount and float threshold pass unchanged to the inherited four-argument factory.
	 */
	public static void initGyroscopeSensor(int amount, float minimumValueChangeEventThreshold)
	{
		instance = initGyroscopeSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount, minimumValueChangeEventThreshold);
	}
}
