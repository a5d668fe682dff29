/*
 * Turns a list of Locations into the renderer's filled enclosure: the x and y of each point become
 * one RTMapPointF, in order, and the fill colour, border colour and border width are passed
 * straight through.
 */
package com.jalbemex.frm.nmap.entry;

import com.jalbemex.core.model.Location;
import com.solrotro.core.define.RTMapColor;
import com.solrotro.core.define.RTMapEnclosure;
import com.solrotro.core.define.RTMapPointF;

import java.util.List;

/**
 * An area drawn on the map: a polygon through the given points.
 */
public class Region {

	private final RTMapEnclosure enclosure;

	public Region(List<Location> points, RTMapColor color, RTMapColor borderColor, float borderWidth) {
		// Only x and y are copied, so no other field of the Locations reaches the shape.
		RTMapPointF[] coords = new RTMapPointF[points.size()];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new RTMapPointF(points.get(i).getX(), points.get(i).getY());
		}
		enclosure = new RTMapEnclosure(coords, color, borderColor, borderWidth);
	}

	public RTMapEnclosure getEnclosure() {
		return enclosure;
	}
}
