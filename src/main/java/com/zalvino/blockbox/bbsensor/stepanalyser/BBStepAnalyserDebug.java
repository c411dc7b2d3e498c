package com.zalvino.blockbox.bbsensor.stepanalyser;

import android.content.Context;
import android.hardware.SensorEvent;
import android.widget.TextView;

import com.zalvino.blockbox.bbcommon.log.BBLog;

/**
 * Step analyser that also measures how often sensor events arrive. When a TextView is given, it
 * also shows the latest y value and that rate.
 */
public class BBStepAnalyserDebug extends BBStepAnalyser
{
	// log tag
	private static final String TAG = "BBStepAnalyserDebug";
	
	/** The TextView that shows output and debug messages */
	protected TextView mDebugView;
	
	/** The interval in milliseconds between calculation steps for computing the framerate */
	protected int mFrameRateInterval = 10000;
	
	/**
	 * Start of the current frame-rate window in wall-clock milliseconds. It is reset after each
	 * measurement.
	 */
	protected long mTimeStamp;
	protected int mFrameCount;
	protected int mFrameRate;
	
	public float lastValue;

	// class constructor
	protected BBStepAnalyserDebug(Context context, TextView debugView)
	{
		super(context);
		mDebugView = debugView;
		mTimeStamp = System.currentTimeMillis();
		mFrameCount = 0;
	}
	
	/**
	 * Example of usage:
	 * Instance = BBStepAnalyserDebug.initStepAnalyserDebug(Context);
	 *
	 */
	public static BBStepAnalyserDebug initStepAnalyserDebug(Context context)
	{
		// The debug view is null here, so only the log line reports the frame rate.
		return new BBStepAnalyserDebug(context, null);
	}
	
	/**
	 * Example of usage:
	 * Instance = BBStepAnalyserDebug.initStepAnalyserDebug(Context, TextView);
	 *
	 */
	public static BBStepAnalyserDebug initStepAnalyserDebug(Context context, TextView debugView)
	{
		return new BBStepAnalyserDebug(context, debugView);
	}
	
	
	
	/**
	 * Call when sensor value changed
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		super.onSensorChanged(event);
		
		// Keeps index 1 of the event values, which the debug view labels as y.
		lastValue = event.values[1];
		
		mFrameCount++;
		
		long timeMillis = System.currentTimeMillis();
		// The rate is recomputed only after more than mFrameRateInterval ms have passed. For
		// example, 500 events over 10000 ms give 500 / 10000 * 1000 = 50 fps.
		if (timeMillis > mTimeStamp + mFrameRateInterval)
		{
			mFrameRate = (int)( (float)mFrameCount / (float)(timeMillis - mTimeStamp) *1000.0f );
			BBLog.debug(TAG, 10, "Framerate="+mFrameRate+" fps");
			mFrameCount = 0;
			mTimeStamp = System.currentTimeMillis();
		}
		
		// show y
		if (mDebugView != null) mDebugView.setText(
				  "y="+lastValue
				+ "\n" + mFrameRate+" fps");
	}	
}
