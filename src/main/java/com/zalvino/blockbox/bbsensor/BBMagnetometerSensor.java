/*
 * Binds a BBSensor to the device's default magnetic field sensor and offers four factory
 * overloads. Any speed or filter value not given is passed on as null.
 */
package com.zalvino.blockbox.bbsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;

public class BBMagnetometerSensor extends BBSensor 
{
	///////////////////////// CONSTRUCTORS /////////////////////////
	
	protected BBMagnetometerSensor(Context pContext, Integer pSensorSpeed, Float pLowPassFilter) 
	{
		// Fails fast because the context is needed below to reach the sensor service.
		if(pContext == null) throw new BBContextNotProvidedException();
		mContext = pContext;
		
		// Sized for three readings per event.
		mValues = new float[3];
		mSensorSpeed = pSensorSpeed;
		mLowPassFilter = pLowPassFilter;
		
		mSensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
		// Android returns null here when the device has no magnetic field sensor, and the result
		// is stored as is.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}
	
	public static BBMagnetometerSensor initMagnetometerSensor(Context pContext) 
	{
		BBMagnetometerSensor sensor = new BBMagnetometerSensor(pContext, null, null);
		return sensor;
	}
	
	public static BBMagnetometerSensor initMagnetometerSensor(Context pContext, int pSensorSpeed) 
	{
		BBMagnetometerSensor sensor = new BBMagnetometerSensor(pContext, pSensorSpeed, null);
		return sensor;
	}

	public static BBMagnetometerSensor initMagnetometerSensor(Context pContext, float pLowPassFilter) 
	{
		BBMagnetometerSensor sensor = new BBMagnetometerSensor(pContext, null, pLowPassFilter);
		return sensor;
	}
	
	public static BBMagnetometerSensor initMagnetometerSensor(Context pContext, int pSensorSpeed, float pLowPassFilter) 
	{
		BBMagnetometerSensor sensor = new BBMagnetometerSensor(pContext, pSensorSpeed, pLowPassFilter);
		return sensor;
	}

	/////////////////////////////////////////////////////////////////
	
	@Override
	public int getSensorType() 
	{
		// Type code 2. The static wrappers use -1 when no instance exists, which keeps that value
		// apart from this code.
		return 2;
	}
}
