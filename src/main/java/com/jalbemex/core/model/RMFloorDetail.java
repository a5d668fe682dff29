/*
 * A server reply that carries one floor beside the status fields RMResult supplies.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.Floor;

public class RMFloorDetail extends RMResult {

	private Floor floor;

	public Floor getFloor() {
		return floor;
	}

	public void setFloor(Floor floor) {
		this.floor = floor;
	}
}
