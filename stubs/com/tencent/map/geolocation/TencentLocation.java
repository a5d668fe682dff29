// Stand-in for the Tencent location SDK: one location fix with its city and nearby places.
package com.tencent.map.geolocation;

import java.util.List;

/**
 * A final class built only within its package here, whereas in the SDK TencentLocation is an
 * interface.
 */
public final class TencentLocation {
    public static final int ERROR_OK = 0;

    private final double latitude;
    private final double longitude;
    private final String city;
    private final List<TencentPoi> poiList;

    TencentLocation(double latitude, double longitude, String city, List<TencentPoi> poiList) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.poiList = poiList;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public List<TencentPoi> getPoiList() {
        return poiList;
    }
}
