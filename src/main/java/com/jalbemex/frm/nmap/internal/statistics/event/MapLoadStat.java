/*
 * A statistics event named "map_load"; the base entity takes the key, user and device, and put
 * then adds the building and floor ids.
 */
package com.jalbemex.frm.nmap.internal.statistics.event;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

/**
 * Recorded when a MapView loads a building.
 */
public class MapLoadStat extends RQBaseEntity {

	public MapLoadStat(String userId, String apiKey, String buildId, String floorId) {
		super(apiKey, VERSION, "map_load", userId, DEVICE);
		put("buildid", buildId);
		put("floor", floorId);
	}
}
