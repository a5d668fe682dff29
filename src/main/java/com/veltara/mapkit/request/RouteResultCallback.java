/*
 * Callback interface with one method that takes a RouteResult.
 */
package com.veltara.mapkit.request;

public interface RouteResultCallback {
    void onRouteResult(RouteResult result);
}
