// Stand-in for the Tencent map SDK (a renderer, served only with its native library that does not
// load here): a latitude and longitude.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
