/*
 * Value holder for one scanned beacon: mac, rssi and count are public and writable so readings can
 * be accumulated, while the UUID, major and minor are set once in the constructor and only read
 * back.
 */
package com.jalbemex.location.entity;

/**
 * One iBeacon heard by the BLE scan: its address, proximity UUID, major and minor, and the
 * signal strength. BeaconEntity sums rssi and count per address until it is drained.
 */
public class BeaconInfo {

	public String mac;

	public int rssi;

	/**
	 * Starts at 1 to count the reading the constructor takes.
	 */
	public int count = 1;

	private String proximityUuid;

	private int major;

	private int minor;

	public BeaconInfo(String mac, String proximityUuid, int major, int minor, int rssi) {
		this.mac = mac;
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.rssi = rssi;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getRssi() {
		return rssi;
	}
}
