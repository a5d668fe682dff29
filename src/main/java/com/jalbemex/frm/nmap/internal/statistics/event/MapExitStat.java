/*
 * A statistics event named "map_exit"; the base entity takes the key, user and device, and put
 * then adds the building and floor ids.
 */
package com.jalbemex.frm.nmap.internal.statistics.event;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

/**
 * Recorded when a MapView leaves the window.
 */
public class MapExitStat extends RQBaseEntity {

	public MapExitStat(String userId, String apiKey, String buildId, String floorId) {
		super(apiKey, VERSION, "map_exit", userId, DEVICE);
		put("buildid", buildId);
		put("floor", floorId);
	}
}
