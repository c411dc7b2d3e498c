package com.zalvino.blockbox.bbcommon.log;

/**
 * {@link IBBLogListener}: hears each line added to the log.
 */
public interface IBBLogListener {

	void onLogLineAdded(BBLogLine logLine);
}
