/*
 * Lazily created, synchronized singleton; wifiCount is static, so it is shared even without
 * getInstance, and deviceInfo starts empty rather than null, so reading it before setDeviceInfo
 * never yields null.
 */
package com.jalbemex.location.logic;

/**
 * The positioning engine's state that the service shares: the device description it sends along
 * and the number of access points of the last Wi-Fi scan.
 */
public class LocationEngine {

	public static int wifiCount = 0;

	private static LocationEngine instance;

	private String deviceInfo = "";

	public static synchronized LocationEngine getInstance() {
		if (instance == null) {
			instance = new LocationEngine();
		}
		return instance;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
