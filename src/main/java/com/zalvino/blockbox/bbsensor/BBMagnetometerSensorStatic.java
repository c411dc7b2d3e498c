/*
 * Holds one process-wide BBMagnetometerSensor and exposes its operations as static calls. An init
 * overload must store the instance first. Every accessor except getInstance waits in checkInstance
 * for another thread to set it. If it is still missing, the accessor logs an error and returns a
 * fallback: -1, false, zeros, or does nothing.
 */
package com.zalvino.blockbox.bbsensor;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.log.BBLog;

public class BBMagnetometerSensorStatic 
{
	protected static final String TAG 										= BBMagnetometerSensorStatic.class.getSimpleName();
	
	/**
	 * volatile so an instance stored by an init call on one thread becomes visible to another
	 * thread polling in checkInstance.
	 */
	protected static volatile BBMagnetometerSensor instance;
	/**
	 * Does not wait and may return null before initialization.
	 */
	public static BBMagnetometerSensor getInstance() 
	{
		return instance;
	}
	
	// waits up to 10 seconds for the instance to be initialized
	private static void checkInstance() 
	{
		int i = 0;
		
		while(instance == null && i < 100) 
		{
			i++;
			try 
			{
				// An interrupt ends the wait and stays set for the caller.
				Thread.sleep(100);
			} 
			catch (InterruptedException e) 
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
	
	///////////////////////// CONSTRUCTORS /////////////////////////
	
	public static BBMagnetometerSensor initMagnetometerSensor(Context pContext) 
	{
		// Replaces whatever shared instance was there before, and returns the new one.
		instance = BBMagnetometerSensor.initMagnetometerSensor(pContext);
		return instance;
	}
	
	public static BBMagnetometerSensor initMagnetometerSensor(Context pContext, int pSensorSpeed) 
	{
		instance = BBMagnetometerSensor.initMagnetometerSensor(pContext, pSensorSpeed);
		return instance;
	}
	
	public static BBMagnetometerSensor initMagnetometerSensor(Context pContext, float pLowPassFilter) 
	{
		instance = BBMagnetometerSensor.initMagnetometerSensor(pContext, pLowPassFilter);
		return instance;
	}
	
	public static BBMagnetometerSensor initMagnetometerSensor(Context pContext, int pSensorSpeed, float pLowPassFilter) 
	{
		instance = BBMagnetometerSensor.initMagnetometerSensor(pContext, pSensorSpeed, pLowPassFilter);
		return instance;
	}
	
	/////////////////////////////////////////////////////////////////
	
	public static int getSensorSpeed() 
	{
		// -1 is the fallback when no instance appeared during the wait.
		checkInstance();
		
		if(instance != null)
			return instance.getSensorSpeed();
		else 
		{
			BBLog.error(TAG, "instance is null");
			return -1;
		}
	}

	public static void setSensorSpeed(int pSensorSpeed) 
	{
		checkInstance();
		
		if(instance != null)
			instance.setSensorSpeed(pSensorSpeed);
		else 
			BBLog.error(TAG, "instance is null");
	}

	public static float getLowPassFilter() 
	{
		checkInstance();
		
		if(instance != null)
			return instance.getLowPassFilter();
		else 
		{
			BBLog.error(TAG, "instance is null");
			// Returns -1 as a float fallback when no instance exists.
			return -1;
		}
	}

	public static void setLowPassFilter(float pLowPassFilter) 
	{
		checkInstance();
		
		if(instance != null)
			instance.setLowPassFilter(pLowPassFilter);
		else 
			BBLog.error(TAG, "instance is null");
	}

	public static float[] getValues() 
	{
		checkInstance();
		
		if(instance != null)
			return instance.getValues();
		else 
		{
			BBLog.error(TAG, "instance is null");
			// A fresh three-element zero array, matching the length of a real reading.
			return new float[] { 0.0f, 0.0f, 0.0f };
		}
	}
	
	public static String getValuesString() 
	{
		checkInstance();
		
		if(instance != null)
		{
			float[] values = instance.getValues();
			// Joins the three readings with semicolons, for example 12.5;-3.0;40.25.
			return values[0] + ";" + values[1] + ";" + values[2];
		}
		else
		{
			BBLog.error(TAG, "instance is null");
			return "0.0;0.0;0.0";
		}
	}

	public static boolean isStarted() 
	{
		checkInstance();
		
		if(instance != null)
			return instance.isStarted();
		else 
		{
			BBLog.error(TAG, "instance is null");
			// Reports not started when there is no instance to ask.
			return false;
		}
	}
	
	public static int getSensorType() 
	{
		checkInstance();
		
		if(instance != null)
			return instance.getSensorType();
		else 
		{
			BBLog.error(TAG, "instance is null");
			return -1;
		}
	}

	public static void start() 
	{
		checkInstance();
		
		if(instance != null)
			instance.start();
		else 
			BBLog.error(TAG, "instance is null");
	}

	public static void stop() 
	{
		checkInstance();
		
		if(instance != null)
			instance.stop();
		else 
			BBLog.error(TAG, "instance is null");
	}

	public static void addSensorListener(IBBSensorListener pSensorListener) 
	{
		checkInstance();
		
		if(instance != null)
			instance.addSensorListener(pSensorListener);
		else 
			BBLog.error(TAG, "instance is null");
	}

	public static void removeSensorListener(IBBSensorListener pSensorListener) 
	{
		checkInstance();
		
		if(instance != null)
			instance.removeSensorListener(pSensorListener);
		else 
			BBLog.error(TAG, "instance is null");
	}
}
