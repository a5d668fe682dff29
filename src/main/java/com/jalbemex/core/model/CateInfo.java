/*
 * An immutable pair of category id and name, both fixed at construction.
 */
package com.jalbemex.core.model;

/**
 * A POI category of a building.
 */
public class CateInfo {

	private String classid;

	private String name;

	public CateInfo(String classid, String name) {
		this.classid = classid;
		this.name = name;
	}

	public String getClassid() {
		return classid;
	}

	public String getName() {
		return name;
	}
}
