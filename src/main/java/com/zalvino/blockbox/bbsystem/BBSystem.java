/*
 * Gathers device, app, memory, battery and network readings from the other BB helper classes into
 * one map with string keys and string values. Numbers and booleans become text by string
 * concatenation, and integer status codes become labels. getFullSystemStateString builds on
 * getFullSystemState and flattens its map into text. Both methods need a non-null Context.
 */
package com.zalvino.blockbox.bbsystem;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to the system.
 */
public class BBSystem {

	protected final static String TAG = BBSystem.class.getSimpleName();
	
	/**
	 * Get a map containing all the system state available.
	 * @param context Context of the application (passed to get information on battery, network...)
	 * @return HashMap containing all the information of system state.
	 */
	public static Map<String, String> getFullSystemState(Context context) {
		// Checked before any helper runs, so a null context throws BBContextNotProvidedException
		// instead of returning a partly filled map.
		if (context == null) {
			throw new BBContextNotProvidedException();
		}
		// A HashMap does not keep insertion order, so callers must look up values by key, not by
		// position.
		Map<String, String> fullState = new HashMap<String, String>();
		
		// Device info
		fullState.put("model", BBDevice.getModel());
		fullState.put("osVersion", BBDevice.getOSVersion());
		fullState.put("defaultLocale", BBDevice.getDefaultLocale());
		// Concatenating with "" turns the number into decimal text, so a width of 1080 is stored
		// as "1080".
		fullState.put("screenWidth", "" + BBDevice.getScreenWidth(context));
		fullState.put("screenHeight", "" + BBDevice.getScreenHeight(context));
		fullState.put("screenDensity", "" + BBDevice.getScreenDensity(context));
		fullState.put("numberOfCameras", "" + BBDevice.getNumberOfCameras());
		fullState.put("hasFrontFacingCamera", "" + BBDevice.hasFrontFacingCamera());
		fullState.put("hasBackFacingCamera", "" + BBDevice.hasBackFacingCamera());
		
		// App info
		fullState.put("appVersion", BBApp.getVersion(context));
		fullState.put("orientation", BBApp.getOrientation(context));
		fullState.put("locale", BBApp.getLocale(context));
		
		// Memory info
		fullState.put("totalMemory", "" + BBMemory.getTotalMemory());
		fullState.put("freeMemory", "" + BBMemory.getFreeMemory());
		fullState.put("usedMemory", "" + BBMemory.getUsedMemory());
		fullState.put("usedMemoryPercentage", "" + BBMemory.getUsedMemoryPercentage());
		fullState.put("freeMemoryPercentage", "" + BBMemory.getFreeMemoryPercentage());
		fullState.put("availableProcessors", "" + BBMemory.getAvailableProcessors());
		
		// Battery codes map as 1 to "Plugged" and 0 to "Unplugged". The "Unknown" default also
		// covers any code outside the chain, so 2 becomes "Unknown".
		int batteryState = BBBattery.getBatteryState(context);
		String batteryStateString = "Unknown";
		if (batteryState == 1)
			batteryStateString = "Plugged";
		else if (batteryState == 0)
			batteryStateString = "Unplugged";
		else if (batteryState == -1)
			batteryStateString = "Unknown";
		fullState.put("batteryState", batteryStateString);
		fullState.put("batteryLevel", "" + BBBattery.getBatteryLevel(context));
		
		// Network info
		fullState.put("networkIsConnected", "" + BBNetwork.isConnected(context));
		
		// Network state uses its own codes, where 0 means "Connected" and 1 means "Disconnected",
		// so it cannot share a lookup with the battery codes.
		int networkState = BBNetwork.getNetworkState(context);
		String networkStateString = "Unknown";
		if (networkState == 0)
			networkStateString = "Connected";
		else if (networkState == 1)
			networkStateString = "Disconnected";
		else if (networkState == -1)
			networkStateString = "Unknown";			
		fullState.put("networkState", networkStateString);
		
		// Network type maps 1 to "Mobile" and 0 to "WIFI", and any other value stays "Unknown".
		int networkType = BBNetwork.getNetworkType(context);
		String networkTypeString = "Unknown";
		if (networkType == 1)
			networkTypeString = "Mobile";
		else if (networkType == 0)
			networkTypeString = "WIFI";
		else if (networkType == -1)
			networkTypeString = "Unknown";
		fullState.put("networkType", networkTypeString);
		
		fullState.put("carrier", BBNetwork.getCarrier(context));
		fullState.put("dataUsageTotalReceived", "" + BBNetwork.getDataUsageTotalReceived(context));
		fullState.put("dataUsageTotalSent", "" + BBNetwork.getDataUsageTotalSent(context));
		fullState.put("dataUsageSessionReceived", "" + BBNetwork.getDataUsageSessionReceived(context));
		fullState.put("dataUsageSessionSent", "" + BBNetwork.getDataUsageSessionSent(context));

		// A new map is built on every call, so the caller owns it and may change it.
		return fullState;
	}
	
	/**
	 *  Get a description of the system state as a string
	 * @param context Context of the application (passed to get information on battery, network...)
	 * @return String containing the system state description.
	 */
	public static String getFullSystemStateString(Context context) {
		if (context == null) {
			throw new BBContextNotProvidedException();
		}
		// If the context were null, this call would throw the same exception before the map is
		// built.
		Map<String, String> state = getFullSystemState(context);
		StringBuilder stateString = new StringBuilder();
		// Each entry is written as "key: value; ", so the text ends with a trailing "; ", for
		// example "model: X; locale: Y; ". The entry order follows the HashMap and is not fixed.
		for (Map.Entry<String, String> entry : state.entrySet()) {
			stateString.append(entry.getKey() + ": " + entry.getValue() + "; ");
		}
		return stateString.toString();
	}
}
