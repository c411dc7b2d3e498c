/*
 * Relays GPS and SNTP time synchronisation results into Unity. One object name is shared by both
 * callbacks. Each callback sends to its own configured method name through
 * UnityPlayer.UnitySendMessage and logs any failure instead of propagating it.
 */
package com.zalvino.blockbox.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbtime.IBBTimeUnityCallback;
import com.unity3d.player.UnityPlayer;

public class IBBTimeUnityCallbackBridge implements IBBTimeUnityCallback{

	protected static final String TAG = IBBTimeUnityCallbackBridge.class.getSimpleName();

	protected String mUnityObject;
	
	protected String mUnityMethodOnGpsTimeSync;
	protected String mUnityMethodOnSntpTimeSync;

	public String getUnityObject() {
		return mUnityObject;
	}

	public void setUnityObject(String unityObject) {
		mUnityObject = unityObject;
	}
	
	public String getUnityMethodOnGpsTimeSync() {
		return mUnityMethodOnGpsTimeSync ;
	}
	
	public String getUnityMethodOnSntpTimeSync() {
		return mUnityMethodOnSntpTimeSync ;
	}

	public void setUnityMethodOnGpsTimeSync(String unityMethodOnGpsTimeSync) {
		mUnityMethodOnGpsTimeSync = unityMethodOnGpsTimeSync;
	}

	public void setUnityMethodOnSntpTimeSync(String unityMethodOnSntpTimeSync) {
		mUnityMethodOnSntpTimeSync = unityMethodOnSntpTimeSync;
	}

	@Override
	public void onGpsTimeSync(boolean succeeded, final int timeShift) {
		// The message is the success flag as 1 or 0, a semicolon, then the time shift; for example
		// a successful sync with shift -250 gives "1;-250".
		String message = (succeeded?1:0) + ";" + timeShift;
		try{
			UnityPlayer.UnitySendMessage(getUnityObject(), getUnityMethodOnGpsTimeSync(), message);
		}
		catch (Exception e){
			BBLog.error(TAG, "Error while sending message to unity", e);
		}
	}

	@Override
	public void onSntpTimeSync(boolean succeeded, final int timeShift) {
		// The SNTP message uses the same format as the GPS message, so the receiving method splits
		// it on the semicolon in the same way.
		String message = (succeeded?1:0) + ";" + timeShift;
		try{
			UnityPlayer.UnitySendMessage(getUnityObject(), getUnityMethodOnSntpTimeSync(), message);
		}
		catch (Exception e){
			BBLog.error(TAG, "Error while sending message to unity", e);
		}
	
	}

}
