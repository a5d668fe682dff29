/*
 * RouteItem subclass whose name is always "DiyRouteGuide", whatever point list the constructor
 * receives.
 */
package com.veltara.mapkit.model;

import com.jalbemex.core.model.NavigatePoint;

import java.util.List;

/**
 * 导航路线 包含多种点
 */
public class RouteGuide extends RouteItem {
    public RouteGuide(List<NavigatePoint> list) {
        super("DiyRouteGuide");
    }
}
