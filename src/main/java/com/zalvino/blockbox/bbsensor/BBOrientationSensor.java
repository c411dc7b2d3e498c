package com.zalvino.blockbox.bbsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;

/**
 * BBSensor bound to the device's default orientation sensor (azimuth, pitch, roll), with a three-element value array.
 */
public class BBOrientationSensor extends BBSensor 
{
	///////////////////////// CONSTRUCTORS /////////////////////////
	
	protected BBOrientationSensor(Context pContext, Integer pSensorSpeed, Float pLowPassFilter) 
	{
		// The context is required because it supplies the SensorManager, so null fails here before
		// any field is set.
		if(pContext == null) throw new BBContextNotProvidedException();
		mContext = pContext;
		
		mValues = new float[3];
		// Speed and filter stay null when the overload used omits them.
		mSensorSpeed = pSensorSpeed;
		mLowPassFilter = pLowPassFilter;
		
		mSensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		// Android returns null here on devices without an orientation sensor.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}
	
	public static BBOrientationSensor initOrientationSensor(Context pContext) 
	{
		BBOrientationSensor sensor = new BBOrientationSensor(pContext, null, null);
		return sensor;
	}
	
	public static BBOrientationSensor initOrientationSensor(Context pContext, int pSensorSpeed) 
	{
		BBOrientationSensor sensor = new BBOrientationSensor(pContext, pSensorSpeed, null);
		return sensor;
	}

	public static BBOrientationSensor initOrientationSensor(Context pContext, float pLowPassFilter) 
	{
		BBOrientationSensor sensor = new BBOrientationSensor(pContext, null, pLowPassFilter);
		return sensor;
	}
	
	public static BBOrientationSensor initOrientationSensor(Context pContext, int pSensorSpeed, float pLowPassFilter) 
	{
		BBOrientationSensor sensor = new BBOrientationSensor(pContext, pSensorSpeed, pLowPassFilter);
		return sensor;
	}

	/////////////////////////////////////////////////////////////////
	
	@Override
	public int getSensorType() 
	{
		// Type code 3, after accelerometer 0, gyroscope 1 and magnetometer 2, and the static wrappers return -1 when
		// there is no instance.
		return 3;
	}
}
