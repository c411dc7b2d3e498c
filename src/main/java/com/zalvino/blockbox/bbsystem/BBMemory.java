package com.zalvino.blockbox.bbsystem;

/**
 * Static helpers that read the memory of the app's Java runtime and the number of processors.
 */
public class BBMemory
{
	// log tag
	protected static final String TAG = "BBMemory";

	/**
	 * @return bytes the runtime holds now
	 */
	public static long getTotalMemory()
	{
		return Runtime.getRuntime().totalMemory();
	}

	/**
	 * @return bytes of the total that are free
	 */
	public static long getFreeMemory()
	{
		return Runtime.getRuntime().freeMemory();
	}

	public static long getUsedMemory()
	{
		Runtime runtime = Runtime.getRuntime();
		return runtime.totalMemory() - runtime.freeMemory();
	}

	public static double getUsedMemoryPercentage()
	{
		return 100.0 - getFreeMemoryPercentage();
	}

	public static double getFreeMemoryPercentage()
	{
		Runtime runtime = Runtime.getRuntime();
		return 100.0 * runtime.freeMemory() / runtime.totalMemory();
	}

	public static int getAvailableProcessors()
	{
		return Runtime.getRuntime().availableProcessors();
	}
}
