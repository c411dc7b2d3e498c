/*
 * Records the outcome of one language-service request so that BBLanguage can poll it while
 * waiting. A success stores true and the reply arguments. A failure or timeout stores only false
 * and leaves the reply null.
 */
package com.zalvino.blockbox.bblanguage;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.IBBServerMessageCallback;

import java.util.Map;

/**
 * Callback class to use when sending server messages from the language system. 
 * 
 */
public class BBLanguageServerMessageCallback implements IBBServerMessageCallback {
	/**
	 * Null while the request is pending; any non-null value ends BBLanguage's polling loop.
	 */
	protected Boolean mSuccessful;
	protected Map<String, Object> mServerReply;

	public Boolean getSuccessful() {
		return mSuccessful;
	}

	protected void setSuccessful(Boolean successful) {
		mSuccessful = successful;
	}

	public Map<String, Object> getServerReply() {
		return mServerReply;
	}

	protected void setServerReply(Map<String, Object> serverReply) {
		mServerReply = serverReply;
	}

	@Override
	public void onSuccessCallback(BBServerMessage serverMessage) {
		mSuccessful = true;
		// The reply is read by BBLanguage after polling; it holds the hash and data fields that
		// BBLanguage compares.
		mServerReply = serverMessage.getResponseArguments();
	}

	/* (non-Javadoc)
	 * @see com.zalvino.blockbox.bbcommon.communication.IBBServerMessageCallback#onFailureCallback(com.zalvino.blockbox.bbcommon.communication.BBServerMessage)
	 */
	@Override
	public void onFailureCallback(BBServerMessage serverMessage) {
		mSuccessful = false;
	}

	/* (non-Javadoc)
	 * @see com.zalvino.blockbox.bbcommon.communication.IBBServerMessageCallback#onTimeoutCallback(com.zalvino.blockbox.bbcommon.communication.BBServerMessage)
	 */
	@Override
	public void onTimeoutCallback(BBServerMessage serverMessage) {
		mSuccessful = false;
	}

}
