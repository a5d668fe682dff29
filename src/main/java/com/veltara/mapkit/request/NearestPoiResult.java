/*
 * Filled by MapApi.requestNearestPoi from the parsed answer before the callback receives it.
 */
package com.veltara.mapkit.request;

import com.jalbemex.common.model.POI;

/**
 * The POI nearest to the given location; null when none or the request failed.
 */
public class NearestPoiResult {
    private POI poi;

    public POI getPoi() {
        return poi;
    }

    public void setPoi(POI poi) {
        this.poi = poi;
    }
}
