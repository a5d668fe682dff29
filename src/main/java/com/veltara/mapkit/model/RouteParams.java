/*
 * Mutable request holder for building a route: start name, id and x/y, destination name and id,
 * floor, name, mode, priority and an array of path node ids. Getters return values as stored, with
 * no checks. A second group of setters under event-style names writes into the same fields, so an
 * instance can be filled either way but is read back only through the route-named getters.
 */
package com.veltara.mapkit.model;

/**
 * 用户构造路线请求参数
 */
public class RouteParams {
    private String fromName;
    private String fromId;
    private String toName;
    private String toId;
    /**
     * Both coordinates default to 0.0 when never set, which a reader can't tell apart from a real
     * 0.0.
     */
    private double fromX, fromY;
    private String floorName;
    private String name;
    private String mode;
    /**
     * Stays -1 until setPriority or setPosition stores another value.
     */
    private int priority = -1;
    /**
     * Only the array reference is stored, so later changes to the caller's array show through
     * getPathNodes.
     */
    private String[] pathNodes;

    public String getToId() {
        return toId;
    }

    public void setFromX(double fromX) {
        this.fromX = fromX;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setPathNodes(String[] pathNodes) {
        this.pathNodes = pathNodes;
    }

    public String getMode() {
        return mode;
    }

    public void setFromY(double fromY) {
        this.fromY = fromY;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public double getFromX() {
        return fromX;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public double getFromY() {
        return fromY;
    }

    public String[] getPathNodes() {
        return pathNodes;
    }

    public int getPriority() {
        return priority;
    }

    public String getToName() {
        return toName;
    }

    /*
     * The user-action event's names for the fields above: eventType, sessionId, time, poiKey,
     * content, category, contentType, position, latitude, longitude and poiKeys.
     */

    public void setEventType(String eventType) {
        // setEventType and the setters after it write into the route fields rather than separate
        // storage, so each overwrites the value set through its route-named pair; for example,
        // setTime("a") followed by getFromId() returns "a".
        this.fromName = eventType;
    }

    public void setSessionId(String sessionId) {
        this.toName = sessionId;
    }

    public void setTime(String time) {
        this.fromId = time;
    }

    public void setPoiKey(String poiKey) {
        this.toId = poiKey;
    }

    public void setContent(String content) {
        this.mode = content;
    }

    public void setCategory(String category) {
        this.floorName = category;
    }

    public void setContentType(String contentType) {
        this.name = contentType;
    }

    /**
     * position replaces priority, including its -1 default.
     */
    public void setPosition(int position) {
        this.priority = position;
    }

    /**
     * Latitude lands in fromX and longitude in fromY, so after these calls getFromX returns the
     * latitude and getFromY the longitude.
     */
    public void setLatitude(double latitude) {
        this.fromX = latitude;
    }

    public void setLongitude(double longitude) {
        this.fromY = longitude;
    }

    public void setPoiKeys(String[] poiKeys) {
        this.pathNodes = poiKeys;
    }
}
