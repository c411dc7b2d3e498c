/*
 * Forwards sensor readings into Unity as one semicolon-separated string per reading, sent through
 * UnityPlayer.UnitySendMessage to a configured object and method name, with any send failure
 * logged.
 */
package com.zalvino.blockbox.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbsensor.IBBSensorListener;
import com.unity3d.player.UnityPlayer;

public class IBBSensorListenerBridge implements IBBSensorListener{

	protected static final String TAG = IBBSensorListenerBridge.class.getSimpleName();

	protected String mUnityObject;
	protected String mUnityMethodOnSensorChanged;
	
	public String getUnityObject() {
		return mUnityObject;
	}
	public void setUnityObject(String unityObject) {
		mUnityObject = unityObject;
	}
	public String getUnityMethodOnSensorChanged() {
		return mUnityMethodOnSensorChanged;
	}
	public void setUnityMethodOnSensorChanged(String unityMethodOnSensorChanged) {
		mUnityMethodOnSensorChanged = unityMethodOnSensorChanged;
	}
	
	@Override
	public void onSensorChanged(final int sensorType, final float[] values){
		// Only the first three values follow the sensor type, for example type 1 with {0.5, 9.8,
		// 0.1} gives "1;0.5;9.8;0.1"; an array shorter than three throws here, outside the try
		// block.
		String message = sensorType + ";" + values[0] + ";" + values[1] + ";" + values[2];
		try{
			UnityPlayer.UnitySendMessage(getUnityObject(), getUnityMethodOnSensorChanged(), message);
		}
		catch (Exception e){
			BBLog.error(TAG, "Error while sending message to unity", e);
		}
	}

}
