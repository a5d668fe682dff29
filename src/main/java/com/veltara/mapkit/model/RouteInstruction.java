/*
 * Mutable bean for one step of a route: instruction and direction text, turn type, building,
 * floor, point and road ids or names, a distance string, a list of image URLs and shop fields.
 * Each setter stores its value and each getter returns it unchanged. No field is derived or
 * checked, so anything unset reads as null.
 */
package com.veltara.mapkit.model;

import java.util.List;

/**
 * 路线转向信息
 *
 */
public class RouteInstruction {
    /**
     * Each value is set and returned as text, so distanceText and turnType carry whatever form the
     * producer chose; nothing here formats or interprets them.
     */
    private String instruction, direction, turnType, buildingName, floorName, buildingId, floorId, poiId, roadName, distanceText;
    private List<String> imageUrls;
    /**
     * The shop's id and description, for the shop card; null until set.
     */
    private String shopId, description;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    /**
     * Only the list reference is stored, so later changes to the caller's list show through
     * getImageUrls.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getTurnType() {
        return turnType;
    }

    public void setTurnType(String turnType) {
        this.turnType = turnType;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    /**
     * Returns the same list reference given to setImageUrls, or null if it was never set.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }
}
