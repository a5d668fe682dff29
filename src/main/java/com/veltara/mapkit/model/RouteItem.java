/*
 * Abstract base holding a route item's name, set by each subclass constructor.
 */
package com.veltara.mapkit.model;

/**
 * 路线信息基类
 */
public abstract class RouteItem {
    protected String name;

    public RouteItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
