/*
 * Pairs a POI with the int index passed to the constructor; both are read back through getters,
 * and no setter exists.
 */
package com.veltara.mapkit.model;

import com.jalbemex.common.model.POI;

public class IndexedPoi {
    private POI poi;
    private int index = 1;
    private String label;

    public IndexedPoi(POI poi, int index) {
        this.poi = poi;
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public POI getPoi() {
        return poi;
    }

    public int getIndex() {
        return index;
    }
}
