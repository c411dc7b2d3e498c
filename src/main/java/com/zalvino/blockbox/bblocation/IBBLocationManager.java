package com.zalvino.blockbox.bblocation;

/**
 * {@link IBBLocationManager}: a location source (0 GPS, 1 WLAN, 2 tap on map) that tells its
 * {@link IBBLocationListener}s of locations, headings and status changes.
 */
public interface IBBLocationManager {

	BBLocation getCurrentLocation();

	BBHeading getCurrentHeading();

	BBLocationSourceStatus getCurrentStatus();

	void addLocationListener(IBBLocationListener locationListener);

	void removeLocationListener(IBBLocationListener locationListener);

	void startUpdatingLocation();

	void stopUpdatingLocation();

	void startUpdatingHeading();

	void stopUpdatingHeading();

	int getLocationSource();

	void destroy();
}
