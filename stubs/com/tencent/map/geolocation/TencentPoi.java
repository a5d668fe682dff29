// Stand-in for the Tencent location SDK: a place near the location.
package com.tencent.map.geolocation;

public final class TencentPoi {
    private final String uid;
    private final String name;

    TencentPoi(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
