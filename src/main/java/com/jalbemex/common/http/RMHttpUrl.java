/*
 * Static address strings read by the map code. Requests sent through RMHttpUtil have their scheme
 * and host rewritten at send time, and these strings stay unchanged.
 */
package com.jalbemex.common.http;

/**
 * Server addresses of the map SDK. RMHttpUtil points each of them at the server named by the
 * system property airport.server when that is set.
 */
public class RMHttpUrl {

    /**
     * Public and non-final, so any caller can reassign it.
     */
    public static String UPLOAD_LOCATE = "https://lbs.maps.example/lbs_api/v1/locate";

    public static String CONSTRAINT_URL = "https://lbs.maps.example/lbs_api/v1/constraint";

    private static String WEB_URL = "https://lbs.maps.example/";

    /**
     * @return the base of the map server, ending with a separator
     */
    public static String getWEB_URL() {
        return WEB_URL;
    }
}
