package com.zalvino.blockbox.bbcommon.log;

import android.content.Context;

/**
 * Stand-in for NSLogger's Android client (not served by any registry). The desktop viewer it
 * talks to is not here, so each line it is given is written to standard output; the remote host
 * and Bonjour settings have nothing to reach and are accepted as they are.
 */
public class NSLoggerClient {

	public NSLoggerClient(Context context) {
	}

	public void setRemoteHost(String host, int port, boolean useSSL) {
	}

	public void setupBonjour(String serviceType, String serviceName, boolean useSSL) {
	}

	public void log(String tag, int level, String message) {
		System.out.println("NSLogger [" + level + "] " + tag + ": " + message);
	}
}
