/*
 * Maps a value linearly from one numeric range onto another.
 */
package com.zalvino.blockbox.bbsensor.stepanalyser;

public class BBStepUtilities
{
	public static float interpolate(float oldMin,
									float oldMax,
									float newMin,
									float newMax,
									float oldValue)
	{
		float newValue;
		
		float oldRange = (oldMax - oldMin);  
		float newRange = (newMax - newMin);  
		// Example: 5 in 0..10 becomes (5-0)/10*100+100 = 150 in 100..200; equal oldMin and oldMax
		// divide by zero.
		newValue = ((oldValue - oldMin) / oldRange) * newRange + newMin;
		
		return newValue;
	}
	
}
