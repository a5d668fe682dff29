/*
 * An ar_open event carrying build id, floor and the x and y position, all as strings, along with
 * the common fields.
 */
package com.solrotro.libnar.entity;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

/**
 * 统计事件：打开AR（用户、应用、建筑物、楼层和位置）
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
