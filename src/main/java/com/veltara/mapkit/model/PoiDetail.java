/*
 * Serializable bean holding one place's details as plain Strings: identity and location text (id,
 * name, category, city, building, address), a phone and a picture field, plus a group of live
 * readings. Each field has a matching getter and setter that stores or returns the value as it is,
 * with no parsing, checks or defaults, so any field that is never set reads as null.
 */
package com.veltara.mapkit.model;

import java.io.Serializable;

/**
 * 某店铺详情
 */
public class PoiDetail implements Serializable {
    /**
     * Every value, ids included, is kept as a String, so a caller that needs a number must parse
     * it itself.
     */
    private String address, poiName, cityName, buildingName, picUrl, phone, poiId, category;
    /**
     * A toilet's live state: water, temperature, air quality and the free and used places.
     */
    private String water, temperature, airQuality, femaleFree, femaleUse, maleFree, maleUse, thirdFree;

    /**
     * The live-reading fields below are text too, so counts such as free and used places come back
     * exactly as stored, for example "3" rather than 3.
     */
    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }

    public String getFemaleFree() {
        return femaleFree;
    }

    public void setFemaleFree(String femaleFree) {
        this.femaleFree = femaleFree;
    }

    public String getFemaleUse() {
        return femaleUse;
    }

    public void setFemaleUse(String femaleUse) {
        this.femaleUse = femaleUse;
    }

    public String getMaleFree() {
        return maleFree;
    }

    public void setMaleFree(String maleFree) {
        this.maleFree = maleFree;
    }

    public String getMaleUse() {
        return maleUse;
    }

    public void setMaleUse(String maleUse) {
        this.maleUse = maleUse;
    }

    public String getThirdFree() {
        return thirdFree;
    }

    public void setThirdFree(String thirdFree) {
        this.thirdFree = thirdFree;
    }

    /**
     * picUrl is stored as given; nothing here checks that it is a well-formed URL.
     */
    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * phone is free text, with no format checked or normalized.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * poiId is a String here, unlike the int POI number that PoiSearcher parses from its reply.
     */
    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
