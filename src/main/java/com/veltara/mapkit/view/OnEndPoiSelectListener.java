/*
 * Single-method callback that receives the POI chosen as a route end.
 */
package com.veltara.mapkit.view;

import com.jalbemex.common.model.POI;

/**
 * Told which POI of a result list was picked as the route's end ("go here").
 */
public interface OnEndPoiSelectListener {
    void onEndPoiSelected(POI poi);
}
