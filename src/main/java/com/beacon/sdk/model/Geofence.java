/*
 * An immutable geofence description; toSerializable flattens it into a HashMap keyed by field
 * name, which suits an intent extra because HashMap is Serializable.
 */
package com.beacon.sdk.model;

import java.io.Serializable;
import java.util.HashMap;

/** A circular geofence (centre in degrees, radius in metres) that GeofenceHelper registers. */
public class Geofence {
    private final String identifier;
    private final double latitude;
    private final double longitude;
    private final float radius;

    public Geofence(String identifier, double latitude, double longitude, float radius) {
        this.identifier = identifier;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getIdentifier() {
        return identifier;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** The fields as a map, for an intent extra. */
    public Serializable toSerializable() {
        // Builds a new map on each call; latitude and longitude are boxed as Double and radius as
        // Float, so readers must cast to those types.
        HashMap<String, Object> map = new HashMap<>();
        map.put("identifier", identifier);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        map.put("radius", radius);
        return map;
    }
}
