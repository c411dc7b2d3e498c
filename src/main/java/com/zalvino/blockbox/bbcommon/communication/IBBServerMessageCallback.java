package com.zalvino.blockbox.bbcommon.communication;

/**
 * {@link IBBServerMessageCallback}: told how the server answered a {@link BBServerMessage}.
 */
public interface IBBServerMessageCallback {

	void onSuccessCallback(BBServerMessage serverMessage);

	void onFailureCallback(BBServerMessage serverMessage);

	void onTimeoutCallback(BBServerMessage serverMessage);
}
