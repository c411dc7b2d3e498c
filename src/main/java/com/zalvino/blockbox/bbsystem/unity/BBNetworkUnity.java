package com.zalvino.blockbox.bbsystem.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbsystem.BBNetwork;
import com.zalvino.blockbox.bbsystem.IBBNetworkListener;

/**
 * Gets information returned by the Network to Unity3D.
 */
public class BBNetworkUnity {
	protected static final String TAG = BBNetworkUnity.class.getSimpleName();
	
	/**
	 * Add a listener for network events.
	 * Your class needs to implement IBBNetworkListener, these methods will be called for every change on network connection.
	 * @see BBNetwork.addNetworkListener
	 */
	public static void addNetworkListener(IBBNetworkListener networkListener) {
		try {
			// The Unity context is passed on registration. A failure is only logged, so the
			// listener may silently receive no events.
			BBNetwork.addNetworkListener(networkListener, BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling addNetworkListener ", ex);
		}
	}
	
	/**
	 * Removes network listener
	 * @see BBNetwork.removeNetworkListener
	 */
	public static void removeNetworkListener(IBBNetworkListener networkListener) {
		try {
			// Unlike adding, removing needs no context. Errors are only logged.
			BBNetwork.removeNetworkListener(networkListener);			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling removeNetworkListener ", ex);
		}
	}
	
	/**
	 * Get if the device is connected to a network
	 * @see BBNetwork.isConnected 
	 */
	public static boolean isConnected() {
		try {
			return BBNetwork.isConnected(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling isConnected ", ex);
		}
		return false;
	}
	
	/**
	 * Get the state of the network
	 * @see BBNetwork.getNetworkState 
	 */
	public static int getNetworkState() {
		try {
			// -1 is the fallback. BBSystem maps this code to "Unknown", and here 0 means
			// connected.
			return BBNetwork.getNetworkState(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getNetworkState ", ex);
		}
		return -1;
	}
	
	/**
	 * Get the type of connection
	 * @see BBNetwork.getNetworkType 
	 */
	public static int getNetworkType() {
		try {
			// -1 is the failure value. Elsewhere 0 means WIFI and 1 means Mobile.
			return BBNetwork.getNetworkType(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getNetworkType ", ex);
		}
		return -1;
	}
	
	/**
	 * Get if the WIFI is enabled or disabled 
	 * @see BBNetwork.isWifiEnabled 
	 */
	public static boolean isWifiEnabled() {
		try {
			// On failure this returns false, which reads the same as WIFI being disabled.
			return BBNetwork.isWifiEnabled(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling isWifiEnabled ", ex);
		}
		return false;
	}
	
	/**
	 * Get the carrier of the device
	 * @see BBNetwork.getCarrier 
	 */
	public static String getCarrier() {
		try {
			return BBNetwork.getCarrier(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getCarrier ", ex);
		}
		return "";
	}
	
	/**
	 * Get the total amount of data received
	 * @see BBNetwork.getDataUsageTotalReceived 
	 */
	public static long getDataUsageTotalReceived() {
		try {
			// Data counters fall back to 0 on failure. Callers that compute differences between
			// two reads may get wrong values if either read failed.
			return BBNetwork.getDataUsageTotalReceived(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getDataUsageTotalReceived ", ex);
		}
		return 0;
	}
	
	/**
	 * Get the total amount of data sent
	 * @see BBNetwork.getDataUsageTotalSent
	 */
	public static long getDataUsageTotalSent() {
		try {
			return BBNetwork.getDataUsageTotalSent(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getDataUsageTotalSent ", ex);
		}
		return 0;
	}
	
	/**
	 * Start a data usage session 
	 * @see BBNetwork.startDataUsageSession
	 */
	public static void startDataUsageSession() {
		try {
			// A failure here is only logged, so later session reads cannot signal that no session
			// was started.
			BBNetwork.startDataUsageSession(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling startDataUsageSession ", ex);
		}
	}
	
	/**
	 * Get the amount of data received during current session
	 * @see BBNetwork.getDataUsageSessionReceived
	 */
	public static long getDataUsageSessionReceived() {
		try {
			// Like the other counters, this returns 0 on failure.
			return BBNetwork.getDataUsageSessionReceived(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getDataUsageSessionReceived ", ex);
		}
		return 0;
	}
	
	/**
	 * Get the amount of data sent during current session
	 * @see BBNetwork.getDataUsageSessionSent 
	 */
	public static long getDataUsageSessionSent() {
		try {
			return BBNetwork.getDataUsageSessionSent(BBUnityReference.getContext());			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getDataUsageSessionSent ", ex);
		}
		return 0;
	}
}
