/*
 * Binds a BBSensor to the device's default accelerometer and offers four factory overloads. Any
 * speed or filter value not given is passed on as null.
 */
package com.zalvino.blockbox.bbsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;

public class BBAccelerometerSensor extends BBSensor 
{
	///////////////////////// CONSTRUCTORS /////////////////////////
	
	protected BBAccelerometerSensor(Context pContext, Integer pSensorSpeed, Float pLowPassFilter) 
	{
		// Fails fast because the context is needed below to reach the sensor service.
		if(pContext == null) throw new BBContextNotProvidedException();
		mContext = pContext;
		
		// Sized for three readings per event.
		mValues = new float[3];
		mSensorSpeed = pSensorSpeed;
		mLowPassFilter = pLowPassFilter;
		
		mSensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		// Android returns null here when the device has no accelerometer, and the result is stored
		// as is.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public static BBAccelerometerSensor initAccelerometerSensor(Context pContext) 
	{
		BBAccelerometerSensor sensor = new BBAccelerometerSensor(pContext, null, null);
		return sensor;
	}
	
	public static BBAccelerometerSensor initAccelerometerSensor(Context pContext, int pSensorSpeed) 
	{
		BBAccelerometerSensor sensor = new BBAccelerometerSensor(pContext, pSensorSpeed, null);
		return sensor;
	}

	public static BBAccelerometerSensor initAccelerometerSensor(Context pContext, float pLowPassFilter) 
	{
		BBAccelerometerSensor sensor = new BBAccelerometerSensor(pContext, null, pLowPassFilter);
		return sensor;
	}
	
	public static BBAccelerometerSensor initAccelerometerSensor(Context pContext, int pSensorSpeed, float pLowPassFilter) 
	{
		BBAccelerometerSensor sensor = new BBAccelerometerSensor(pContext, pSensorSpeed, pLowPassFilter);
		return sensor;
	}

	/////////////////////////////////////////////////////////////////
	
	@Override
	public int getSensorType() 
	{
		// Type code 0. The static wrappers use -1 when no instance exists, which keeps that value
		// apart from this code.
		return 0;
	}
}
