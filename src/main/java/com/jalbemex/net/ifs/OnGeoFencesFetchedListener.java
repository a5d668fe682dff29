/*
 * Receives the result of a geofence fetch as one RMGeoFences object.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMGeoFences;

public interface OnGeoFencesFetchedListener {

    void onGeoFencesFetched(RMGeoFences result);
}
