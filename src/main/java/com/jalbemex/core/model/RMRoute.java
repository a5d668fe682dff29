/*
 * A route reply: the total distance and the ordered NavigatePoint list, both set alongside the
 * RMResult status.
 */
package com.jalbemex.core.model;

import java.util.ArrayList;

/**
 * A planned route: its length in metres and its points in order.
 */
public class RMRoute extends RMResult {

	private float distance;

	private ArrayList<NavigatePoint> pointlist;

	public float getDistance() {
		return distance;
	}

	public ArrayList<NavigatePoint> getPointlist() {
		return pointlist;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setPointlist(ArrayList<NavigatePoint> pointlist) {
		this.pointlist = pointlist;
	}
}
