package com.zalvino.blockbox.bbcommon.communication;

/**
 * {@link IBBServerCommunicationHandler}: takes messages to send to the server.
 */
public interface IBBServerCommunicationHandler {

	void pushServerMessage(BBServerMessage serverMessage);
}
