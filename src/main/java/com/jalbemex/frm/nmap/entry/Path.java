/*
 * Turns a list of Locations into the renderer's polyline: the x and y of each point become one
 * RTMapPointF, in order, drawn as a normal_line of the given width.
 */
package com.jalbemex.frm.nmap.entry;

import com.jalbemex.core.model.Location;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;

import java.util.List;

/**
 * A line drawn on the map through the given points.
 */
public class Path {

	private final RTMapPolyLine innerLine;

	public Path(List<Location> points, float lineWidth) {
		// The array matches the list's size, so an empty list gives a line with no points; a null
		// list throws here.
		RTMapPointF[] coords = new RTMapPointF[points.size()];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new RTMapPointF(points.get(i).getX(), points.get(i).getY());
		}
		innerLine = new RTMapPolyLine(coords, RTMapPolyLine.normal_line, lineWidth);
	}

	public RTMapPolyLine getInnerLine() {
		return innerLine;
	}
}
