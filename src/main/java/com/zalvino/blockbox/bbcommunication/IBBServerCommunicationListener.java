package com.zalvino.blockbox.bbcommunication;

/**
 * {@link IBBServerCommunicationListener}: hears the communication status (0 reply, 1 timeout).
 */
public interface IBBServerCommunicationListener {

	void onServerCommunicationStatusChanged(int serverCommunicationStatus);
}
