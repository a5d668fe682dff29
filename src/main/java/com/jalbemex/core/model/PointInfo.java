/*
 * Holds a float x, y pair in public fields, which callers may read through the getters or
 * overwrite directly.
 */
package com.jalbemex.core.model;

/**
 * A point in screen or map coordinates.
 */
public class PointInfo {

	public float x;

	public float y;

	public PointInfo(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
