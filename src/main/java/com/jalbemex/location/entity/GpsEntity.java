/*
 * Lazily created process-wide holder of a location and a building id; getInstance is synchronized
 * so concurrent first calls share one instance, and both fields start null.
 */
package com.jalbemex.location.entity;

import android.location.Location;

/**
 * The last outdoor fix and the building it lies in, which the locate reply is read against.
 */
public class GpsEntity {

	private static GpsEntity instance;

	private Location location;

	private String build;

	private GpsEntity() {
	}

	public static synchronized GpsEntity getInstance() {
		if (instance == null) {
			instance = new GpsEntity();
		}
		return instance;
	}

	public Location getLocation() {
		return location;
	}

	public String getBuild() {
		return build;
	}
}
