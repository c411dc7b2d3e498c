/*
 * Downloads the body of an HTTP GET response into a local file, using a shared static default
 * timeout unless the caller passes one. The connection, input stream and file stream are closed in
 * a finally block, so an IOException reaches the caller only after cleanup, and true is returned
 * only when nothing was thrown.
 */
package com.zalvino.blockbox.bbcommunication;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class to support file downloads
 * 
 */
public class BBFileDownload {

	protected static final String TAG = BBFileDownload.class.getSimpleName();

	/**
	 * Null until first read or set; being static, setMaxTimeout changes the default for every
	 * later download that passes no timeout.
	 */
	protected static Long mMaxTimeout;

	public static long getMaxTimeout() {
		if(mMaxTimeout == null)
			mMaxTimeout = 2 * 60 * 1000L; // 2 minutes
		return mMaxTimeout;
	}

	public static void setMaxTimeout(long maxTimeout) {
		mMaxTimeout = maxTimeout;
	}

	public static boolean download(String urlString, File file) throws IOException {
		return download(urlString, file, null);
	}

	public static boolean download(String urlString, File file, Long maxTimeout) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection urlConnection = null;

		URL url = new URL(urlString);
		// The file is created or truncated here, before any connection is opened, so it exists
		// even if the request later fails.
		fos = new FileOutputStream(file);

		long calculatedMaxTimeout = maxTimeout != null ? maxTimeout : getMaxTimeout();
		// One millisecond value, 120000 by default, bounds both the connect and each read.
		int intMaxTimeout = (int)calculatedMaxTimeout;

		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(intMaxTimeout);
			urlConnection.setConnectTimeout(intMaxTimeout);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setRequestProperty("connection", "close");
			urlConnection.connect();

			is = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			// Copies up to 1024 bytes per pass; read returns -1 at end of stream, which ends the
			// loop.
			while ((len1 = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len1);
			}
			fos.flush();

		}
		finally {
			if(fos != null)
				try { fos.close(); } catch (Exception e) { BBLog.error(TAG, "Error while closing outputstream", e); }
			if(is != null)
				try { is.close(); } catch (Exception e) { BBLog.error(TAG, "Error while closing inputstream", e); }
			if(urlConnection != null)
				try { urlConnection.disconnect(); } catch (Exception e) { BBLog.error(TAG, "Error while disconnecting url connection ", e); }
		}
		return true;
	}
}
