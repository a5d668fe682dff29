/*
 * Builds a statistics event as one JSONObject of string fields for RMStatistics to post. The
 * constructor puts the common fields; subclasses add their own through put, and toJson hands out
 * that same object, not a copy.
 */
package com.jalbemex.net.statistics.entity;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event for the statistics server: who (app key, user, device), what (type) and the event's
 * own fields.
 */
public class RQBaseEntity {

    /** The SDK version sent with each event. */
    protected static final String VERSION = "1.0";

    /** Device and platform. */
    protected static final String DEVICE = Build.MODEL + ";Android " + Build.VERSION.RELEASE;

    private final JSONObject json = new JSONObject();

    public RQBaseEntity(String appkey, String version, String type, String userId, String device) {
        put("appkey", appkey);
        put("version", version);
        put("type", type);
        put("user_id", userId);
        put("device", device);
        // The timestamp is taken in milliseconds when the event is constructed, not when it is
        // sent.
        put("timestamp", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * With org.json, a null value removes the key instead of storing it, so a null field is simply
     * absent from the body.
     */
    protected void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // the key is never null
        }
    }

    public JSONObject toJson() {
        return json;
    }
}
