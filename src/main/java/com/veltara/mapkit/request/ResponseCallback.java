/*
 * Callback interface with one method that takes a SearchResponse.
 */
package com.veltara.mapkit.request;

public interface ResponseCallback {
    void onResponse(SearchResponse response);
}
