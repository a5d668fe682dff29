/*
 * Callbacks for a navigation session: begin, start with its distance and points, replanning, route
 * book updates with the next node, arrival, finish, cancel, failure, and onMyLocationObliqued.
 */
package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.entry.RouteNode;

import java.util.List;

public interface OnNavigateChangeCallBack {

	void onArrived();

	void onMyLocationObliqued();

	void onNavigationBegin();

	void onNavigationCanceled();

	void onNavigationFailed(String msg);

	void onNavigationFinished();

	void onNavigationStarted(float distance, List<NavigatePoint> points, boolean fromGuide);

	void onPathReplaned(float distance, List<NavigatePoint> points);

	void onRouteBookChanged(List<RouteNode> routeNodes, RouteNode nextNode);
}
