package com.zalvino.blockbox.bbsystem;

/**
 * {@link IBBBatteryListener}: hears battery state (1 charging or full, 0 not) and level changes.
 */
public interface IBBBatteryListener {

	void onBatteryStateChanged(int batteryState);

	void onBatteryLevelChanged(int batteryLevel);
}
