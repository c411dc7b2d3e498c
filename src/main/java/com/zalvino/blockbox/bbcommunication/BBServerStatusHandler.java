/*
 * Runs one-off checks against a server: whether it answers at all, and how long one request takes
 * to come back. Each static check first confirms a network connection and builds a handler with
 * the chosen test and testing method. It then starts a communication thread and sleeps in 500 ms
 * steps on the calling thread until a response, timeout or error callback fills testResult.
 * Finally it stops the thread and unboxes the result. The speed test measures from the moment
 * getNextMessageGroup builds the request to the moment the response callback runs.
 */
package com.zalvino.blockbox.bbcommunication;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommunication.communicationthread.BBServerCommunicationThread;
import com.zalvino.blockbox.bbcommunication.communicationthread.BBServerCommunicationThreadFactory;
import com.zalvino.blockbox.bbcommunication.exceptions.BBUnknownServiceProtocolException;
import com.zalvino.blockbox.bbsystem.BBNetwork;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBServerStatusHandler extends BBServerCommunicationHandlerBase implements IBBServerMessageGroupProvider {
	protected static final String TAG2 = "BBServerStatusHandler";
	/**
	 * Static, so one value applies to every status handler. It is copied into each thread at
	 * start.
	 */
	public static int TEST_MODE = 0;
	
	protected BBServerCommunicationThread mCommunicationThread;

	protected static final int SERVER_ACCESSIBILITY_TEST = 1;
	protected static final int SERVER_SPEED_TEST = 2;
	/**
	 * Must be set before start(). It decides the result type the callbacks store: Boolean for
	 * accessibility, Long milliseconds for speed.
	 */
	protected int currentTest;
	/**
	 * Reset each time a request is built. The speed test subtracts it from the arrival time.
	 */
	protected Date lastMessageGroupSendTimestamp;
	protected String mTestingMethod;
	protected Map<String, Object> mTestingMethodArguments;
	
	/**
	 * Null while a test is running, and the waiting loops end once it is non-null. It is volatile
	 * so the loop sees a value written by a callback, which may run on another thread.
	 */
	protected volatile Object testResult;

	protected BBServerStatusHandler(String serviceURL,
			int serviceProtocol,
			Context context) {
		if (context == null) {
			throw new BBContextNotProvidedException();
		}
		//setting service URL, ensuring it ends with "/"
		if (serviceURL.length() > 0
				&& serviceURL.charAt(serviceURL.length() - 1) != '/') {
			serviceURL += '/';
		}
		this.mServiceURL = serviceURL;

		this.mServiceProtocol = serviceProtocol;
		this.mContext = context;

	}

	protected static BBServerStatusHandler initServerStatusHandler(String serviceURL,
			int serviceProtocol,
			Context context) {
		return new BBServerStatusHandler(serviceURL, serviceProtocol,
				context);
	}

	public BBServerCommunicationThread getCommunicationThread() {
		return mCommunicationThread;
	}
	/**
	 * With no method set, requests call "echo". The arguments default below to {"echo": "echo"}.
	 */
	protected String getTestingMethod() {
		if(mTestingMethod==null) {
			mTestingMethod = "echo";
		}
		return mTestingMethod;
	}
	protected void setTestingMethod(String testingMethod) {
		this.mTestingMethod = testingMethod;
	}
	
	public Map<String, Object> getTestingMethodArguments() {
		if(mTestingMethodArguments==null) {
			mTestingMethodArguments = new HashMap<String, Object>();
			mTestingMethodArguments.put("echo", "echo");
		}
		return mTestingMethodArguments;
	}
	public void setTestingMethodArguments(
			Map<String, Object> testingMethodArguments) {
		this.mTestingMethodArguments = testingMethodArguments;
	}
	
	protected void setCommunicationThread(
			BBServerCommunicationThread communicationThread) {
		this.mCommunicationThread = communicationThread;
	}

	@Override
	public void setMaxTimeout(long maxTimeout) {
		//base class property
		this.mMaxTimeout = maxTimeout;
		//communication thread property
		if(getCommunicationThread()!=null) {
			getCommunicationThread().setMaxTimeout(maxTimeout);
		}
	}
	
	/**
	 * Null method and arguments make the getters fall back to the echo defaults.
	 */
	public static boolean checkServerAccessibility(String serviceURL,
			int serviceProtocol, int maxTimeout,
			Context context) throws BBUnknownServiceProtocolException {
		return checkServerAccessibility(serviceURL, serviceProtocol, maxTimeout, null, null, context);
	}
	
	public static boolean checkServerAccessibility(String serviceURL,
			int serviceProtocol, int maxTimeout,
			String testingMethod,
			Map<String, Object> testingMethodArguments,
			Context context) throws BBUnknownServiceProtocolException {
		//check first if there is a network connection
		if(!BBNetwork.isConnected(context)) {
			return false;
		}
		BBServerStatusHandler handler = BBServerStatusHandler.initServerStatusHandler(serviceURL, serviceProtocol, context);
		// These settings must be in place before start(), because getNextMessageGroup reads them
		// when building the request. Passing null here is what lets the defaults apply.
		handler.setTestingMethod(testingMethod);
		handler.setTestingMethodArguments(testingMethodArguments);
		handler.setMaxTimeout(maxTimeout);
		handler.currentTest = SERVER_ACCESSIBILITY_TEST;
		handler.start();
		// The loop has no deadline of its own. It ends only when a callback stores a result, and
		// the caller may wait up to 500 ms more after that.
		while(handler.testResult==null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		handler.stop();
		// The accessibility callbacks store only Boolean values, so this cast matches them.
		return (Boolean) handler.testResult;
	}
	
	/**
	 * Calculates a simple RTT in ms with the testing server method (defaults to "echo")
	 * @param serviceURL
	 * @param serviceProtocol
	 * @param maxTimeout
	 * @param context
	 * @return -1 if test failed
	 * @throws BBUnknownServiceProtocolException
	 */
	public static long checkServerSpeed(String serviceURL,
			int serviceProtocol, int maxTimeout,
			Context context) throws BBUnknownServiceProtocolException {
		return checkServerSpeed(serviceURL, serviceProtocol, maxTimeout, null, null, context);
	}
	
	/**
	 * Calculates a simple RTT in ms with the testing server method (defaults to "echo")
	 * @param serviceURL
	 * @param serviceProtocol
	 * @param maxTimeout
	 * @param testingMethod testing method
	 * @param testingMethodArguments testing method arguments
	 * @param context
	 * @return -1 if test failed
	 * @throws BBUnknownServiceProtocolException
	 */
	public static long checkServerSpeed(String serviceURL,
			int serviceProtocol, int maxTimeout,
			String testingMethod,
			Map<String, Object> testingMethodArguments,
			Context context) throws BBUnknownServiceProtocolException {
		//check first if there is a network connection
		if(!BBNetwork.isConnected(context)) {
			// Returns -1, the same failure value the callbacks use.
			return -1;
		}
		BBServerStatusHandler handler = BBServerStatusHandler.initServerStatusHandler(serviceURL, serviceProtocol, context);
		handler.setTestingMethod(testingMethod);
		handler.setTestingMethodArguments(testingMethodArguments);
		handler.setMaxTimeout(maxTimeout);
		handler.currentTest = SERVER_SPEED_TEST;
		handler.start();
		while(handler.testResult==null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		handler.stop();
		// The speed callbacks store only long values, so the result unboxes as Long.
		return (Long) handler.testResult;
	}

	@Override
	public void start() throws BBUnknownServiceProtocolException {
		BBLog.debug(TAG2, 10, "start called");
		// Unlike the polling handler, start always creates a new thread, even if one is already
		// set.
		BBServerCommunicationThread thread = null;
		try {
			thread = BBServerCommunicationThreadFactory.createServerCommunicationThread(
					this.getServiceURL(),
					null,
					this.getServiceProtocol(),
					this,
					this.getMaxTimeout(), 
					this.getContext());
			thread.TEST_MODE = TEST_MODE;
			this.setCommunicationThread(thread);
			BBLog.info(TAG2, 2, "created thread");
			
			// start thread
			thread.startCommunication();
		} catch (BBContextNotProvidedException e) {
			// If the context check fails, no thread is set or started, and testResult is never
			// filled.
			BBLog.error(TAG, "Context not provided", e, true);
		}
	}
	
	@Override
	public void pause() {
		BBLog.debug(TAG2, 10, "pause called");
		if (this.getCommunicationThread() != null) {
			this.getCommunicationThread().pauseCommunication();
			BBLog.info(TAG2, 2, "paused thread");
		}
	}

	@Override
	public void stop() {
		BBLog.debug(TAG2, 10, "stop called");
		if (this.getCommunicationThread() != null) {
			this.getCommunicationThread().stopCommunication();
			BBLog.info(TAG2, 2, "stopped thread");
		}
		this.setCommunicationThread(null);
	}

	@Override
	public List<BBServerMessage> getNextMessageGroup() {
		List<BBServerMessage> messages = new ArrayList<BBServerMessage>();
		try {
			messages.add(BBServerMessage.initServerMessage(
					this.getTestingMethod(),
					this.getTestingMethodArguments(),
					null));
		} catch (BBServerMessageIncorrectArgumentTypeException e) {
			BBLog.error(TAG2, "Incorrect argument type",e);
		}
		// Taken after the message is built, just before it is returned, so building time is left
		// out of the measured round trip.
		this.lastMessageGroupSendTimestamp = new Date();
		return messages;
	}

	@Override
	public void onMessageGroupResponseReceived(
			List<BBServerMessage> messages) {
		this.setServerCommunicationStatus(0);
		this.setLastSuccessfulConnection(new Date());
		
		if(currentTest==SERVER_ACCESSIBILITY_TEST) {
			testResult = true;
		} else if(currentTest==SERVER_SPEED_TEST) {
			Date receivedTimestamp = new Date();
			// Example: send time 1000 and receive time 1180 (ms since epoch) give 180. The long
			// difference boxes to Long, which checkServerSpeed casts back.
			testResult = (receivedTimestamp.getTime() - lastMessageGroupSendTimestamp.getTime());
			
		}
	}

	@Override
	public void onMessageGroupTimeOutOccured(
			List<BBServerMessage> messages) {
		// Status 1 marks the server as not answering, as in the polling handler.
		this.setServerCommunicationStatus(1);
		BBLog.info(TAG2, 1,
				"Timeout occured while polling server");
		
		if(currentTest==SERVER_ACCESSIBILITY_TEST) {
			testResult = false;
		} else if(currentTest==SERVER_SPEED_TEST) {
			// A long -1 boxes to Long. A plain int -1 would box to Integer and fail the cast in
			// checkServerSpeed.
			testResult = -1L;
		}
	}

	@Override
	public void onMessageGroupError(List<BBServerMessage> messages,
			String errorMessage, Exception ex) {
		BBLog.error(TAG2, "Error occured while checking status server: " + errorMessage, ex);
		
		// An error counts as a failed test: false for accessibility, -1 for speed. Either value
		// ends the waiting loop.
		if(currentTest==SERVER_ACCESSIBILITY_TEST) {
			testResult = false;
		} else if(currentTest==SERVER_SPEED_TEST) {
			testResult = -1L;
		}
	}
}
