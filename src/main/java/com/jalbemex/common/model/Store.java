/*
 * Extends POIExt with business details: address, area, hours, id, phone, type, and arrays of focus
 * pictures and supported currencies. The constructors only forward to POIExt, and the business
 * fields are filled through setters. toString is overridden to write just these business fields,
 * so a Store's name, coordinates and poiNO are not in its text, while equality still comes from
 * POI.
 */
package com.jalbemex.common.model;

import java.util.Arrays;

public class Store extends POIExt {

	public Store() {
		super();
	}

	public Store(String buildId, String floor, int poiNO, String name, float x,float y) {
		super(buildId, floor, poiNO, name, x, y);
	}

	public Store(String buildId, String floor, int poiNO, String name, float x, float y, int style , String categoryID) {
		super(buildId, floor, poiNO, name, x, y, style , categoryID);
	}

	public Store(String buildId, String floor, String name, float x, float y) {
		super(buildId, floor, name, x, y);
	}

	private String businessAddress;
	private String businessArea;
	private String businessHours;
	private String businessId;
	private String businessPhone;
	private String businessType;
	/**
	 * Arrays are stored and returned by reference; neither setter nor getter copies them.
	 */
	private String[] focusPictures;
	private String[] supportedCurrecy;
	
	public String getBusinessAddress() {
		return businessAddress;
	}
	public String getBusinessArea() {
		return businessArea;
	}
	public String getBusinessHours() {
		return businessHours;
	}
	public String getBusinessId() {
		return businessId;
	}
	public String getBusinessPhone() {
		return businessPhone;
	}
	public String getBusinessType() {
		return businessType;
	}
	public String[] getFocusPictures() {
		return focusPictures;
	}
	public String[] getSupportedCurrecy() {
		return supportedCurrecy;
	}
	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}
	public void setBusinessArea(String businessArea) {
		this.businessArea = businessArea;
	}
	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public void setBusinessPhone(String businessPhone) {
		this.businessPhone = businessPhone;
	}
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}
	public void setFocusPictures(String[] focusPictures) {
		this.focusPictures = focusPictures;
	}
	public void setSupportedCurrecy(String[] supportedCurrecy) {
		this.supportedCurrecy = supportedCurrecy;
	}

	@Override
	public String toString() {

		// Text fields are placed between double quotes as they are, so a null field prints as
		// "null" in quotes. Arrays use Arrays.toString, so {"CNY","USD"} comes out unquoted as
		// [CNY, USD] and a null array as null.
		return "{" +
				"  \"businessAddress\":\"" + businessAddress + '\"' +
				", \"businessPhone\":\"" + businessPhone + '\"' +
				", \"supportedCurrecy\":" + Arrays.toString(supportedCurrecy) +
				", \"businessHours\":\"" + businessHours + '\"' +
				", \"businessId\":\"" + businessId + '\"' +
				", \"businessArea\":\"" + businessArea + '\"' +
				", \"businessType\":\"" + businessType + '\"' +
				", \"focusPictures\":" + Arrays.toString(focusPictures) +
                '}';
	}
}
