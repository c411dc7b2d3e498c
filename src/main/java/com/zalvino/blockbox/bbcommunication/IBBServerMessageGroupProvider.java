package com.zalvino.blockbox.bbcommunication;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;

import java.util.List;

/**
 * {@link IBBServerMessageGroupProvider}: hands a communication thread the next group of messages and hears how it went.
 */
public interface IBBServerMessageGroupProvider {

	List<BBServerMessage> getNextMessageGroup();

	void onMessageGroupResponseReceived(List<BBServerMessage> messages);

	void onMessageGroupTimeOutOccured(List<BBServerMessage> messages);

	void onMessageGroupError(List<BBServerMessage> messages, String errorMessage, Exception ex);
}
