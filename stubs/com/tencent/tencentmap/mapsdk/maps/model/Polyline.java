// Stand-in for the Tencent map SDK (a renderer, served only with its native library that does not
// load here): a line on the map.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
