package com.zalvino.blockbox.bbtime.unity;

import android.util.Log;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;
import com.zalvino.blockbox.bbtime.BBTime;

/**
 * BBTimeUnity - forwards time offset calls from unity to BBTime
 *
 */
public class BBTimeUnity {

	/**
	 * Tag used to identify this class in logs
	 */
	protected static final String TAG = BBTimeUnity.class.getSimpleName();

    /**
     * Calculates the offset between system time and gps time
     *
     * @return The offset between system time and gps time, 0 on error
     *
     */
    synchronized public static int calcGpsTimeOffset() {
        // The context is set again on every call, before the calculation, so BBTime works with the
        // current Unity context each time.
        try {
            BBTime.setContext(BBUnityReference.getContext());
            return BBTime.calcGpsTimeOffset();

        }
        catch (Exception exc) {

            BBLog.error(TAG, "Exception while calling calcGpsTimeOffset ", exc);

            // Any exception yields 0, which the caller cannot tell apart from a measured offset of
            // zero.
            return 0;
        }
    }

	/**
	 * Calculates the offset between system time and time obtained
	 * from SNTP servers
	 *
	 * @return The offset between system time and SNTP time, 0 on error
	 *
	 */
	synchronized public static int calcSntpTimeOffset(){
		// All three calc methods are synchronized on the class, so only one offset calculation
		// runs at a time.
		Log.i(TAG, "calcSntpTimeOffset called");
		try {
			BBTime.setContext(BBUnityReference.getContext());
			return BBTime.calcSntpTimeOffset();
		}
		catch (Exception exc) {
			BBLog.error(TAG, "Exception while calling calcSntpTimeOffset ", exc);
			return 0;
		}
	}

	/**
	 * Calculates the offset between system time and the time of the server.
	 * 
	 * @return The offset between system time and time obtained from the
     * server, 0 on error
	 */
	synchronized public static int calcServerTimeOffset()
	{
        try {
            BBTime.setContext(BBUnityReference.getContext());
            return BBTime.calcServerTimeOffset();

        }
        catch (Exception exc) {

            BBLog.error(TAG, "Exception while calling calcServerTimeOffset ", exc);

            return 0;
        }
	}

    /**
     * Sets the timeout for network operations
     *
     * @param timeout The new timeout
     *
     */
    public static void setTimeout(long timeout){

        // Not synchronized, so it can run while a calculation holds the class lock; failures are
        // only logged.
        try {
            BBTime.setTimeout(timeout);
        }
        catch (Exception exc) {

            BBLog.error(TAG, "Exception while calling setTimeout ", exc);
        }

    }

}
