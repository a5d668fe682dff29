/*
 * A serializable bean for one building, filled through setters.
 */
package com.jalbemex.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A building: id, name, the angle of its map to north and its floors.
 */
public class BuildingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String buildId;

	private String buildName;

	private float mapAngle;

	/**
	 * Starts as an empty list, so getFloorlist is never null unless null is set; the getter hands
	 * out this live list, not a copy.
	 */
	private List<Floor> floorlist = new ArrayList<Floor>();

	public String getBuildId() {
		return buildId;
	}

	public String getBuildName() {
		return buildName;
	}

	public List<Floor> getFloorlist() {
		return floorlist;
	}

	public float getMapAngle() {
		return mapAngle;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}

	public void setFloorlist(List<Floor> floorlist) {
		this.floorlist = floorlist;
	}

	public void setMapAngle(float mapAngle) {
		this.mapAngle = mapAngle;
	}
}
