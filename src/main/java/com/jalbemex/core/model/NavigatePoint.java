/*
 * A mutable route point filled through setters. x and y are also public fields, so direct writes
 * and setX or setY change the same values.
 */
package com.jalbemex.core.model;

import java.io.Serializable;

/**
 * A point of a planned route. action: 1 straight, 2 right, 3 left, 4/5 lift up/down, 6/7
 * escalator up/down, 8 end; important marks a key point (a turn, a floor change, the end).
 */
public class NavigatePoint implements Serializable {

	private static final long serialVersionUID = 1L;

	public float x;

	public float y;

	private String buildId;

	private String floor;

	/**
	 * Starts at 0, which is outside the listed codes, until setAction runs.
	 */
	private int action;

	private String aroundPoiName;

	private float distance;

	/**
	 * False by default, so a point counts as a key point only after setImportant(true).
	 */
	private boolean important;

	public int getAction() {
		return action;
	}

	public String getAroundPoiName() {
		return aroundPoiName;
	}

	public String getBuildId() {
		return buildId;
	}

	public float getDistance() {
		return distance;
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

	public boolean isImportant() {
		return important;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setAroundPoiName(String aroundPoiName) {
		this.aroundPoiName = aroundPoiName;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
