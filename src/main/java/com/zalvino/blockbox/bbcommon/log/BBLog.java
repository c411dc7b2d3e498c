/*
 * Static, process-wide logger that sends each accepted line to logcat, and optionally to an
 * NSLogger client, a file on external storage, a toast, a bounded in-memory list and registered
 * listeners. The error, warning, info, debug and breadcrumb entry points each call addLogLine with
 * a fixed type code (0 error, 1 warning, 2 info, 3 debug, 4 breadcrumb). addLogLine first applies
 * the global type, tag, level and time filters. Settings live in boxed static fields whose getters
 * store a default on first read. The context must be set before the first file write, toast or
 * NSLogger use. Breadcrumbs are also pushed to a server communication handler when one is set.
 */
package com.zalvino.blockbox.bbcommon.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.IBBServerCommunicationHandler;
import com.zalvino.blockbox.bbcommon.communication.IBBServerMessageCallback;
import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;
import com.zalvino.blockbox.bbcommon.data.BBJsonUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BBLog {

	/** TAG to use when logging. */
	protected static final String TAG = "BBLog";
    
	/**
	 * Used to derive the log folder from the app label, to show toasts (it must then be an
	 * Activity) and to build the NSLogger client. While it is null, those features are skipped.
	 */
	protected static Context mContext;
    
    /**
     * Settings are boxed so that null means not configured yet. On first read, isLogToFile and
     * isLogToList store and return false, and isAppendDateToLogFileName stores true.
     */
    protected static Boolean mLogToFile;

    protected static Boolean mLogToList;
    
    protected static String mLogFileName;

    protected static String mLogFilePath;
    
    protected static Boolean mAppendDateToLogFileName;

    /**
     * Lines whose level is greater than this value are dropped. It defaults to 10, so level 10
     * passes and level 11 does not.
     */
    protected static Integer mFilterMaxLevelToLog;
    
    /**
     * When null, every type passes; otherwise only lines with exactly this type code are kept.
     */
    protected static Integer mFilterLogType;
    
    protected static String mFilterLogTag;
    
    /**
     * When null, there is no time filter; otherwise a line must be strictly newer, so a line
     * stamped exactly at this value is dropped.
     */
    protected static Long mFilterAfterTimestamp;
    
    /**
     * Bounded in-memory history; appends and copies synchronize on mLogListSyncObj.
     */
    protected static LinkedList<BBLogLine> mLogList;

    protected static final Object mLogListSyncObj = new Object();

    protected static Integer mLogListMaxSize;

    /**
     * Registration, removal and notification all hold mLogListenerListSyncObj.
     */
    protected static List<IBBLogListener> mLogListenerList;

    protected static final Object mLogListenerListSyncObj = new Object();
    
    protected static IBBServerCommunicationHandler mServerCommunicationHandler;
    
    protected static String mServerBreadcrumbMethod;
    
    /**
     * Created lazily by getNsLogger once a context exists.
     */
    protected static NSLoggerClient mNsLogger;

    protected static String mNsLoggerBonjourServiceName;

    protected static Boolean mNsLoggerEnabled;
    
    /*
     * GETTERS AND SETTERS
     */
    
	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		BBLog.mContext = context;
	}

	public static boolean isLogToFile() {
		if (mLogToFile == null) {
    		mLogToFile = false;
    	}
		return mLogToFile;
	}
	
	public static void setLogToFile(boolean logToFile) {
		BBLog.mLogToFile = logToFile;
	}

	public static boolean isLogToList() {
		if (mLogToList == null) {
    		mLogToList = false;
    	}
		return mLogToList;
	}
	
	public static void setLogToList(boolean logToList) {
		BBLog.mLogToList = logToList;
	}

	public static String getLogFileName() {
		if (mLogFileName == null) {
			mLogFileName = "BBLog.txt";
    	}
		return mLogFileName;
	}

	public static void setLogFileName(String logFileName) {
		BBLog.mLogFileName = logFileName;
		if (BBLog.mLogFileName != null) {
			// Spaces and slashes are stripped, so "my log/a.txt" becomes "myloga.txt" and cannot
			// point into a subfolder. A null name is stored as is, and getLogFileName then returns
			// BBLog.txt.
			BBLog.mLogFileName = logFileName.replace(" ","");
			BBLog.mLogFileName = BBLog.mLogFileName.replace("/", "");
		}
	}

	public static void setLogFilePath(String logFilePath) {
		BBLog.mLogFilePath = logFilePath;
		if (BBLog.mLogFilePath != null) {
			// Uses the same stripping as the file name, so "My App/logs" becomes "MyApplogs", one
			// folder level under the external storage root. Setting null makes getLogFilePath
			// derive the folder again.
			BBLog.mLogFilePath = logFilePath.replace(" ","");
			BBLog.mLogFilePath = BBLog.mLogFilePath.replace("/", "");
		}
	}
	
	public static String getLogFilePath() {
		if (mLogFilePath == null) {
			// The folder is derived once from the application label and stripped the same way. If
			// the context is missing, or the lookup or String cast throws, the cached value stays
			// an empty string. Later setContext calls then do not change it, and files go directly
			// into the external storage root.
			mLogFilePath = "";
			if (mContext != null) {
				try {
					mLogFilePath = (String) mContext.getPackageManager().getApplicationLabel(mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0));
					mLogFilePath = mLogFilePath.replace(" ","");
					mLogFilePath = mLogFilePath.replace("/", "");
				} catch (Exception e) {
				}
			}
    	}
		return mLogFilePath;
	}

	public static boolean isAppendDateToLogFileName() {
		if (mAppendDateToLogFileName == null) {
    		mAppendDateToLogFileName = true;
    	}
		return mAppendDateToLogFileName;
	}
	
	public static void setAppendDateToLogFileName(boolean appendDateToLogFileName) {
		BBLog.mAppendDateToLogFileName = appendDateToLogFileName;
	}

	public static int getFilterMaxLevelToLog() {
		if (mFilterMaxLevelToLog == null) {
			mFilterMaxLevelToLog = 10;
    	}
		return mFilterMaxLevelToLog;
	}
	
	public static void setFilterMaxLevelToLog(int filterMaxLevelToLog) {
		BBLog.mFilterMaxLevelToLog = filterMaxLevelToLog;
	}

	public static Integer getFilterLogType() {
		return mFilterLogType;
	}
	
	public static void setFilterLogType(Integer filterLogType) {
		BBLog.mFilterLogType = filterLogType;
	}

	public static int getFilterLogTypeInt() {
		if (mFilterLogType != null) {
			return mFilterLogType.intValue();
		}
		// The int form cannot distinguish an unset filter from a filter on type -1.
		return -1;
	}
	
	public static void setFilterLogTypeInt(int filterLogType) {
		BBLog.mFilterLogType = filterLogType;
	}

	public static String getFilterLogTag() {
		return mFilterLogTag;
	}

	public static void setFilterLogTag(String filterLogTag) {
		BBLog.mFilterLogTag = filterLogTag;
	}

	public static Long getFilterAfterTimestamp() {
		return mFilterAfterTimestamp;
	}
	
	public static void setFilterAfterTimestamp(Long filterAfterTimestamp) {
		BBLog.mFilterAfterTimestamp = filterAfterTimestamp;
	}

	public static long getFilterAfterTimestampLong() {
		if (mFilterAfterTimestamp != null) {
			return mFilterAfterTimestamp.longValue();
		}
		// Returns 0 when no time filter is set.
		return 0;
	}
	
	public static void setFilterAfterTimestampLong(long filterAfterTimestamp) {
		BBLog.mFilterAfterTimestamp = filterAfterTimestamp;
	}

    /**
     * Base Log list
     * 
     * @return
     */
    public static List<BBLogLine> getLogList() {
    	// Creates the list lazily under the lock, then trims it when it exceeds getLogListMaxSize.
    	synchronized (mLogListSyncObj) {
    		if (mLogList == null) {
    			mLogList = new LinkedList<BBLogLine>();
    		}
    	}
    	
    	// if length of list in memory greater than max log list size, delete first 10% elements in list
    	if (mLogList.size() > getLogListMaxSize()) {
    		synchronized (mLogListSyncObj) {
        		// Removes the oldest entries until at most 90% of the max plus one remain: with
        		// the default 500, a list of 501 drops to 451. Trimming only happens here and
        		// appends follow it, so the list can briefly hold max plus one lines.
        		while (mLogList.size() > (getLogListMaxSize() * 0.9 + 1)) {
        			mLogList.removeFirst();
        		}
			}
    		
    	}
    	
        return mLogList;
    }

    /**
     * Get Log as String array
     * 
     * @return
     */
    public static String[] getLogStringArray() {
		// Holds the lock across getLogList and the copy loop so no append can interleave. Java
		// monitors are reentrant, so getLogList's own synchronized blocks do not deadlock.
		synchronized (mLogListSyncObj) {
	    	List<BBLogLine> logList = getLogList();
	    	
	    	String[] logStringArray = new String[logList.size()];
	    	
	    	for (int i = 0; i < logList.size(); i++) {
	    		logStringArray[i] = logList.get(i).toString();
	    	}
	    	
	    	return logStringArray;
		}
    }

    /**
     * Get Log list copy
     * 
     * @return
     */
    public static List<BBLogLine> getLogListCopy() {
		List<BBLogLine> listLogLineCopy = getLogList();
		
		List<BBLogLine> returnLogListCopy = new LinkedList<BBLogLine>();
		
    	// Only references are copied, under the lock, so callers can iterate while other threads
    	// append. The BBLogLine objects themselves are shared with the live list.
    	synchronized (mLogListSyncObj) {
        	for (BBLogLine logLine: listLogLineCopy) {
        		returnLogListCopy.add(logLine);
        	}
        	return returnLogListCopy;
	    }
    }
    
    /**
     * Add Log Line to (file/stdout/GUI/list)
     */
    protected static void addLogLine(int logType, String logTag, int logLevel, boolean showPopup, boolean logToFile, long timestamp, String logMessage, Throwable exception, Map<String, String> metaData) {

    	// filter the logline if it does not match the criteria
    	if (
    			(
	    			(BBLog.getFilterLogType() == null) || (logType == BBLog.getFilterLogType().intValue())
					) && (
					(BBLog.getFilterLogTag() == null) || (logTag.equals(BBLog.getFilterLogTag()))
					) && (
						(logLevel <= getFilterMaxLevelToLog())
					) && (
						(BBLog.getFilterAfterTimestamp() == null) || (timestamp > BBLog.getFilterAfterTimestamp())
					)

				) {

			// Reached only when the line passes all four global filters: type equal to the filter
			// type, tag equal to the filter tag, level at most the max level, and timestamp
			// strictly after the filter time. A null filter accepts everything for its criterion.
			BBLogLine logLine = BBLogLine.initLogLine(logType, logTag, logLevel, showPopup, logToFile, timestamp, logMessage, exception, metaData);
			
	    	// show in stdout, based console log type
	    	
	    	String typeLabel = null;
	    	
	    	// Each type code maps to a logcat priority and a one-letter label that is reused for
	    	// NSLogger and the file: -1 and unknown codes get u at debug, 4 gets b, 3 d, 0 e, 2 i
	    	// and 1 w. getNsLogger is evaluated before isNsLoggerEnabled, so the client is created
	    	// whenever a context exists, even while NSLogger output is disabled.
	    	if (logLine.getLogType() == -1) {
	    		typeLabel = "u";
	    		printLogDebug(logLine.getLogTag(), logLine.getLogMessage());
		    	if (BBLog.getNsLogger() != null && BBLog.isNsLoggerEnabled()) {
		    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), typeLabel + ": " + logLine.getLogMessage());
		    	}
	    	} else if (logLine.getLogType() == 4) {
	    		typeLabel = "b";
	    		printLogInfo(logLine.getLogTag(), "breadcrumb: " + logLine.getLogMessage());
		    	if (BBLog.getNsLogger() != null && BBLog.isNsLoggerEnabled()) {
		    		// Breadcrumbs reach NSLogger with the i label, while the file still records
		    		// them as b.
		    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), "i" + ": " + logLine.getLogMessage());
		    	}
	    	} else if (logLine.getLogType() == 3) {
	    		typeLabel = "d";
	    		printLogDebug(logLine.getLogTag(), logLine.getLogMessage());
		    	if (BBLog.getNsLogger() != null && BBLog.isNsLoggerEnabled()) {
		    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), typeLabel + ": " + logLine.getLogMessage());
		    	}
	    	} else if (logLine.getLogType() == 0) {
	    		typeLabel = "e";
				// With an exception, logcat receives the throwable itself. NSLogger gets three
				// entries: the message, the exception message and the full stack trace text.
				if (logLine.getException() != null)  {
					printLogError(logLine.getLogTag(), logLine.getLogMessage(), logLine.getException());
			    	if (BBLog.getNsLogger() != null && BBLog.isNsLoggerEnabled()) {
			    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), typeLabel + ": " + logLine.getLogMessage());
			    		StringWriter sw = new StringWriter();
			    		logLine.getException().printStackTrace(new PrintWriter(sw));
						String exceptionAsString = sw.toString();
			    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), "exception" + " = " + logLine.getException().getMessage());
			    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), exceptionAsString);
			    		}
				} else {
					printLogError(logLine.getLogTag(), logLine.getLogMessage());
			    	if (BBLog.getNsLogger() != null && BBLog.isNsLoggerEnabled()) {
			    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), typeLabel + ": " + logLine.getLogMessage());
			    		}
				}
	    	} else if (logLine.getLogType() == 2) {
	    		typeLabel = "i";
	    		printLogInfo(logLine.getLogTag(), logLine.getLogMessage());
		    	if (BBLog.getNsLogger() != null && BBLog.isNsLoggerEnabled()) {
		    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), typeLabel + ": " + logLine.getLogMessage());
		    	}
	    	} else if (logLine.getLogType() == 1) {
	    		typeLabel = "w";
	    		printLogWarning(logLine.getLogTag(), logLine.getLogMessage());
		    	if (BBLog.getNsLogger() != null && BBLog.isNsLoggerEnabled()) {
		    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), typeLabel + ": " + logLine.getLogMessage());
		    	}
	    	} else {
	    		typeLabel = "u";
	    		printLogDebug(logLine.getLogTag(), logLine.getLogMessage());
		    	if (BBLog.getNsLogger() != null && BBLog.isNsLoggerEnabled()) {
		    		printLogToNsLogger(logLine.getLogTag(), logLine.getLogLevel(), typeLabel + ": " + logLine.getLogMessage());
		    	}
	    	}
	    	
	    	// show in the log file if requested
	    	
	    	if (BBLog.isLogToFile()) {

				// File output follows the current global isLogToFile flag, not the logToFile
				// argument, which is only stored on the line.
				String logLineToWrite = logLine.getLogMessage();
				
				if (logLine.getException() != null) {
		    		StringWriter sw = new StringWriter();
		    		logLine.getException().printStackTrace(new PrintWriter(sw));
					String exceptionAsString = sw.toString();
					
					// The file line becomes message, then exception message, then stack trace,
					// joined by ": ". For lines coming from error(), the message text already ends
					// with the exception message.
					logLineToWrite = logLine.getLogMessage()+": "+logLine.getException().getMessage() + ": " + exceptionAsString;
				}
		    	printLogToFile(logLine.getLogTag(), logLineToWrite,typeLabel);
	    	}
	    	
	    	// show in Android toast if requested
	    	
			if ((logLine.isShowPopup()) && (BBLog.getContext() != null)) {
			    // The context is cast to Activity so the toast can be posted through
			    // runOnUiThread, which lets logging happen from any thread. If the context is not
			    // an Activity, the ClassCastException is caught and reported to logcat only.
			    try {
			        Activity activity = (Activity) mContext;
			        activity.runOnUiThread(new Runnable() {
			            public void run() {
			        		Toast.makeText(activity, logLine.getLogMessage(), Toast.LENGTH_SHORT).show();
			            }
			        });
			    } catch (Exception e) {
			    	BBLog.printLogError(logLine.getLogTag(), "Not able to show error toast message, exception:" + e);
			    }
			}
			
	    	// add to the list in memory if requested
	    	
	    	if (BBLog.isLogToList()) {
				// getLogList trims first, then the append itself is done under the lock.
				List<BBLogLine> listLogLine = getLogList();
				synchronized (mLogListSyncObj) {
					listLogLine.add(logLine);
				}
	    	}

			// Every line that passes the filters reaches the listeners, whether or not list
			// storage is on. Listeners run synchronously on the logging thread with the listener
			// lock held, so a slow listener delays the caller and blocks add or remove on other
			// threads.
			synchronized (mLogListenerListSyncObj) {
		    	// push to the listeners
		    	for (IBBLogListener logListener: getLogListenerList()) {
		    		logListener.onLogLineAdded(logLine);
		    	}
			}

    	}
    }
    
    /**
     * These print helpers write straight to logcat and skip the filters, file, list and listeners.
     * That lets the file writer report its own errors without re-entering addLogLine.
     */
    public static void printLogError(String logTag,String logMessage) {
    	Log.e(logTag, logMessage);
    }

    public static void printLogError(String logTag,String logMessage, Throwable exception) {
    	Log.e(logTag, logMessage, exception);
    }

    public static void printLogDebug(String logTag,String logMessage) {
    	Log.d(logTag, logMessage);
    }

    public static void printLogInfo(String logTag,String logMessage) {
    	Log.i(logTag, logMessage);
    }

    public static void printLogWarning(String logTag,String logMessage) {
    	Log.w(logTag, logMessage);
    }

    public static void printLogToNsLogger(String logTag,int loglevel, String logMessage) {
    	// Does nothing when no client could be created because no context is set.
    	if (BBLog.getNsLogger() != null) {
    		BBLog.getNsLogger().log(logTag, loglevel, logMessage);
    	}
    }

    public static LinkedList<BBLogLine> getLogListWithExtraFilter(Integer logType, String logTag, Integer logLevel, Long timestamp) {
    	// Applies the same criteria as the global filters to the stored list, with each null
    	// argument disabling its criterion. It takes no lock itself;
    	// getLogStringArrayWithExtraFilter calls it inside mLogListSyncObj.
    	Iterator<BBLogLine> iter = getLogList().iterator();
    	
    	LinkedList<BBLogLine> logLineListFiltered = new LinkedList<BBLogLine>();

    	BBLogLine bbLogLine;
    	while (iter.hasNext()) {
    		bbLogLine = iter.next();
    		if (
    				(logType == null || (bbLogLine.getLogType() == logType))
    				&&
    				(logTag == null || (logTag.equals(bbLogLine.getLogTag())))
    				&&
    				(logLevel == null || (bbLogLine.getLogLevel() <= logLevel))
    				&&
    				(timestamp == null || (bbLogLine.getTimestamp()  > timestamp))
    		) {
    			logLineListFiltered.add(bbLogLine);
    		}
    	}
    	return logLineListFiltered;
    }

    public static String[] getLogStringArrayWithExtraFilter(int logType, String logTag, int logLevel, long timestamp) {

    	synchronized (mLogListSyncObj) {

	    	// The primitive parameters autobox to non-null values, so every criterion is active.
	    	// For example, logType -1 keeps only lines of type -1, and timestamp 0 keeps lines
	    	// stamped after 0.
	    	List<BBLogLine> logList = getLogListWithExtraFilter(logType,logTag,logLevel,timestamp);
	    	
	    	String[] logStringArray = new String[logList.size()];
	    	
	    	for (int i = 0; i < logList.size(); i++) {
	    		logStringArray[i] = logList.get(i).toString();
	    	}
	    	
	    	return logStringArray;

    	}

    }

    protected static void setLogList(LinkedList<BBLogLine> mLogList) {
		// Swaps in a new backing list; code already holding a reference from getLogList keeps
		// using the old one.
		BBLog.mLogList = mLogList;
	}
    
	public static int getLogListMaxSize() {
		if (mLogListMaxSize == null) {
			mLogListMaxSize = 500;
    	}
		return mLogListMaxSize;
	}

	public static void setLogListMaxSize(int mLogListMaxSize) {
		BBLog.mLogListMaxSize = mLogListMaxSize;
	}

	public static List<IBBLogListener> getLogListenerList() {
		if (mLogListenerList == null) {
			mLogListenerList = new ArrayList<IBBLogListener>();
    	}
		return mLogListenerList;
	}

	protected static void setLogListenerList(List<IBBLogListener> mLogListenerList) {
		BBLog.mLogListenerList = mLogListenerList;
	}

	public static IBBServerCommunicationHandler getServerCommunicationHandler() {
		return mServerCommunicationHandler;
	}

	public static void setServerCommunicationHandler(IBBServerCommunicationHandler serverCommunicationHandler) {
		BBLog.mServerCommunicationHandler = serverCommunicationHandler;
	}

	public static String getServerBreadcrumbMethod() {
		if (mServerBreadcrumbMethod == null) {
			mServerBreadcrumbMethod = "pushBreadCrumb";
    	}
		return mServerBreadcrumbMethod;
	}

	public static void setServerBreadcrumbMethod(String mServerBreadcrumbMethod) {
		BBLog.mServerBreadcrumbMethod = mServerBreadcrumbMethod;
	}

	protected static NSLoggerClient getNsLogger() {
		if (mNsLogger == null && getContext() != null) {
			// Built once, on the first call with a context: setRemoteHost gets a null host and
			// port 0, and Bonjour is set up with the configured service name. That name must
			// therefore be set before the first such call, because later changes do not
			// reconfigure the existing client.
			mNsLogger = new NSLoggerClient(getContext());
			mNsLogger.setRemoteHost(null, 0, false);
			mNsLogger.setupBonjour(null, getNsLoggerBonjourServiceName(), false);
    	}
		return mNsLogger;
	}

	protected static void setNsLogger(NSLoggerClient mNsLogger) {
		BBLog.mNsLogger = mNsLogger;
	}

	/**
	 * @return the mNsLoggerEnabled
	 */
	public static boolean isNsLoggerEnabled() {
		if (mNsLoggerEnabled == null) {
			mNsLoggerEnabled = false;
    	}

		return mNsLoggerEnabled;
	}

	/**
	 * @param nsLoggerEnabled the mNsLoggerEnabled to set
	 */
	public static void setNsLoggerEnabled(boolean nsLoggerEnabled) {
		BBLog.mNsLoggerEnabled = nsLoggerEnabled;
	}

	/**
	 * @return the nsLoggerBonjourServiceName
	 */
	public static String getNsLoggerBonjourServiceName() {
		return mNsLoggerBonjourServiceName;
	}

	/**
	 * @param nsLoggerBonjourServiceName the nsLoggerBonjourServiceName to set
	 */
	public static void setNsLoggerBonjourServiceName(
			String nsLoggerBonjourServiceName) {
		BBLog.mNsLoggerBonjourServiceName = nsLoggerBonjourServiceName;
	}

	public static void addLogListener(IBBLogListener logListener) {
    	synchronized (mLogListenerListSyncObj) {
    		
    		// There is no duplicate check: adding a listener twice makes it receive each line
    		// twice, and each remove call drops only one occurrence.
    		getLogListenerList().add(logListener);
    	}
    }

    public static void removeLogListener(final IBBLogListener logListener) {
    	synchronized (mLogListenerListSyncObj) {
    		getLogListenerList().remove(logListener);
    	}
    }

	public static void error(String logTag, String logMessage) {
		error(logTag,logMessage,null,false);
	}	

	public static void error(String logTag, String logMessage, Throwable exception ) {
		error(logTag,logMessage,exception,false);
	}	

	public static void error(String logTag, String logMessage, boolean showPopup) {
		error(logTag,logMessage,null,showPopup);
	}	

	public static void error(String logTag, String logMessage, Throwable exception , boolean showPopup) {
		
		// The exception message is appended after a colon, so "save failed" with an exception
		// message "disk full" becomes "save failed:disk full". Errors are always level 1, so they
		// pass any max-level filter of 1 or more.
		String message = logMessage;
		
		if (exception != null) {
			message+=":"+exception.getMessage();
		}
		
		addLogLine(0, logTag, 1, showPopup, isLogToFile(), System.currentTimeMillis(), message, exception, null);
	}	

	public static void warning(String logTag, int logLevel, String logMessage) {
		warning(logTag,logLevel,logMessage,false);
	}

	public static void warning(String logTag, int logLevel, String logMessage,boolean showPopup) {
		addLogLine(1, logTag, logLevel, showPopup, isLogToFile(), System.currentTimeMillis(), logMessage, null, null);
	}

	public static void info(String logTag, int logLevel, String logMessage) {
		info(logTag,logLevel,logMessage,false);
	}
	
	public static void info(String logTag, int logLevel, String logMessage,boolean showPopup) {
		addLogLine(2, logTag, logLevel, showPopup, isLogToFile(), System.currentTimeMillis(), logMessage, null, null);
	}

	public static void debug(String logTag, int logLevel, String logMessage) {
		debug(logTag,logLevel,logMessage,false);
	}
	
	public static void debug(String logTag, int logLevel, String logMessage,boolean showPopup) {
		addLogLine(3, logTag, logLevel, showPopup, isLogToFile(), System.currentTimeMillis(), logMessage, null, null);
	}

	public static void breadcrumb(String logTag, int logLevel, final String logMessage) {
		breadcrumb(logTag,logLevel,logMessage,null);
	}

	public static void breadcrumb(String logTag, int logLevel, final String breadcrumb, Map<String, String> breadcrumbMetaData) {
		
		// The local line is recorded first, as type 4 with no popup. The server push below happens
		// whether or not the filters dropped that line.
		addLogLine(4, logTag, logLevel, false, isLogToFile(), System.currentTimeMillis(), breadcrumb, null, breadcrumbMetaData);

		IBBServerCommunicationHandler serverCommunicationHandler = getServerCommunicationHandler();
		
		if (serverCommunicationHandler != null) {

			// LinkedHashMap keeps the parameters in insertion order; the uuid value is the literal
			// text android_id.
			Map <String,Object> mapParameters = new LinkedHashMap<String,Object>();

			mapParameters.put("uuid", "android_id");
			mapParameters.put("logTag", logTag);
			mapParameters.put("logLevel", logLevel);
			mapParameters.put("breadcrumb", breadcrumb);
			if (breadcrumbMetaData == null) {
				// A null metadata map is replaced by an empty one, so metaData is sent as empty
				// JSON rather than omitted. If JSON conversion throws, the error is logged and the
				// message goes out without metaData.
				breadcrumbMetaData = new HashMap<String, String>();
			}
			try {
				mapParameters.put("metaData", BBJsonUtil.toJSON(breadcrumbMetaData));
			} catch (JSONException e) {
				error(TAG, "exception putting metaData of breadcrumb in server message", e);
			}
			
			try {
				// The callbacks log through debug and error, not breadcrumb, so a failed
				// breadcrumb never triggers another server push. A success with response code 0
				// logs at level 10, which the default filter still lets through.
				BBServerMessage serverMessage = BBServerMessage.initServerMessage(getServerBreadcrumbMethod(), mapParameters, new IBBServerMessageCallback() {
					
					@Override
					public void onTimeoutCallback(BBServerMessage serverMessage) {
						debug(TAG, 10, "breadcrumb (" + breadcrumb + ") timeout while being sent to server");
					}
					
					@Override
					public void onSuccessCallback(BBServerMessage serverMessage) {
						if (serverMessage.getResponseErrorCode() == 0) {
							debug(TAG, 10, "breadcrumb (" + breadcrumb + ") succesfully send to server");
						} else {
							error(TAG, "breadcrumb (" + breadcrumb + ") failed while being sent to server: (" + serverMessage.getResponseErrorCode() + ") " +  serverMessage.getResponseErrorMessage());
						}
					}
					
					@Override
					public void onFailureCallback(BBServerMessage serverMessage) {
						error(TAG, "breadcrumb (" + breadcrumb + ") failed while being sent to server");
					}
				});
				
				serverCommunicationHandler.pushServerMessage(serverMessage);
			} catch (BBServerMessageIncorrectArgumentTypeException e) {
				error(TAG, "incorrect argument type in breadcrumb server message", e);
			}
			
		} else {
			// Without a handler, each breadcrumb also produces this level-1 warning line.
			warning(TAG, 1, "server communication handler not set, so not sending breadcrumb to server");
		}
	}

	public static void breadcrumbWithMetaDataArray(String logTag, int logLevel, String logMessage, String[] metaDataArray) {

		Map<String, String> logMetaData = new HashMap<String, String>();
		
		// Expects key, value pairs: {"screen","home","step","2"} gives screen=home and step=2, and
		// a repeated key keeps its last value.
		for (int i = 0; i < metaDataArray.length; i+=2) {
			logMetaData.put(metaDataArray[i], metaDataArray[i+1]);
		}

		breadcrumb(logTag, logLevel, logMessage, logMetaData);

	}
	
	
	@SuppressLint("SimpleDateFormat")
	protected static void printLogToFile(String logTag, String logMessage, String messageType) {
    	try {

    		Date date = new Date();
    		// Formatters are created per call, so concurrent writers never share a
    		// SimpleDateFormat instance. The written line reads date - label - tag - message.
    		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    		String stringDate = sdfDate.format(date);
    		
    		String logLine = stringDate + " - " + messageType + " - " + logTag + " - " + logMessage;
    		
    		String mLogFileName = getLogFileName();
        	
        	if (isAppendDateToLogFileName()) {
        		
        		String extension = "";
        		
        		if (mLogFileName.contains(".")) {
        			
        			// Only the part before the first dot and the part after it are kept. So
        			// BBLog.txt becomes BBLog plus the yyyyMMdd date plus .txt, and app.log.txt
        			// becomes app plus the date plus .log, giving one file per day.
        			mLogFileName = mLogFileName.split("\\.")[0];
        			extension = "." + getLogFileName().split("\\.")[1];
        		}
        		
        		sdfDate = new SimpleDateFormat("yyyyMMdd");
        		stringDate = sdfDate.format(date);
            	

        		mLogFileName += stringDate + extension;
        		
        	}
    		
    		// A failed mkdirs is only reported; the write below is still attempted, and any
    		// IOException it raises is logged as well.
    		File logDir = new File(Environment.getExternalStorageDirectory()+"/"+getLogFilePath()); //$NON-NLS-1$
    		
    		if (!logDir.exists()) {
    			if (!logDir.mkdirs()){
    				BBLog.printLogError(TAG,"log directory not created");
    			}
    		} 
    			
            File logFile = new File(Environment.getExternalStorageDirectory()+ "/" +getLogFilePath()+"/"+ mLogFileName);
            if(!logFile.exists()) {
                try {
                	logFile.createNewFile();	
                } catch (IOException e) {
                    BBLog.printLogError(TAG,"error while creating log file: " + e.getMessage());
                }
            }

            try {
                // FileWriter opens the file in append mode, and the file is reopened for every
                // line. The finally block closes the writer even when the append fails, so no
                // handle stays open between lines.
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                try {
                    buf.append(logLine);
                    buf.newLine();
                } finally {
                    buf.close();
                }
            } catch (IOException e) {
            	BBLog.printLogError(TAG,"Error while writing log line: " + e.getMessage());
            }	

    	} catch (Exception e) {
    		// Any other failure, such as from splitting the file name or accessing external
    		// storage, is reported to logcat only, so a broken file setup never stops the caller's
    		// logging.
    		BBLog.printLogError(TAG,"Error while writing log line: " + e.getMessage());
    	}
    }
	
}
