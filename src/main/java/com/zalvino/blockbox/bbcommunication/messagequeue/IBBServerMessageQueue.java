/*
 * Declares the store that outgoing server messages pass through: messages are pushed in, taken out
 * one at a time for sending, updated as their status changes, then removed.
 */
package com.zalvino.blockbox.bbcommunication.messagequeue;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;

/**
 * {@link IBBServerMessageQueue}: the messages waiting to be sent.
 */
public interface IBBServerMessageQueue {

	void pushServerMessage(BBServerMessage serverMessage);

	BBServerMessage getNextServerMessage();

	void updateStatusServerMessage(BBServerMessage serverMessage);

	void removeServerMessage(BBServerMessage serverMessage);

	void removeAllServerMessages();

	int size();
}
