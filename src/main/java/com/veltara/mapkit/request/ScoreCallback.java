/*
 * Single-method callback that hands a SearchResponse to its receiver.
 */
package com.veltara.mapkit.request;

/**
 * Receives the answer to a score submission; error code 0 means it was stored.
 */
public interface ScoreCallback {
    void onResult(SearchResponse response);
}
