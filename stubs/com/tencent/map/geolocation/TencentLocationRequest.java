// Stand-in for the Tencent location SDK (served only with an Android-native library that does not
// load here): what a location request asks for.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    /** Coordinates only. */
    public static final int REQUEST_LEVEL_GEO = 0;
    /** Coordinates and the administrative area (city). */
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;
    /** Coordinates, city and the places nearby. */
    public static final int REQUEST_LEVEL_POI = 4;

    private long interval = 10000;
    private int requestLevel = REQUEST_LEVEL_GEO;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getRequestLevel() {
        return requestLevel;
    }

    public void setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
    }
}
