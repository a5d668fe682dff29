/*
 * Base for map overlay layers. The constructor subscribes each layer to its MapView's events, so
 * subclasses implement onFloorChanged, onBuildChanged and onLocationChanged along with clearLayer
 * and isEmpty.
 */
package com.jalbemex.frm.nmap;

import com.jalbemex.frm.nmap.internal.MapEventListener;

/**
 * A layer of overlays on a MapView. It registers itself with the view, so it hears each floor
 * load, building change and location change.
 */
public abstract class BaseLayer implements MapEventListener {

	protected final MapView mapView;

	BaseLayer(MapView mapView) {
		this.mapView = mapView;
		mapView.addOnFloorChangedListener(this);
	}

	public abstract void clearLayer();

	public abstract boolean isEmpty();
}
