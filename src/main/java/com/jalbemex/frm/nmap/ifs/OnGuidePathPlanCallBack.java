/*
 * Callbacks for planning a guide route: begin, error with a message, success with the distance,
 * points and route nodes, and replanning.
 */
package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.entry.RouteNode;

import java.util.List;

public interface OnGuidePathPlanCallBack {

	void onGuidePathPlanBegin();

	void onGuidePathPlanError(String msg);

	void onGuidePathPlanSuccess(float distance, List<NavigatePoint> points, List<RouteNode> routeNodes,
			boolean fromNavigation);

	void onGuidePathReplan();
}
