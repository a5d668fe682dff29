/*
 * A FrameLayout bound to one POI at construction. setContentView swaps its whole content for a
 * freshly inflated layout, and getViewById searches that content.
 */
package com.jalbemex.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalbemex.common.model.POI;

/**
 * A pop-up view that MapView lays out above its POI.
 */
public class AirView extends FrameLayout {

	private final POI poi;

	public AirView(Context context, POI poi) {
		super(context);
		this.poi = poi;
	}

	public POI getPoi() {
		return poi;
	}

	public View getViewById(int id) {
		return findViewById(id);
	}

	public void setContentView(int layoutId) {
		// The old children are removed first, so repeated calls replace the layout instead of
		// stacking layouts.
		removeAllViews();
		// attachToRoot set to true adds the inflated views straight into this frame.
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
	}
}
