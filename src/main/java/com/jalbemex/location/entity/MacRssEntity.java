/*
 * Mutable record of one access point; count starts at 1 for the constructor's reading, so rss
 * divided by count gives the average.
 */
package com.jalbemex.location.entity;

/**
 * One access point of a Wi-Fi scan: BSSID, summed signal strength and the number of readings.
 */
public class MacRssEntity {

	public String mac;

	public int rss;

	public int count = 1;

	public Type type;

	public MacRssEntity(String mac, int rss, Type type) {
		this.mac = mac;
		this.rss = rss;
		this.type = type;
	}
}
