package com.veltara.mapkit.view;

import com.jalbemex.common.model.POI;

/**
 * A POI was picked as the end of a route ("go here").
 */
public interface OnEndPoiSelectListener {
    void onEndPoiSelected(POI poi);
}
