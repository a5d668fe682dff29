/*
 * Collects consecutive route points under one floor label. The list starts empty, is appended to
 * in order, and is returned directly, so callers share it.
 */
package com.jalbemex.frm.nmap.internal.model;

import com.jalbemex.core.model.NavigatePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of consecutive route points on one floor.
 */
public class FloorSegment {

	private final String floor;

	private final List<NavigatePoint> points = new ArrayList<NavigatePoint>();

	public FloorSegment(String floor) {
		this.floor = floor;
	}

	public void addPoint(NavigatePoint point) {
		points.add(point);
	}

	public List<NavigatePoint> getPoints() {
		return points;
	}
}
