/*
 * Holds one log record (type, tag, level, popup and file flags, timestamp, message, exception and
 * metadata) and renders it as a single text line. Fields are boxed so that an unset value is null.
 * Each scalar or string getter replaces null with a default and stores it, so after a getter call
 * that field is no longer null. The exception and metadata getters return whatever is stored,
 * including null. The static initLogLine factories wrap the two protected constructors.
 */
package com.zalvino.blockbox.bbcommon.log;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Map;

public class BBLogLine {
	/**
	 * Leaves every field null, so each getter supplies its default on first read.
	 */
	protected BBLogLine() {};
	
	/**
	 * Boxes each primitive argument, so those fields start non-null; tag, message, exception and
	 * metadata are stored as given and may be null.
	 */
	protected BBLogLine(int logType, String logTag, int logLevel, boolean showPopup, boolean loggedToFile, long timestamp, String logMessage, Throwable exception, Map<String, String> metaData) {
		mLogType = logType;
		mLogTag = logTag;
		mLogLevel = logLevel;
		mShowPopup = showPopup;
		mLoggedToFile = loggedToFile;
		mTimestamp = timestamp;
		mLogMessage = logMessage;
		mException = exception;
		mMetaData = metaData;
	}
	
	public static BBLogLine initLogLine() {
		return new BBLogLine();
	}
	
	public static BBLogLine initLogLine(int logType, String logTag, int logLevel, boolean showPopup, boolean loggedToFile, long timestamp, String logMessage, Throwable exception, Map<String, String> metaData) {
		return new BBLogLine(logType, logTag, logLevel, showPopup, loggedToFile, timestamp, logMessage, exception, metaData);
	}
	
	public int getLogType() {
		// An unset type reads as -1, which toString prints as u.
		if (mLogType == null) {
			mLogType = -1;
		}
		return mLogType;
	}
	
	public void setLogType(int logType) {
		mLogType = logType;
	}
	
	public String getLogTag() {
		if (mLogTag == null) {
			mLogTag = "";
		}
		return mLogTag;
	}
	
	public void setLogTag(String logTag) {
		mLogTag = logTag;
	}
	
	public int getLogLevel() {
		// An unset level defaults to 1.
		if (mLogLevel == null) {
			mLogLevel = 1;
		}
		return mLogLevel;
	}
	
	public void setLogLevel(int logLevel) {
		mLogLevel = logLevel;
	}
	
	public boolean isShowPopup() {
		if (mShowPopup == null) {
			mShowPopup = false;
		}
		return mShowPopup;
	}
	
	public void setShowPopup(boolean showPopup) {
		mShowPopup = showPopup;
	}
	
	public boolean isLoggedToFile() {
		if (mLoggedToFile == null) {
			mLoggedToFile = false;
		}
		return mLoggedToFile;
	}
	
	public void setLoggedToFile(boolean loggedToFile) {
		mLoggedToFile = loggedToFile;
	}
	
	/**
	 * Returns the boxed Long. An unset timestamp becomes 0, the epoch instant, and toString then
	 * formats that instant in the default time zone.
	 */
	public Long getTimestamp() {
		if (mTimestamp == null) {
			mTimestamp = 0l;
		}
		return mTimestamp;
	}
	
	/**
	 * Accepts null, which the getter later turns into 0.
	 */
	public void setTimestamp(Long timestamp) {
		mTimestamp = timestamp;
	}
	
	public String getLogMessage() {
		if (mLogMessage == null) {
			mLogMessage = "";
		}
		return mLogMessage;
	}
	
	public void setLogMessage(String logMessage) {
		mLogMessage = logMessage;
	}
	
	public Throwable getException() {
		return mException;
	}
	
	public void setException(Throwable exception) {
		mException = exception;
	}
	
	public Map<String, String> getMetaData() {
		return mMetaData;
	}
	
	public void setMetaData(Map<String, String> metaData) {
		mMetaData = metaData;
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public String toString() {
		// Created on each call because SimpleDateFormat is not thread-safe; it formats in the
		// default time zone with millisecond precision.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		String result = "";
		
		// Example: timestamp 0, type 0, level 1, tag net and message down give "1970-01-01
		// 00:00:00.000 - e (1) - net - down" in a UTC zone.
		result += formatter.format(getTimestamp());
		result += " - ";
		// log type codes: -1 unknown, 4 b, 3 debug, 0 error, 2 info, 1 warning
		result += (getLogType() == -1 ? "u" : (getLogType() == 4 ? "b" : (getLogType() == 3 ? "d" : (getLogType() == 0 ? "e" : (getLogType() == 2 ? "i" : (getLogType() == 1 ? "w" : "u"))))));
		result += " (";
		result += getLogLevel();
		result += ") - ";
		result += getLogTag();
		result += " - ";
		result += getLogMessage();
		
		return result;
	}
	
	protected Integer mLogType;
	protected String mLogTag;
	protected Integer mLogLevel;
	protected Boolean mShowPopup;
	protected Boolean mLoggedToFile;
	protected Long mTimestamp;
	protected String mLogMessage;
	protected Throwable mException;
	protected Map<String, String> mMetaData;
}
