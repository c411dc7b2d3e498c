package com.zalvino.blockbox.bbcommunication;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.IBBServerCommunicationHandler;
import com.zalvino.blockbox.bbcommon.communication.IBBServerMessageCallback;
import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommunication.communicationthread.BBServerCommunicationThread;
import com.zalvino.blockbox.bbcommunication.communicationthread.BBServerCommunicationThreadFactory;
import com.zalvino.blockbox.bbcommunication.exceptions.BBUnknownServiceProtocolException;
import com.zalvino.blockbox.bbcommunication.messagequeue.BBServerMessageQueueSortedTree;
import com.zalvino.blockbox.bbcommunication.messagequeue.IBBServerMessageQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * central class that manages the communication with the server.
 * It keeps a queue with all the server messages that have to be
 * sent to the server and keeps a list of all the parallel threads.
 * When a thread is ready it will retrieve the next server message
 * group to send. When the communication of the group is ready
 * it will notify this class of the result(s)
 * 
 */
public class BBServerCommunicationHandler extends BBServerCommunicationHandlerBase implements IBBServerMessageGroupProvider, IBBServerCommunicationHandler {

	protected static final String TAG2 = BBServerCommunicationHandler.class.getSimpleName();

	public int TEST_MODE = 0;

	protected String mFileUploadServiceURL;
	protected IBBServerMessageQueue mMessageQueue;
	protected Integer mNumberOfParallelThreads;
	protected Integer mNumberOfMessagesInGroup;
	protected List<BBServerCommunicationThread> mCommunicationThreadList;
	protected BBServerCommunicationThread mMainThread;
	protected Boolean mPaused;

	/**
	 * serviceURL must not be null, since its length is read; an empty one is kept as is. A null
	 * maxTimeout, thread count or group size falls back to the getter defaults (120000 ms, 3, 3)
	 * on first use.
	 */
	protected BBServerCommunicationHandler(
			String serviceURL,
			String fileUploadServiceURL,
			int serviceProtocol, 
			Long maxTimeout,
			Integer numberOfParallelThreads,
			Integer numberOfMessagesInGroup,
			Context context) {

		if(context == null)
			throw new BBContextNotProvidedException();

		// make sure there is a slash at the end of the regular service URL
		if(serviceURL.length() > 0 && serviceURL.charAt(serviceURL.length() - 1) != '/')
			serviceURL = serviceURL + '/';

		// make sure there is a slash at the end of the file upload service URL
		if(fileUploadServiceURL != null && fileUploadServiceURL.length() > 0 && fileUploadServiceURL.charAt(fileUploadServiceURL.length() - 1) != '/')
			fileUploadServiceURL = fileUploadServiceURL + '/';

		mServiceURL = serviceURL;
		mFileUploadServiceURL = fileUploadServiceURL;
		this.mServiceProtocol = serviceProtocol;
		this.mMaxTimeout = maxTimeout;
		this.mNumberOfParallelThreads = numberOfParallelThreads;
		this.mNumberOfMessagesInGroup = numberOfMessagesInGroup;
		this.mContext = context;

		if(mMessageQueue != null) {
			BBLog.info(TAG2, 3, "clearing old server message queue");
			clearAllServerMessages();
		}
	}

	/**
	 * initializes a new instance of the BBServerCommunicationHandler and sets
	 * all default settings
	 * 
	 * @param serviceURL	- the service URL
	 * @param serviceProtocol - the protocol of the service
	 * @param context - Android context can be reference to activity of application
	 * @return a new instance of the server communication handler
	 */
	public static BBServerCommunicationHandler initServerCommunicationHandler(
			String serviceURL,
			int serviceProtocol,
			Context context) {
		return initServerCommunicationHandler(serviceURL, null, serviceProtocol, null, null, null, context); 
	}

