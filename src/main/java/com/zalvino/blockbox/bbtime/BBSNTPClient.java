package com.zalvino.blockbox.bbtime;

import android.os.SystemClock;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Asks an SNTP server (UDP port 123) for the time. After a successful request, getNtpTime() is the
 * server's time at the moment getNtpTimeReference() was read from SystemClock.elapsedRealtime().
 */
public class BBSNTPClient {

	protected static final String TAG = "BBSNTPClient";

	protected long mNtpTime;
	protected long mNtpTimeReference;

	/**
	 * @return true when the server answered within timeoutMs
	 */
	public boolean requestTime(String host, int timeoutMs) {
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(timeoutMs);
		try {
			client.open();
			TimeInfo timeInfo = client.getTime(InetAddress.getByName(host));
			long responseTicks = SystemClock.elapsedRealtime();
			timeInfo.computeDetails();
			if (timeInfo.getOffset() == null) {
				return false;
			}
			mNtpTime = timeInfo.getReturnTime() + timeInfo.getOffset();
			mNtpTimeReference = responseTicks;
			return true;
		} catch (IOException e) {
			BBLog.debug(TAG, 5, "no time from " + host + ": " + e.getMessage());
			return false;
		} finally {
			client.close();
		}
	}

	public long getNtpTime() {
		return mNtpTime;
	}

	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}
}
