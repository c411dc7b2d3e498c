package com.zalvino.blockbox.bbsystem.unity;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbsystem.BBMemory;

/**
 * Gets memory information returned by the Memory to Unity3D.
 */
public class BBMemoryUnity {
	protected static final String TAG = BBMemoryUnity.class.getSimpleName();
	
	/**
	 * Get the total amount of memory
	 * @see BBMemory.getTotalMemory
	 */
	public static long getTotalMemory() {
		try {
			// Each method in this class catches any Exception, logs it and returns 0. A failed
			// read therefore cannot be told apart from a real zero.
			return BBMemory.getTotalMemory();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getTotalMemory ", ex);
		}
		return 0;
	}

	
	/**
	 * Get the amount of free memory
	 * @see BBMemory.getFreeMemory
	 */
	public static long getFreeMemory() {
		try {
			return BBMemory.getFreeMemory();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getFreeMemory ", ex);
		}
		return 0;
	}
	
	/**
	 * Get the amount of used memory
	 * @see BBMemory.getUsedMemory
	 */
	public static long getUsedMemory() {
		try {
			return BBMemory.getUsedMemory();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getUsedMemory ", ex);
		}
		return 0;
	}
	
	/**
	 * Get the percentage of used memory 
	 * @see BBMemory.getUsedMemoryPercentage  
	 */
	public static double getUsedMemoryPercentage() {
		try {
			// Percentages also fall back to 0 on failure. This means "0% used" may mean the read
			// failed.
			return BBMemory.getUsedMemoryPercentage();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getUsedMemoryPercentage ", ex);
		}
		return 0;
	}
	
	/**
	 * Get the percentage of free memory
	 * @see BBMemory.getFreeMemoryPercentage
	 */
	public static double getFreeMemoryPercentage() {
		try {
			return BBMemory.getFreeMemoryPercentage();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getFreeMemoryPercentage ", ex);
		}
		return 0;
	}
	
	/**
	 * Get the number of available processors
	 * @see BBMemory.getAvailableProcessors
	 */
	public static int getAvailableProcessors() {
		try {
			// 0 is the failure value here; a successful read is expected to be at least one
			// processor.
			return BBMemory.getAvailableProcessors();			
		}
		catch (Exception ex) {
			BBLog.error(TAG, "Exception while calling getAvailableProcessors ", ex);
		}
		return 0;
	}
}