	/**
	 * initializes a new instance of the BBServerCommunicationHandler and sets
	 * all default settings
	 * 
	 * @param serviceURL	- the service URL
	 * @param fileUploadServiceURL	- the file upload service URL
	 * @param serviceProtocol - the protocol of the service
	 * @param context - Android context can be reference to activity of application
	 * @return a new instance of the server communication handler
	 */
	public static BBServerCommunicationHandler initServerCommunicationHandler(
			String serviceURL,
			String fileUploadServiceURL,
			int serviceProtocol,
			Context context) {
		return initServerCommunicationHandler(serviceURL, fileUploadServiceURL, serviceProtocol, null, null, null, context); 
	}

	/**
	 * initializes a new instance of the BBServerCommunicationHandler
	 * 
	 * @param serviceURL	- the service URL
	 * @param serviceProtocol - the protocol of the service
	 * @param maxTimeout	(default 120000 i.e. 2 minutes) once a message group is sent to the server it also starts a timeout.
	 * 						Once the time out has passed the timeout callbacks of the messages in the group are notified.
	 * 						If you have really big messages being sent you have to increase the this timeout to a big enough value
	 * @param numberOfParallelThreads (default 3) number of parallel threads in the thread pool to send message 
	 * 						groups concurrently to the server 
	 * @param numberOfMessagesInGroup (default 3) number of messages per message group
	 * @param context - Android context can be reference to activity of application
	 * @return a new instance of the server communication handler
	 */
	public static BBServerCommunicationHandler initServerCommunicationHandler(
			String serviceURL,
			int serviceProtocol,
			Long maxTimeout,
			Integer numberOfParallelThreads,
			Integer numberOfMessagesInGroup,
			Context context) {
		return initServerCommunicationHandler(serviceURL, null, serviceProtocol, maxTimeout, numberOfParallelThreads, numberOfMessagesInGroup, context); 
	}

	/**
	 * initializes a new instance of the BBServerCommunicationHandler
	 * 
	 * @param serviceURL	- the service URL
	 * @param fileUploadServiceURL	- the file upload service URL
	 * @param serviceProtocol - the protocol of the service
	 * @param maxTimeout	(default 120000 i.e. 2 minutes) once a message group is sent to the server it also starts a timeout.
	 * 						Once the time out has passed the timeout callbacks of the messages in the group are notified.
	 * 						If you have really big messages being sent you have to increase the this timeout to a big enough value
	 * @param numberOfParallelThreads (default 3) number of parallel threads in the thread pool to send message 
	 * 						groups concurrently to the server 
	 * @param numberOfMessagesInGroup (default 3) number of messages per message group
	 * @param context - Android context can be reference to activity of application
	 * @return a new instance of the server communication handler
	 */
	public static BBServerCommunicationHandler initServerCommunicationHandler(
			String serviceURL,
			String fileUploadServiceURL,
			int serviceProtocol,
			Long maxTimeout,
			Integer numberOfParallelThreads,
			Integer numberOfMessagesInGroup,
			Context context) {
		return new BBServerCommunicationHandler(serviceURL, fileUploadServiceURL, serviceProtocol, maxTimeout, numberOfParallelThreads, numberOfMessagesInGroup, context); 
	}

	public String getFileUploadServiceURL() {
		return mFileUploadServiceURL;
	}

	public void setFileUploadServiceURL(String fileUploadServiceURL) {
		mFileUploadServiceURL = fileUploadServiceURL;
	}

	public int getNumberOfParallelThreads() {
		if(mNumberOfParallelThreads == null)
			mNumberOfParallelThreads = 3;
		return mNumberOfParallelThreads;
	}

	protected void setNumberOfParallelThreads(int numberOfParallelThreads) {
		this.mNumberOfParallelThreads = numberOfParallelThreads;
	}

	public int getNumberOfMessagesInGroup() {
		if(mNumberOfMessagesInGroup == null)
			mNumberOfMessagesInGroup = 3;
		return mNumberOfMessagesInGroup;
	}

