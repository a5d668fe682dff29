/*
 * Holds one mutable list of RouteInstruction items behind a plain getter and setter. The list
 * stays null until it is set, and the getter returns the same list object that the setter stored.
 */
package com.veltara.mapkit.request;

import com.veltara.mapkit.model.RouteInstruction;

import java.util.List;

/**
 * The shops recommended to a user; null when the request failed.
 */
public class RecommendPoiResult {
    private List<RouteInstruction> shops;

    public List<RouteInstruction> getShops() {
        return shops;
    }

    public void setShops(List<RouteInstruction> shops) {
        this.shops = shops;
    }
}
