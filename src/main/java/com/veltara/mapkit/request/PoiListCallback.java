/*
 * Callback that MapApi.requestCategoryPois calls with its result object.
 */
package com.veltara.mapkit.request;

/**
 * Receives the category's POIs per floor answer, on the main thread; never null.
 */
public interface PoiListCallback {
    void onResult(PoiListResult result);
}