	public void setNumberOfMessagesInGroup(int numberOfMessagesInGroup) {
		this.mNumberOfMessagesInGroup = numberOfMessagesInGroup;
	}

	/**
	 * Created on first use, so messages can be pushed before start is called.
	 */
	public synchronized IBBServerMessageQueue getMessageQueue() {
		if(mMessageQueue == null)
			mMessageQueue = BBServerMessageQueueSortedTree.initServerMessageQueueSortedTree();
		return mMessageQueue;
	}

	protected void setMessageQueue(IBBServerMessageQueue messageQueue) {
		this.mMessageQueue = messageQueue;
	}

	/**
	 * Recreated on first use after stop sets the list to null, so start gets a fresh pool.
	 */
	public List<BBServerCommunicationThread> getCommunicationThreadList() {
		if(mCommunicationThreadList == null)
			mCommunicationThreadList = new ArrayList<BBServerCommunicationThread>(); 
		return mCommunicationThreadList;
	}

	protected void setCommunicationThreadList(List<BBServerCommunicationThread> mCommunicationThreadList) {
		this.mCommunicationThreadList = mCommunicationThreadList;
	}

	public BBServerCommunicationThread getMainThread() {
		return mMainThread;
	}

	public void setMainThread(BBServerCommunicationThread mainThread) {
		this.mMainThread = mainThread;
	}

	/**
	 * Defaults to paused, so a response arriving before start does not restart any thread.
	 */
	protected boolean isPaused() {
		if(mPaused == null)
			mPaused = true;
		return mPaused;
	}

	protected void setPaused(boolean paused) {
		this.mPaused = paused;
	}

	/**
	 * Threads already created get the new timeout here; threads created later read it from
	 * getMaxTimeout.
	 */
	@Override
	public void setMaxTimeout(long maxTimeout) {
		mMaxTimeout = maxTimeout;

		for(BBServerCommunicationThread communicationThread : this.getCommunicationThreadList()) {
			communicationThread.setMaxTimeout(maxTimeout);
		}
	}

	/**
	 * pushes a server message to the server message queue
	 * @param serverMessage
	 */
	@Override
	public void pushServerMessage(BBServerMessage serverMessage) {
		// Response fields and send date are cleared so a message pushed again does not carry
		// results of an earlier send into its callbacks.
		BBLog.debug(TAG2, 10, "pushServerMessage called");

		serverMessage.setResponseErrorCode(null);
		serverMessage.setResponseArgumentsString(null);
		try { serverMessage.setResponseArguments(null); }
		catch(BBServerMessageIncorrectArgumentTypeException e1) {
			BBLog.error(TAG, "error while setting response arguments to null", e1);
		}
		serverMessage.setResponseReceivedDate(null);
		serverMessage.setResponseErrorMessage(null);
		serverMessage.setSendDate(null);

		getMessageQueue().pushServerMessage(serverMessage);
	}

	/**
	 * clears all the messages from the server message queue
	 */
	public void clearAllServerMessages() {
		getMessageQueue().removeAllServerMessages();
	}

