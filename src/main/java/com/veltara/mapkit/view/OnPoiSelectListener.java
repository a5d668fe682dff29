/*
 * Single-method callback that receives the POI chosen from a list.
 */
package com.veltara.mapkit.view;

import com.jalbemex.common.model.POI;

/**
 * Told which POI of a result list was picked.
 */
public interface OnPoiSelectListener {
    void onPoiSelected(POI poi);
}
