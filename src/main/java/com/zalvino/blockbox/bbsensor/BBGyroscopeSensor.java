/*
 * Binds a BBSensor to the device's default gyroscope and offers four factory overloads. Any speed
 * or filter value not given is passed on as null.
 */
package com.zalvino.blockbox.bbsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;

public class BBGyroscopeSensor extends BBSensor 
{
	///////////////////////// CONSTRUCTORS /////////////////////////
	
	protected BBGyroscopeSensor(Context pContext, Integer pSensorSpeed, Float pLowPassFilter) 
	{
		// Fails fast because the context is needed below to reach the sensor service.
		if(pContext == null) throw new BBContextNotProvidedException();
		mContext = pContext;
		
		// Sized for three readings per event.
		mValues = new float[3];
		mSensorSpeed = pSensorSpeed;
		mLowPassFilter = pLowPassFilter;
		
		mSensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		// Android returns null here when the device has no gyroscope, and the result is stored as
		// is.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	}
	
	public static BBGyroscopeSensor initGyroscopeSensor(Context pContext) 
	{
		BBGyroscopeSensor sensor = new BBGyroscopeSensor(pContext, null, null);
		return sensor;
	}
	
	public static BBGyroscopeSensor initGyroscopeSensor(Context pContext, int pSensorSpeed) 
	{
		BBGyroscopeSensor sensor = new BBGyroscopeSensor(pContext, pSensorSpeed, null);
		return sensor;
	}

	public static BBGyroscopeSensor initGyroscopeSensor(Context pContext, float pLowPassFilter) 
	{
		BBGyroscopeSensor sensor = new BBGyroscopeSensor(pContext, null, pLowPassFilter);
		return sensor;
	}
	
	public static BBGyroscopeSensor initGyroscopeSensor(Context pContext, int pSensorSpeed, float pLowPassFilter) 
	{
		BBGyroscopeSensor sensor = new BBGyroscopeSensor(pContext, pSensorSpeed, pLowPassFilter);
		return sensor;
	}

	/////////////////////////////////////////////////////////////////
	
	@Override
	public int getSensorType() 
	{
		// Type code 1. The static wrappers use -1 when no instance exists, which keeps that value
		// apart from this code.
		return 1;
	}
}