	/**
	 * starts all the threads in the thread pool
	 * @throws BBUnknownServiceProtocolException 
	 */
	@Override
	public void start() throws BBUnknownServiceProtocolException {
		BBLog.debug(TAG2, 10, "start called");

		// setting mPaused to false, this is important for onMessageGroupResponseReceived method
		// otherwise no new communication message group would be started once an old one is ready
		setPaused(false);

		// Tops the pool up to the configured size; threads kept from an earlier start (after a
		// pause) are reused, not duplicated.
		while(getCommunicationThreadList().size() < getNumberOfParallelThreads()) {
			try {
				BBServerCommunicationThread communicationThread = BBServerCommunicationThreadFactory.createServerCommunicationThread(
						this.getServiceURL(), 
						this.getFileUploadServiceURL(), 
						this.getServiceProtocol(), 
						this, 
						this.getMaxTimeout(), 
						this.getContext());
				communicationThread.TEST_MODE = this.TEST_MODE;

				getCommunicationThreadList().add(communicationThread);
				BBLog.info(TAG2, 2, "created thread");

				// The first thread created becomes the main thread, the one left running after a
				// timeout.
				if(this.getMainThread() == null) {
					setMainThread(communicationThread);
					BBLog.info(TAG2, 2, "set main thread");
				}
			} catch (BBContextNotProvidedException e) {
				BBLog.error(TAG, "Context not provided", e, true);
			}
		}

		// Every thread is started, including ones paused earlier.
		for(BBServerCommunicationThread communicationThread : this.getCommunicationThreadList()) {
			communicationThread.startCommunication();
			BBLog.info(TAG2, 2, "started thread");
		}
	}

	/**
	 * pauses all the threads in the thread pool.
	 * Paused means that all the active server message groups are still active but no
	 * new server message groups will be retrieved from the server message queue to be sent 
	 * 
	 */
	@Override
	public void pause() {
		BBLog.debug(TAG2, 10, "pause called");

		setPaused(true);
		for(BBServerCommunicationThread communicationThread : this.getCommunicationThreadList()) {
			communicationThread.pauseCommunication();
			BBLog.info(TAG2, 2, "paused thread");
		}
	}

	/**
	 * stops all threads and deletes queue with all the messages in it and resets thread pool 
	 */
	@Override
	public synchronized void stop() {
		BBLog.debug(TAG2, 10, "stop called");

		// Paused first so a response arriving while stopping does not restart threads through
		// onMessageGroupResponseReceived.
		setPaused(true);

		clearAllServerMessages();

		stopAllThreads();
		// Dropping the list and the main thread lets the next start build and pick a new pool.
		setCommunicationThreadList(null);
		setMainThread(null);
	}

	/**
	 * stops all threads in the thread pool
	 */
	protected void stopAllThreads() {
		BBLog.debug(TAG2, 10, "stopAllThreads called");

		for(BBServerCommunicationThread communicationThread : this.getCommunicationThreadList()) {
			communicationThread.stopCommunication();
			BBLog.info(TAG2, 2, "stopped thread");
		}
	}

	/**
	 * @return empty list if there is no more ready messages otherwise it will return a list of server messages
	 * to be sent  
	 */
	@Override
	public synchronized List<BBServerMessage> getNextMessageGroup() {
		// Synchronized so parallel threads building groups do not interleave while taking messages
		// from the queue.
		List<BBServerMessage> serverMessageGroup = new ArrayList<BBServerMessage>();

		// Takes at most getNumberOfMessagesInGroup messages and stops early when the queue returns
		// null, giving an empty list. A forced-ungrouped file upload always travels alone: with
		// group size 3 and the queue yielding A, B, upload U, the group is [A, B] and U goes later
		// in a group of its own.
		while(serverMessageGroup.size() < this.getNumberOfMessagesInGroup()) {
			BBServerMessage serverMessage = getMessageQueue().getNextServerMessage();
			if(serverMessage == null) {
				break;
			}
			else if(serverMessage.isForceUngrouped() && serverMessage.isFileUpload()) {	
				if(serverMessageGroup.size() == 0) {
					serverMessageGroup.add(serverMessage);
				}
				else {
					// keep it in the queue with status ready (0) so it is sent in its own group later
					serverMessage.setStatus(0);
				}
				break;
			}
			else
				serverMessageGroup.add(serverMessage);	
		}

		return serverMessageGroup;
	}

