/*
 * A server reply that carries a geofence list; RegionLayer takes the list only when the error code
 * is 0 and the list is non-null.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.Fence;

import java.util.List;

public class RMGeoFences extends RMResult {

	private List<Fence> fences;

	public List<Fence> getFences() {
		return fences;
	}

	public void setFences(List<Fence> fences) {
		this.fences = fences;
	}
}
