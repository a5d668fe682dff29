/*
 * Single-method callback that receives one RMLocation per call, so it can be supplied as a lambda.
 */
package com.jalbemex.location.utils;

import com.jalbemex.common.model.RMLocation;

/**
 * Hears the indoor position fixes LocationApp hands on.
 */
public interface RMLocationListener {
    void onReceiveLocation(RMLocation location);
}
