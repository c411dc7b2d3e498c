package com.zalvino.blockbox.bbsystem;

/**
 * {@link IBBNetworkListener}: hears network state, type and connection changes.
 */
public interface IBBNetworkListener {

	void onNetworkStateChanged(int state);

	void onNetworkTypeChanged(int type);

	void onConnectedChanged(boolean connected);
}
