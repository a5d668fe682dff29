/*
 * A server reply that carries one building's details beside the status fields it inherits from
 * RMResult.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.BuildingInfo;

public class RMBuildDetail extends RMResult {

	private BuildingInfo build;

	public BuildingInfo getBuild() {
		return build;
	}

	public void setBuild(BuildingInfo build) {
		this.build = build;
	}
}