	/**
	 * called by the communication thread when the server communication returned.
	 * All the callbacks for each message within the group will be called. Messages with
	 * a successful result get their status set to delivered (3), the others are reported as failed.
	 * In both cases the messages will be removed from the message queue
	 * 
	 * After the message group handling, it will start communication on all the threads,
	 * except if the communication handler is paused (through a call to pause or stop).   
	 * 
	 * @param serverMessageGroup - the message gorup
	 */
	@Override
	public synchronized void onMessageGroupResponseReceived(List<BBServerMessage> serverMessageGroup) {
		// Any response, even one with failed messages, counts as a working connection: status 0
		// and the last successful connection date are set.
		setServerCommunicationStatus(0);
		setLastSuccessfulConnection(new Date());

		BBLog.info(TAG2, 15, "Response for message group with " + serverMessageGroup.size() + " messages");

		for(BBServerMessage serverMessage : serverMessageGroup) {
			IBBServerMessageCallback callback = serverMessage.getCallback();

			// Status 2 takes the success path; the message moves to 3 only after its success
			// callback has run.
			if(serverMessage.getStatus() == 2) {
				if(callback != null)
					callback.onSuccessCallback(serverMessage);
				serverMessage.setStatus(3);
			}
			else {
				// Failure callbacks always see an error code: -1 with "Unknown error" when none
				// was set.
				if(serverMessage.getResponseErrorCode() == null) {
					serverMessage.setResponseErrorCode(-1);
					serverMessage.setResponseErrorMessage("Unknown error");
				}
				if(callback != null) {
					callback.onFailureCallback(serverMessage);
				}
			}

			// Each message leaves the queue whether it succeeded or failed; only a timeout keeps
			// messages queued.
			getMessageQueue().removeServerMessage(serverMessage);
		}

		// Responses are what restart the pool, including threads paused after a timeout.
		if(!this.isPaused()) {
			for(BBServerCommunicationThread communicationThread : this.getCommunicationThreadList()) {
				communicationThread.startCommunication();
			}
		}
	}

	@Override
	public synchronized void onMessageGroupTimeOutOccured(List<BBServerMessage> serverMessageGroup) {
		// Status 1 tells listeners the server is not answering.
		setServerCommunicationStatus(1);
		BBLog.info(TAG2, 5, "Timeout for message group with " + serverMessageGroup.size() + " messages");

		// set a main thread if this is not done yet
		if(this.getMainThread() == null && this.getCommunicationThreadList().size() > 0)
			setMainThread(this.getCommunicationThreadList().get(0));

		// Only the main thread keeps sending while the server does not answer; the others stay
		// paused until a response restarts them in onMessageGroupResponseReceived.
		for(BBServerCommunicationThread communicationThread : this.getCommunicationThreadList()) {
			if(communicationThread != this.getMainThread())
				communicationThread.pauseCommunication();
		}

		// Messages are not removed here, so they are sent again after their timeout callback.
		for(BBServerMessage serverMessage : serverMessageGroup) {
			IBBServerMessageCallback callback = serverMessage.getCallback();
			if(callback != null)
				callback.onTimeoutCallback(serverMessage);

			// setting status back to ready, otherwise it keeps stuck in the queue
			serverMessage.setStatus(0);
		}
	}

	/**
	 * Unlike a timeout, an error drops every message of the group from the queue after its failure
	 * callback; a null group is only logged. No thread is restarted and the communication status
	 * is left unchanged.
	 */
	@Override
	public synchronized void onMessageGroupError(List<BBServerMessage> serverMessageGroup, String message, Exception e) {
		BBLog.error(TAG2, message, e);
		if(serverMessageGroup != null) {
			for(BBServerMessage serverMessage : serverMessageGroup) {
				if(serverMessage.getResponseErrorCode() == null) {
					serverMessage.setResponseErrorCode(-1);
					serverMessage.setResponseErrorMessage("Unknown error");
				}
				IBBServerMessageCallback callback = serverMessage.getCallback();
				if(callback != null) {
					callback.onFailureCallback(serverMessage);
				}

				getMessageQueue().removeServerMessage(serverMessage);
			}
		}
	}
}
