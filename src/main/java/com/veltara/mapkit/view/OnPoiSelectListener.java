package com.veltara.mapkit.view;

import com.jalbemex.common.model.POI;

/**
 * A POI row was picked.
 */
public interface OnPoiSelectListener {
    void onPoiSelected(POI poi);
}
