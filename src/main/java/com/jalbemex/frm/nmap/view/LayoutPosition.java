/*
 * An immutable placement value: an Align choice and two margins, fixed at construction and read
 * back through getters.
 */
package com.jalbemex.frm.nmap.view;

/**
 * Where a control sits on the map: a corner or the centre, and its margins in dp.
 */
public class LayoutPosition {

	public enum Align {
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, CENTER
	}

	private final Align align;

	private final float marginX;

	private final float marginY;

	public LayoutPosition(Align align, float marginX, float marginY) {
		this.align = align;
		this.marginX = marginX;
		this.marginY = marginY;
	}

	public Align getAlign() {
		return align;
	}

	public float getMarginX() {
		return marginX;
	}

	public float getMarginY() {
		return marginY;
	}
}
