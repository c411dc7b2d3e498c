/*
 * Abstract Runnable base holding the settings shared by server communication threads: Android
 * context, service and file-upload URLs, message group provider, a numeric status and a timeout.
 * Subclasses supply run() and getServiceProtocol(), and the factory in this package builds the
 * concrete thread. Status and timeout are boxed so their getters can spot an unset value and store
 * a default on first read.
 */
package com.zalvino.blockbox.bbcommunication.communicationthread;

import android.content.Context;

import com.zalvino.blockbox.bbcommunication.IBBServerMessageGroupProvider;

public abstract class BBServerCommunicationThread implements Runnable {

    protected static final String TAG = "BBServerCommunicationThread";
    protected Thread mMyThread;
    protected Context mContext;

    protected String mServiceURL;
    protected String mFileUploadServiceURL;

    protected IBBServerMessageGroupProvider mServerMessageGroupProvider;

    /**
     * Status codes used here are -1 undefined, 1 running, 2 paused and 3 stopped. The field stays
     * null until it is set or first read.
     */
    protected Integer mCommunicationThreadStatus;

    /**
     * Timeout in milliseconds. Null means the 120000 ms default is stored on first read.
     */
    protected Long mMaxTimeout;

    public int TEST_MODE = 0;

    public Thread getMyThread() {
        return mMyThread;
    }

    protected void setMyThread(Thread mMyThread) {
        this.mMyThread = mMyThread;
    }

    public String getServiceURL() {
        return mServiceURL;
    }

    //append final '/' to service url if needed
    protected void setServiceURL(String serviceURL) {
        // The URL must be non-null and non-empty, because charAt(length - 1) throws on an empty
        // string. For example, "host/api" becomes "host/api/", while "host/api/" is kept as is.
        if (serviceURL.charAt(serviceURL.length() - 1) != '/') {
            serviceURL = serviceURL + '/';
        }
        this.mServiceURL = serviceURL;
    }

    public String getFileUploadServiceURL() {
        return mFileUploadServiceURL;
    }

    //append final '/' to fileUpload service url if needed
    protected void setFileUploadServiceURL(String fileUploadServiceURL) {
        // Follows the service URL rule: the string must be non-empty and gains a trailing slash
        // only when it lacks one.
        if (fileUploadServiceURL.charAt(fileUploadServiceURL.length() - 1) != '/') {
            fileUploadServiceURL = fileUploadServiceURL + '/';
        }
        this.mFileUploadServiceURL = fileUploadServiceURL;
    }

    public abstract int getServiceProtocol();

    public IBBServerMessageGroupProvider getServerMessageGroupProvider() {
        return mServerMessageGroupProvider;
    }

    protected void setServerMessageGroupProvider(IBBServerMessageGroupProvider mServerMessageGroupProvider) {
        this.mServerMessageGroupProvider = mServerMessageGroupProvider;
    }

    public int getCommunicationThreadStatus() {
        // Stores -1 here so later reads return the same undefined code without a null check.
        if (mCommunicationThreadStatus == null) {
            mCommunicationThreadStatus = -1; // undefined
        }
        return mCommunicationThreadStatus;
    }

    protected void setCommunicationThreadStatus(int status) {
        this.mCommunicationThreadStatus = status;
    }

    public long getMaxTimeout() {
        if (mMaxTimeout == null) {
            mMaxTimeout = 120000l; // default timeout: 120 seconds (2 minutes)
        }
        return mMaxTimeout;
    }

    public void setMaxTimeout(long maxTimeout) {
        this.mMaxTimeout = maxTimeout;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void startCommunication() {
        setCommunicationThreadStatus(1); // running
    }

    public void pauseCommunication() {
        setCommunicationThreadStatus(2); // paused
    }

    public void stopCommunication() {
        setCommunicationThreadStatus(3); // stopped
    }

    @Override
    public abstract void run();
}
