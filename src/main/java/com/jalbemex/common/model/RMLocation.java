package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * An indoor fix: building, floor and map coordinates, with error 0 for a good fix.
 */
public class RMLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Not 0 until a fix is made: the map screens set 0 on the fixes they make themselves. */
	public int error = -1;

	public String buildID;

	private String floor;

	public float x;

	public float y;

	private int accuracy;

	private String errorInfo;

	private long timestamp = System.currentTimeMillis();

	private String userID;

	public RMLocation() {
	}

	public RMLocation(RMLocation other) {
		this.error = other.error;
		this.buildID = other.buildID;
		this.floor = other.floor;
		this.x = other.x;
		this.y = other.y;
		this.accuracy = other.accuracy;
		this.errorInfo = other.errorInfo;
		this.timestamp = other.timestamp;
		this.userID = other.userID;
	}

	public String getBuildID() {
		return buildID;
	}

	public int getError() {
		return error;
	}

	public String getFloor() {
		return floor;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getUserID() {
		return userID;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void setBuildID(String buildID) {
		this.buildID = buildID;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "RMLocation{error=" + error + ", buildID='" + buildID + "', floor='" + floor
				+ "', x=" + x + ", y=" + y + ", accuracy=" + accuracy + ", timestamp=" + timestamp + "}";
	}
}
