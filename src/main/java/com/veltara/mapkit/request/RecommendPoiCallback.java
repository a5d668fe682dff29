/*
 * Single-method callback that receives a RecommendPoiResult.
 */
package com.veltara.mapkit.request;

/**
 * Receives the recommended shops answer, on the main thread; never null.
 */
public interface RecommendPoiCallback {
    void onResult(RecommendPoiResult result);
}
