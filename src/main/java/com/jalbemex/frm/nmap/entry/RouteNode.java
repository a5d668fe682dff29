/*
 * Wraps a NavigatePoint with its index in the route and among the key nodes. Most getters read the
 * point directly, while the distance is copied at construction and may be overwritten.
 */
package com.jalbemex.frm.nmap.entry;

import com.jalbemex.core.model.NavigatePoint;

/**
 * A key point of a route (a turn, a floor change, the end) as the route book shows it. action: 1
 * straight, 2 right, 3 left, 4/5 lift up/down, 6/7 escalator up/down, 8 end.
 */
public class RouteNode {

	private final NavigatePoint point;

	private final int index;

	private final int keyIndex;

	private final boolean isEnd;

	private float distance;

	/**
	 * @param index    the point's index in the route
	 * @param keyIndex the node's index among the route's nodes
	 */
	public RouteNode(NavigatePoint point, int index, int keyIndex) {
		// Nodes built with this constructor are never marked as the end.
		this(point, index, keyIndex, false);
	}

	public RouteNode(NavigatePoint point, int index, int keyIndex, boolean isEnd) {
		this.point = point;
		this.index = index;
		this.keyIndex = keyIndex;
		this.isEnd = isEnd;
		// distance starts as the point's own distance but is a separate copy; setDistance changes
		// it without touching the point.
		this.distance = point.getDistance();
	}

	/**
	 * @return the point's action, 8 (end) for the route's last point
	 */
	public int getAction() {
		// isEnd overrides the action the point carries; for example, a last point whose action is
		// 3 reports 8.
		return isEnd ? 8 : point.getAction();
	}

	public String getBuildingId() {
		return point.getBuildId();
	}

	public float getDistance() {
		return distance;
	}

	public String getFloor() {
		return point.getFloor();
	}

	public int getIndex() {
		return index;
	}

	public int getKeyIndex() {
		return keyIndex;
	}

	public String getNearPoiName() {
		return point.getAroundPoiName();
	}

	public float getX() {
		return point.getX();
	}

	public float getY() {
		return point.getY();
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
}
