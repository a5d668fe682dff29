/*
 * Shadows Geocoder so that every reverse lookup answers from the shared places list (the places
 * step fills it), returning a copy of at most maxResults entries from its front.
 */
package com.example.sz_airport;

import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder under Robolectric: every Geocoder answers the places the start's `places` step gave. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static final List<Address> places = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }
}
