/*
 * Every BaseLayer implements this and registers itself with its MapView to receive these three
 * events.
 */
package com.jalbemex.frm.nmap.internal;

import com.jalbemex.core.model.Location;

/**
 * Hears the events of a MapView: a floor loaded, a building changed, the location moved.
 */
public interface MapEventListener {

	void onFloorChanged();

	void onBuildChanged();

	void onLocationChanged(Location location);
}
