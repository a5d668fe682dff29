/*
 * Wraps the floor-to-POIs map from MapApi.requestCategoryPois; floors keep the answer's order, and
 * a floor may map to an empty list.
 */
package com.veltara.mapkit.request;

import com.jalbemex.common.model.POI;

import java.util.List;
import java.util.Map;

/**
 * A category's POIs by floor; null when the request failed.
 */
public class PoiListResult {
    private Map<String, List<POI>> floorPois;

    public Map<String, List<POI>> getFloorPois() {
        return floorPois;
    }

    public void setFloorPois(Map<String, List<POI>> floorPois) {
        this.floorPois = floorPois;
    }
}
