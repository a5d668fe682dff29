/*
 * One step of a route book, made of an action code, a distance, a road name and an instruction
 * text. They are stored as given and read back through getters, while the RouteItem base is given
 * a fixed label.
 */
package com.veltara.mapkit.model;

/**
 * 路线点 直行 前方为2楼
 */
public class RouteBookNode extends RouteItem {

    private int action;
    private String roadName;
    private float distance;
    private String instruction;  // 指令

    /**
     * Arguments go action, distance, roadName, instruction. Swapping the two Strings still
     * compiles, so check the order at call sites.
     */
    public RouteBookNode(int action, float distance, String roadName, String instruction) {
        // Every node passes the same label to RouteItem, whatever its action.
        super("DiyRouteNode");
        this.action = action;
        this.roadName = roadName;
        this.distance = distance;
        this.instruction = instruction;
    }

    public int getAction() {
        return action;
    }

    public float getDistance() {
        return distance;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getRoadName() {
        return roadName;
    }
}
