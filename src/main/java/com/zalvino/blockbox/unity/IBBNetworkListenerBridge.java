/*
 * Forwards network listener callbacks into Unity through UnityPlayer.UnitySendMessage, addressed
 * by a target object name and per-event method names held in fields. The names are set through the
 * setters before callbacks arrive. Each callback turns its argument into a string, sends it, and
 * logs rather than rethrows any exception.
 */
package com.zalvino.blockbox.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbsystem.IBBNetworkListener;
import com.unity3d.player.UnityPlayer;

public class IBBNetworkListenerBridge implements IBBNetworkListener{

	protected static final String TAG = IBBNetworkListenerBridge.class.getSimpleName();

	/**
	 * Name of the Unity object that receives all three kinds of message; each callback pairs it
	 * with its own method-name field below.
	 */
	protected String mUnityObject;
	protected String mUnityMethodOnNetworkStateChanged;
	protected String mUnityMethodOnNetworkTypeChanged;
	protected String mUnityMethodOnConnectedChanged;
	
	public String getUnityObject() {
		return mUnityObject;
	}
	public void setUnityObject(String unityObject) {
		mUnityObject = unityObject;
	}
	public String getUnityMethodOnNetworkStateChanged() {
		return mUnityMethodOnNetworkStateChanged;
	}
	public void setUnityMethodOnNetworkStateChanged(String unityMethodOnNetworkStateChanged) {
		mUnityMethodOnNetworkStateChanged = unityMethodOnNetworkStateChanged;
	}
	public String getUnityMethodOnNetworkTypeChanged() {
		return mUnityMethodOnNetworkTypeChanged;
	}
	public void setUnityMethodOnNetworkTypeChanged(String unityMethodOnNetworkTypeChanged) {
		mUnityMethodOnNetworkTypeChanged = unityMethodOnNetworkTypeChanged;
	}
	public String getUnityMethodOnConnectedChanged() {
		return mUnityMethodOnConnectedChanged;
	}
	public void setUnityMethodOnConnectedChanged(String unityMethodOnConnectedChanged) {
		mUnityMethodOnConnectedChanged = unityMethodOnConnectedChanged;
	}
	
	@Override
	public void onNetworkStateChanged(final int state){
		// Unity messages carry one string, so the integer is sent as its decimal text, for example
		// state 2 becomes "2".
		String message = "" + state;
		try{
			UnityPlayer.UnitySendMessage(getUnityObject(), getUnityMethodOnNetworkStateChanged(), message);
		}
		catch (Exception e){
			// A failed send is logged and swallowed, so the code that raised the network event
			// never sees the exception.
			BBLog.error(TAG, "Error while sending message to unity", e);
		}
	}
	@Override
	public void onNetworkTypeChanged(final int type){
		String message = "" + type;
		try{
			UnityPlayer.UnitySendMessage(getUnityObject(), getUnityMethodOnNetworkTypeChanged(), message);
		}
		catch (Exception e){
			BBLog.error(TAG, "Error while sending message to unity", e);
		}
	}

	@Override
	public void onConnectedChanged(boolean connected){
		// The boolean is encoded as "1" or "0" rather than Java's "true" or "false".
		String message = connected?"1":"0";
		try{
			UnityPlayer.UnitySendMessage(getUnityObject(), getUnityMethodOnConnectedChanged(), message);
		}
		catch (Exception e){
			BBLog.error(TAG, "Error while sending message to unity", e);
		}
	}
}
