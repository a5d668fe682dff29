/*
 * Callback that MapApi.requestShopInfo calls with its result object.
 */
package com.veltara.mapkit.request;

/**
 * Receives the shop card answer, on the main thread; never null.
 */
public interface PoiInfoCallback {
    void onResult(PoiInfoResult result);
}
