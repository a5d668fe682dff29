package com.solrotro.libnar.entity;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

/**
 * The statistics event "AR screen opened", with the building, floor and position.
 */
public class StcsArOpenEntity extends RQBaseEntity {

    public StcsArOpenEntity(String userId, String appKey, String buildId, String floor, String x, String y) {
        super(appKey, VERSION, "ar_open", userId, DEVICE);
        put("buildid", buildId);
        put("floor", floor);
        put("x", x);
        put("y", y);
    }
}
