/*
 * Gives shared library helpers the application context when the process starts, before any
 * activity runs.
 */
package com.zalvino.thetargetoffradar;

import android.app.Application;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbsystem.BBNetwork;

public class TheTargetApplication extends Application{

	private static final String TAG = "com.zalvino.thetargetoffradar.TheTargetApplication";

	@Override
	public void onCreate(){
		super.onCreate();
		// The application context is passed rather than an activity, so the stored reference does
		// not tie these helpers to a single activity.
		BBUnityReference.setContext(getApplicationContext());
		BBLog.setContext(getApplicationContext());
		BBNetwork.startDataUsageSession(getApplicationContext());
	}

}
