/*
 * A search_by_word event carrying build id, floor and keywords along with the common fields.
 */
package com.jalbemex.net.statistics.entity;

/**
 * A keyword search in a building.
 */
public class RQSearchByWordEntity extends RQBaseEntity {

    public RQSearchByWordEntity(String userId, String apiKey, String buildid, String floor, String keywords) {
        super(apiKey, VERSION, "search_by_word", userId, DEVICE);
        put("buildid", buildid);
        put("floor", floor);
        put("keywords", keywords);
    }
}
