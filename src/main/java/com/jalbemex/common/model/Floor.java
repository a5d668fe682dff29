/*
 * A serializable pair of floor id and display alias, which can be set after construction.
 */
package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * A floor of a building: its id (e.g. "F1") and the alias shown to the user.
 */
public class Floor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String floor;

	private String floorAlias;

	/**
	 * Leaves both fields null until the setters run.
	 */
	public Floor() {
	}

	public Floor(String floor, String floorAlias) {
		this.floor = floor;
		this.floorAlias = floorAlias;
	}

	public String getFloor() {
		return floor;
	}

	public String getFloorAlias() {
		return floorAlias;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setFloorAlias(String floorAlias) {
		this.floorAlias = floorAlias;
	}
}
