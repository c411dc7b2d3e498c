package com.zalvino.blockbox.bbtime;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.IBBServerMessageCallback;
import com.zalvino.blockbox.bbcommon.log.BBLog;

/**
 * Records the outcome of one server request. mSuccessful is null until a callback runs, so null
 * means no reply yet.
 */
public class BBTimeServerMessageCallback implements IBBServerMessageCallback {
    protected static final String TAG = BBTimeServerMessageCallback.class.getSimpleName();

    protected BBServerMessage     mCallbackMessage = null;
    protected Boolean             mSuccessful = null;

    public BBServerMessage getCallbackMessage() {
        return mCallbackMessage;
    }

    protected void setCallbackMessage(BBServerMessage callbackMessage) {
        this.mCallbackMessage = callbackMessage;
    }

    public Boolean getSuccessful() {
        return mSuccessful;
    }

    protected void setSuccessful(Boolean successful) {
        this.mSuccessful = successful;
    }

    /**
     * onSuccessCallback
     * Stores the reply message and marks the request as successful.
     * @param callbackMessage
     */
    @Override
    public void onSuccessCallback(BBServerMessage callbackMessage) {
        // The message is stored only on success. After a failure or timeout, mCallbackMessage
        // keeps whatever it held before.
        mCallbackMessage = callbackMessage;
        mSuccessful = true;
        BBLog.debug(TAG, 10, "reply received from server");
    }

    /**
     * onFailureCallback
     * Logs the error and marks the request as not successful.
     * @param callbackMessage
     */
    @Override
    public void onFailureCallback(BBServerMessage callbackMessage) {
        // callbackMessage must be non-null here, because its error code and message are read for
        // the log line.
        BBLog.debug(TAG, 10, "failure received from server: " + callbackMessage.getResponseErrorCode() + "(" + callbackMessage.getResponseErrorMessage() + ")");
        mSuccessful = false;
    }

    /**
     * onTimeoutCallback
     * Logs the timeout and marks the request as not successful.
     * @param callbackMessage
     */
    @Override
    public void onTimeoutCallback(BBServerMessage callbackMessage) {
        // As with failure, a timeout leaves mCallbackMessage untouched and needs a non-null
        // message for the log.
        BBLog.debug(TAG, 10, "timeout received from server: " + callbackMessage.getResponseErrorCode() + "(" + callbackMessage.getResponseErrorMessage() + ")");
        mSuccessful = false;
    }
}
