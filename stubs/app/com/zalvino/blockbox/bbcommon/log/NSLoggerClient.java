package com.zalvino.blockbox.bbcommon.log;

import android.content.Context;

/**
 * Stand-in for NSLogger's Android client (not served by any registry). The desktop viewer it
 * talks to is not here, so each line it is given is written to standard output; the remote host
 * and Bonjour settings are kept but reach nothing.
 */
public class NSLoggerClient {

	protected final Context mContext;
	protected String mRemoteHost;
	protected int mRemotePort;
	protected String mBonjourServiceName;

	public NSLoggerClient(Context context) {
		mContext = context;
	}

	public void setRemoteHost(String host, int port, boolean useSSL) {
		mRemoteHost = host;
		mRemotePort = port;
	}

	public void setupBonjour(String serviceType, String serviceName, boolean useSSL) {
		mBonjourServiceName = serviceName;
	}

	public void log(String tag, int level, String message) {
		System.out.println("NSLogger [" + level + "] " + tag + ": " + message);
	}
}
