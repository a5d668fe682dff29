/*
 * Keeps a running circular mean of the last ten angles in radians: add sums their sines and
 * cosines, dropping the oldest past ten, and average returns atan2 of those means.
 */
package com.jalbemex.frm.nmap.utils;

import java.util.ArrayDeque;

public class AngleFilter {

	private float sinSum;
	private float cosSum;
	private final int maxSize = 10;
	private ArrayDeque<Float> recent;

	public AngleFilter(){

		this.recent = new ArrayDeque<Float>();

	}

	public void add(float value) {

		sinSum += (float) Math.sin(value);
		cosSum += (float) Math.cos(value);
		recent.add(value);

		if (recent.size() > maxSize) {
			float old = recent.poll();
			sinSum -= Math.sin(old);
			cosSum -= Math.cos(old);
		}
	}

	public float average() {
		int size = recent.size();
		return (float) Math.atan2(sinSum / size, cosSum / size);
	}
}
