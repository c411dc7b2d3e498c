/*
 * Creates the orientation sensor for callers without a Context. Every overload gets it from
 * BBUnityReference and passes its own arguments to the inherited factory of matching signature,
 * storing the result in the inherited static instance.
 */
package com.zalvino.blockbox.bbsensor.unity;

import com.zalvino.blockbox.bbsensor.BBOrientationSensorStatic;

public class BBOrientationSensorUnity extends BBOrientationSensorStatic
{
	public static void initOrientationSensor()
	{
		instance = initOrientationSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext());
	}
	
	/**
	 * An integer literal such as 5 resolves here; 5f would select the float overload instead.
	 */
	public static void initOrientationSensor(int amount)
	{
		instance = initOrientationSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount);
	}
	
	public static void initOrientationSensor(float amount)
	{
		instance = initOrientationSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount);
	}
	
	public static void initOrientationSensor(int amount, float minimumValueChangeEventThreshold)
	{
		instance = initOrientationSensor(com.zalvino.blockbox.bbcommon.unity.BBUnityReference.getContext(), amount, minimumValueChangeEventThreshold);
	}
}
