/*
 * A serializable map point whose coordinates can move while the floor and building stay as they
 * were constructed.
 */
package com.jalbemex.core.model;

import java.io.Serializable;

/**
 * A point on the map, with the floor and building it lies on when known.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	private float x;

	private float y;

	private String floor;

	private String buildId;

	/**
	 * Floor and buildId stay null, and no setter can fill them later.
	 */
	public Location(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Location(float x, float y, String floor, String buildId) {
		this.x = x;
		this.y = y;
		this.floor = floor;
		this.buildId = buildId;
	}

	public String getBuildId() {
		return buildId;
	}

	public String getFloor() {
		return floor;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String toString() {
		// An unset floor or building prints as 'null'.
		return "Location{x=" + x + ", y=" + y + ", floor='" + floor + "', buildId='" + buildId + "'}";
	}
}
