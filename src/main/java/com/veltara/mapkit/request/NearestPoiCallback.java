/*
 * Callback that MapApi.requestNearestPoi calls with its result object.
 */
package com.veltara.mapkit.request;

/**
 * Receives the nearest POI answer, on the main thread; never null.
 */
public interface NearestPoiCallback {
    void onResult(NearestPoiResult result);
}
