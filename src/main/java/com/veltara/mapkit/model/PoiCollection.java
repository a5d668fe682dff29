/*
 * Serializable wrapper that exposes a list of POI objects through a single getter.
 */
package com.veltara.mapkit.model;

import com.jalbemex.common.model.POI;

import java.io.Serializable;
import java.util.List;

/**
 * 全部POI集合
 */
public class PoiCollection implements Serializable {
    private List<POI> pois;

    public List<POI> getPois() {
        return pois;
    }
}
