/*
 * Result type whose list starts empty and is filled in place through getList, with error fields
 * inherited from RMResult.
 */
package com.jalbemex.location.entity;

import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.core.model.RMResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to a building-angle request: one BuildingInfo (id, name, map angle) per building.
 */
public class BuildAngleList extends RMResult {

	private List<BuildingInfo> list = new ArrayList<BuildingInfo>();

	public List<BuildingInfo> getList() {
		return list;
	}
}
