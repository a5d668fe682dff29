/*
 * Extends POI with display data: building and category names, a description, an inside flag, a
 * logo image and names in other languages. Its constructors pass straight through to the matching
 * POI constructors, so coordinates are still made absolute and poiNO is generated when not given.
 * The extra fields are set only through setters and take no part in equals, hashCode or the
 * inherited toString.
 */
package com.jalbemex.common.model;

public class POIExt extends POI {

	public POIExt() {
		super();
	}

	public POIExt(String buildId, String floor, int poiNO, String name, float x, float y) {
		super(buildId, floor, poiNO, name, x, y);
	}

	public POIExt(String buildId, String floor, int poiNO, String name, float x, float y, int style , String categoryID) {
		super(buildId, floor, poiNO, name, x, y, style , categoryID);
	}

	public POIExt(String buildId, String floor, String name, float x, float y) {
		super(buildId, floor, name, x, y);
	}

	/**
	 * Fixed at 1 so serialized forms stay compatible while this value is unchanged;
	 * getSerialVersionUID returns it.
	 */
	private static final long serialVersionUID = 1L;

	private String buildName;

	private String categroyName;

	private String desc;

	/**
	 * Held as a string, not a boolean, and the code here gives it no fixed set of values.
	 */
	private String isInside;

	private String logoImage;

	private String name_en;

	private String name_jp;

	private String name_qp;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getBuildName() {
		return buildName;
	}

	public String getCategroyName() {
		return categroyName;
	}

	public String getDesc() {
		return desc;
	}

	public String getIsInside() {
		return isInside;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public String getName_en() {
		return name_en;
	}

	public String getName_jp() {
		return name_jp;
	}

	public String getName_qp() {
		return name_qp;
	}

	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}

	public void setCategroyName(String categroyName) {
		this.categroyName = categroyName;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIsInside(String isInside) {
		this.isInside = isInside;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}

	public void setName_jp(String name_jp) {
		this.name_jp = name_jp;
	}

	public void setName_qp(String name_qp) {
		this.name_qp = name_qp;
	}
}
