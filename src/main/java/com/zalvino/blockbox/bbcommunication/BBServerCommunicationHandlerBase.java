/*
 * Holds the connection settings and server status shared by communication handlers, leaving start,
 * pause, stop and setMaxTimeout to subclasses. Timeout and status start as null and get defaults
 * lazily on first read. Status changes go through setServerCommunicationStatus, which notifies
 * registered listeners only when the value differs. The listener list is guarded by a dedicated
 * lock object in add, remove and notification.
 */
package com.zalvino.blockbox.bbcommunication;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommunication.exceptions.BBUnknownServiceProtocolException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BBServerCommunicationHandlerBase {

	protected static final String TAG = BBServerCommunicationHandlerBase.class.getSimpleName();

	protected String mServiceURL;
	protected int mServiceProtocol;
	/**
	 * Null means not configured; getMaxTimeout then stores and returns 120000 ms.
	 */
	protected Long mMaxTimeout;
	protected Date mLastSuccessfulConnection;
	protected Context mContext;
	/**
	 * Null is read as -1, unknown; the handler subclass sets 0 after a response and 1 after a
	 * timeout.
	 */
	protected Integer mServerCommunicationStatus;

	/**
	 * Lock for the listener list, so adding or removing a listener cannot overlap a status
	 * notification.
	 */
	protected final Object mServerCommunicationListenerListSyncObj = new Object();
	protected List<IBBServerCommunicationListener> mServerCommunicationListenerList;

	public String getServiceURL() {
		return mServiceURL;
	}

	public void setServiceURL(String serviceURL) {
		mServiceURL = serviceURL;
	}

	public int getServiceProtocol() {
		return mServiceProtocol;
	}

	public void setServiceProtocol(int serviceProtocol) {
		mServiceProtocol = serviceProtocol;
	}

	public long getMaxTimeout() {
		if(mMaxTimeout == null)
			mMaxTimeout = 2 * 60 * 1000L; // 2 minutes
		return mMaxTimeout;
	}

	/**
	 * Abstract so an implementation can also pass the new value on to the workers it runs, as the
	 * handler subclass does for each communication thread.
	 */
	public abstract void setMaxTimeout(long maxTimeout);

	public Date getLastSuccessfulConnection() {
		return mLastSuccessfulConnection;
	}

	protected void setLastSuccessfulConnection(Date lastSuccessfulConnection) {
		mLastSuccessfulConnection = lastSuccessfulConnection;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public List<IBBServerCommunicationListener> getServerCommunicationListenerList() {
		if(mServerCommunicationListenerList == null)
			mServerCommunicationListenerList = new ArrayList<IBBServerCommunicationListener>();
		return mServerCommunicationListenerList;
	}

	protected void setServerCommunicationListenerList(List<IBBServerCommunicationListener> serverCommunicationListenerList) {
		this.mServerCommunicationListenerList = serverCommunicationListenerList;
	}

	public int getServerCommunicationStatus() {
		// -1: status not known yet
		if(mServerCommunicationStatus == null)
			mServerCommunicationStatus = -1;
		return mServerCommunicationStatus;
	}

	protected void setServerCommunicationStatus(int serverCommunicationStatus) {
		boolean statusChanged = false;
		// Compared through the getter, which turns a null status into -1, so the first status set,
		// such as 0, counts as a change and listeners hear about it.
		if(getServerCommunicationStatus() != serverCommunicationStatus) {
			statusChanged = true;
		}

		mServerCommunicationStatus = serverCommunicationStatus;

		if(statusChanged) {
			// Listeners are called while the lock is held, so add and remove calls from other
			// threads wait until every listener has been notified.
			synchronized(mServerCommunicationListenerListSyncObj) {
				BBLog.info(TAG, 5, "status changed: " + serverCommunicationStatus);

				for(IBBServerCommunicationListener serverCommunicationListener : this.getServerCommunicationListenerList())
					serverCommunicationListener.onServerCommunicationStatusChanged(mServerCommunicationStatus);
			}
		}
	}

	/**
	 * starts the communication to the server
	 * @throws BBUnknownServiceProtocolException - the service protocol set is unknown
	 */
	public abstract void start() throws BBUnknownServiceProtocolException;

	public abstract void pause();

	public abstract void stop();

	/**
	 * add a server communication status listener
	 * @param serverCommunicationListener
	 */
	public void addServerCommunicationListener(IBBServerCommunicationListener serverCommunicationListener) {
		synchronized(mServerCommunicationListenerListSyncObj) {
			BBLog.debug(TAG, 3, "adding server communication listener");

			this.getServerCommunicationListenerList().add(serverCommunicationListener);
		}
	}

	/**
	 * remove a server communication status listener
	 * @param serverCommunicationListener
	 */
	public void removeServerCommunicationListener(IBBServerCommunicationListener serverCommunicationListener) {
		synchronized(mServerCommunicationListenerListSyncObj) {
			BBLog.debug(TAG, 3, "removing server communication listener");

			// Removing a listener that was never added leaves the list unchanged; if one was added
			// twice, only its first entry is removed.
			this.getServerCommunicationListenerList().remove(serverCommunicationListener);
		}
	}

}
