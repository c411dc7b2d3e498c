/*
 * Polls a server for queued messages and hands each returned method to a callback registered under
 * that method's name. start() builds a communication thread through the factory and passes this
 * handler as its message group provider. The thread takes poll requests from getNextMessageGroup
 * and reports results through the three onMessageGroup methods. The request carries the highest
 * sequence number seen so far, and the response handler advances that number. That shared state is
 * why the request and response methods are synchronized. Short polling waits the polling interval
 * before each request, and long polling sends a server-side timeout instead.
 */
package com.zalvino.blockbox.bbcommunication;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.IBBServerMessageCallback;
import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommunication.communicationthread.BBServerCommunicationThread;
import com.zalvino.blockbox.bbcommunication.communicationthread.BBServerCommunicationThreadFactory;
import com.zalvino.blockbox.bbcommunication.exceptions.BBUnknownServiceProtocolException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBServerPollingHandler extends BBServerCommunicationHandlerBase implements IBBServerMessageGroupProvider {
	protected static final String TAG2 = "BBServerPollingHandler";
	
	/**
	 * Copied into each thread when start() creates it, so a later change does not reach a thread
	 * that already exists.
	 */
	public int TEST_MODE = 0;

	protected BBServerCommunicationThread mCommunicationThread;

	protected String mPollingMethod;
	protected Integer mGroupId;
	protected Integer mGameId;

	/**
	 * Keys are the server method names found in poll responses. A method with no entry is logged
	 * and skipped.
	 */
	protected Map<String, IBBServerMessageCallback> mPollingMessageCallbackMap;

	/**
	 * Null until first set. getLastReceivedSqnId then reports -1, which is the lastSQN value the
	 * very first poll sends.
	 */
	protected Long mLastReceivedSqnId;

	protected Boolean mLongPollingEnabled;
	protected Integer mLongPollingServerTimeout;
	protected Integer mPollingInterval; // ms

	protected BBServerPollingHandler(String serviceURL,
			int serviceProtocol, String pollingMethod, int groupId, int gameId,
			Map<String, IBBServerMessageCallback> pollingMessageCallbackMap, Long maxTimeout,
			Boolean longPollingEnabled, Integer longPollingServerTimeout, Integer pollingInterval,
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
		this.mPollingMethod = pollingMethod;
		this.mGroupId = groupId;
		this.mGameId = gameId;
		this.mPollingMessageCallbackMap = pollingMessageCallbackMap;
		this.mMaxTimeout = maxTimeout;
		this.mLongPollingEnabled = longPollingEnabled;
		this.mLongPollingServerTimeout = longPollingServerTimeout;
		this.mPollingInterval = pollingInterval;
		this.mContext = context;
	}

	/**
	 * The polling settings are passed as null, so the getters' defaults apply: short polling, a
	 * 3000 ms interval, and a 90000 server timeout.
	 */
	public static BBServerPollingHandler initServerPollingHandler(String serviceURL,
			int serviceProtocol, String pollingMethod, int groupId, int gameId,
			Map<String, IBBServerMessageCallback> pollingMessageCallbackMap,
			Context context) {
		return BBServerPollingHandler.initServerPollingHandler(serviceURL, serviceProtocol,
				pollingMethod, groupId, gameId,
				pollingMessageCallbackMap, null, null, null,
				null, context);
	}
	
	public static BBServerPollingHandler initServerPollingHandler(String serviceURL,
			int serviceProtocol, String pollingMethod, int groupId, int gameId,
			Map<String, IBBServerMessageCallback> pollingMessageCallbackMap,
			Long maxTimeout, Boolean longPollingEnabled,
			Integer longPollingServerTimeout, Integer pollingInterval,
			Context context) {
		return new BBServerPollingHandler(serviceURL, serviceProtocol, pollingMethod,
				groupId, gameId,
				pollingMessageCallbackMap, maxTimeout,
				longPollingEnabled, longPollingServerTimeout,
				pollingInterval, context);
	}

	public String getPollingMethod() {
		return mPollingMethod;
	}

	protected void setPollingMethod(String pollingMethod) {
		this.mPollingMethod = pollingMethod;
	}

	public int getGroupId() {
		if(mGroupId==null) {
			mGroupId = 0;
		}
		return mGroupId;
	}

	public void setGroupId(int groupId) {
		this.mGroupId = groupId;
	}

	public int getGameId() {
		if(mGameId==null) {
			mGameId = 0;
		}
		return mGameId;
	}

	public void setGameId(int gameId) {
		this.mGameId = gameId;
	}

	public Map<String, IBBServerMessageCallback> getPollingMessageCallbackMap() {
		return mPollingMessageCallbackMap;
	}

	public void setPollingMessageCallbackMap(
			Map<String, IBBServerMessageCallback> pollingMessageCallbackMap) {
		this.mPollingMessageCallbackMap = pollingMessageCallbackMap;
	}

	public boolean isLongPollingEnabled() {
		if(mLongPollingEnabled==null) {
			mLongPollingEnabled = false; //defaults to short polling
		}
		return mLongPollingEnabled;
	}

	public void setLongPollingEnabled(boolean longPollingEnabled) {
		this.mLongPollingEnabled = longPollingEnabled;
	}

	/**
	 * The value is sent as the timeout argument on every poll, even when long polling is off.
	 */
	public int getLongPollingServerTimeout() {
		if(mLongPollingServerTimeout==null) {
			mLongPollingServerTimeout = 90000;
		}
		return mLongPollingServerTimeout;
	}

	public void setLongPollingServerTimeout(int longPollingServerTimeout) {
		this.mLongPollingServerTimeout = longPollingServerTimeout;
	}

	/**
	 * Read only in short polling mode, as the sleep before each request.
	 */
	public int getPollingInterval() {
		if(mPollingInterval==null) {
			mPollingInterval = 3000;
		}
		return mPollingInterval;
	}

	public void setPollingInterval(int pollingInterval) {
		this.mPollingInterval = pollingInterval;
	}

	public BBServerCommunicationThread getCommunicationThread() {
		return mCommunicationThread;
	}

	protected void setCommunicationThread(
			BBServerCommunicationThread communicationThread) {
		this.mCommunicationThread = communicationThread;
	}

	public long getLastReceivedSqnId() {
		if(mLastReceivedSqnId==null) {
			mLastReceivedSqnId= (long) -1;
		}
		return mLastReceivedSqnId;
	}

	public void setLastReceivedSqnId(long lastReceivedSqnId) {
		this.mLastReceivedSqnId = lastReceivedSqnId;
	}
	
	/**
	 * Keeps the base value and any live thread in step. With no thread, only the base value
	 * changes, and start() passes it to the next thread it creates.
	 */
	@Override
	public void setMaxTimeout(long maxTimeout) {
		//base class property
		this.mMaxTimeout = maxTimeout;
		//communication thread property
		if(getCommunicationThread()!=null) {
			getCommunicationThread().setMaxTimeout(maxTimeout);
		}
	}

	@Override
	public void start() throws BBUnknownServiceProtocolException {
		BBLog.debug(TAG2, 10, "start called");

		// An existing thread is reused. Calling start again, for example after pause, calls
		// startCommunication on the same thread instead of creating a second one.
		if (this.getCommunicationThread() == null) {
			try {
				BBServerCommunicationThread thread = BBServerCommunicationThreadFactory.createServerCommunicationThread(
						getServiceURL(),
						null,
						getServiceProtocol(),
						this,
						getMaxTimeout(), getContext());
				thread.TEST_MODE = TEST_MODE;
				this.setCommunicationThread(thread);
				BBLog.info(TAG2, 2, "created thread");
			} catch (BBContextNotProvidedException e) {
				BBLog.error(TAG, "Context not provided", e, true);
			}
		}
		// start thread
		if (this.getCommunicationThread() != null) {
			this.getCommunicationThread().startCommunication();
			BBLog.info(TAG2, 2, "started thread");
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
		// Dropping the reference means the next start builds a fresh thread with the current
		// settings.
		this.setCommunicationThread(null);
	}

	@Override
	public synchronized List<BBServerMessage> getNextMessageGroup() {
		// The sleep happens inside a synchronized method, so response callbacks on this handler
		// wait until it ends. With the 3000 ms default, requests go out about every 3 s plus
		// round-trip time.
		if (!isLongPollingEnabled()) {
			try {
				Thread.sleep(getPollingInterval());
			} catch (InterruptedException e) {
			}
		}
		// Example first poll with defaults: lastSQN -1, longPolling false, timeout 90000, plus the
		// group and game ids. The group and game ids default to 0 only if their fields are null.
		Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put("lastSQN", getLastReceivedSqnId());
		arguments.put("longPolling", isLongPollingEnabled());
		arguments.put("timeout", getLongPollingServerTimeout());
		arguments.put("groupId", getGroupId());
		arguments.put("gameId", getGameId());
		List<BBServerMessage> messages = new ArrayList<BBServerMessage>();
		// If the arguments are rejected, the returned list is empty and no request is built for
		// this round.
		try {
			messages.add(BBServerMessage.initServerMessage(this.mPollingMethod,
					arguments, null));
		} catch (BBServerMessageIncorrectArgumentTypeException e) {
			BBLog.error(TAG2, "Incorrect argument type", e);
		}
		return messages;
	}

	@Override
	public synchronized void onMessageGroupResponseReceived(
			List<BBServerMessage> messages) {
		// Status 0 marks the server as answering, the counterpart of status 1 set on timeout.
		this.setServerCommunicationStatus(0);
		this.setLastSuccessfulConnection(new Date());

		for (BBServerMessage message : messages) {
			Map<String, Object> arguments = message.getResponseArguments();
			if (arguments.size() > 0) {
				// Each key is either "SQN" or a decimal sequence number that maps to a map from
				// server method name to that method's arguments. Example: {"12": {"chat": {...}}}
				// with lastSQN 11 raises lastSQN to 12 and calls the "chat" callback.
				for (String sqnId : arguments.keySet()) {
					if (sqnId.equals("SQN")) {
						// The value must be an Integer for this cast. It replaces lastSQN
						// outright, without the forward-only check below.
						this.setLastReceivedSqnId((Integer) arguments.get(sqnId));
					} else {
						// A key that is neither "SQN" nor a decimal number makes parseLong throw
						// NumberFormatException out of this method, and the remaining entries are
						// not processed.
						Long receivedSqnId = Long.parseLong(sqnId);
						// Moves forward only, so an older batch arriving late does not make the
						// next poll ask for messages again.
						if (this.getLastReceivedSqnId() < receivedSqnId) {
							this.setLastReceivedSqnId(receivedSqnId);
						}

						@SuppressWarnings("unchecked")
						Map<String, Object> responseArguments = (Map<String, Object>) arguments.get(sqnId);
						for (String serverMethod : responseArguments.keySet()) {
							boolean errorOccured = false;
							BBServerMessage responseMessage = null;
							// Each method gets its own message, marked with error code 0 and "OK",
							// so the callback receives it as a success.
							try {
								responseMessage = BBServerMessage
										.initServerMessage();
								responseMessage
										.setStatus(2);
								responseMessage
										.setResponseErrorCode(0);
								responseMessage
										.setResponseErrorMessage("OK");
								responseMessage.setMethod(serverMethod);

							} catch (BBServerMessageIncorrectArgumentTypeException e) {
								BBLog.error(TAG2,
										"Error while initializing server message ", e);
								errorOccured = true;
							}
							// Checked even when building the message failed; either problem only
							// sets the flag and skips this method.
							if (!this.getPollingMessageCallbackMap().containsKey(
									serverMethod)) {
								BBLog.error(
										TAG2,
										"Unmapped method returned from server polling: "
												+ serverMethod);
								errorOccured = true;
							}
							if (!errorOccured) {
								IBBServerMessageCallback pollingMessageCallback = this
										.getPollingMessageCallbackMap().get(
												serverMethod);
								@SuppressWarnings("unchecked")
								Map<String, Object> methodResponseArguments = (Map<String, Object>) responseArguments
										.get(serverMethod);
								BBLog.info(
										TAG2,
										3,
										"Doing success callback to"
												+ serverMethod);
								// If the arguments are rejected, the callback still runs, with a
								// message that lacks them.
								try {
									responseMessage
											.setResponseArguments(methodResponseArguments);
								} catch (BBServerMessageIncorrectArgumentTypeException e) {
									BBLog.error(TAG2, "Incorrect argument type", e);
								}
								pollingMessageCallback
										.onSuccessCallback(responseMessage);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Status 1 tells listeners the server is not answering. lastSQN is unchanged, so the next
	 * poll sends the same value.
	 */
	@Override
	public synchronized void onMessageGroupTimeOutOccured(
			List<BBServerMessage> messages) {
		this.setServerCommunicationStatus(1);
		BBLog.info(TAG2, 5,
				"Timeout occured while polling server");
	}

	/**
	 * Only logs. The communication status and lastSQN stay as they were, so the next poll repeats
	 * the same request.
	 */
	@Override
	public synchronized void onMessageGroupError(List<BBServerMessage> messages,
			String errorMessage, Exception ex) {
		BBLog.error(TAG2, "Error occured while polling server: " + errorMessage, ex);
	}
}
