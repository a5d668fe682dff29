/*
 * A server reply that carries one POI beside the RMResult status.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.POI;

public class RMPOIDetail extends RMResult {

	private POI poi;

	public POI getPoi() {
		return poi;
	}

	public void setPoi(POI poi) {
		this.poi = poi;
	}
}
