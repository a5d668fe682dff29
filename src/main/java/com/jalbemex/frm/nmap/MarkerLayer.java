/*
 * Keeps every added marker in a list but has the MapView draw only those whose POI is on the
 * current floor and building. On each floor change, every marker is removed and drawn again only
 * if it still matches.
 */
package com.jalbemex.frm.nmap;

import android.text.TextUtils;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.Location;
import com.jalbemex.frm.nmap.entry.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers on a MapView. Each marker is drawn while its POI's floor is the one shown.
 */
public class MarkerLayer extends BaseLayer {

	private final List<Marker> markers = new ArrayList<Marker>();

	public MarkerLayer(MapView mapView) {
		super(mapView);
	}

	private boolean isShown(Marker marker) {
		POI poi = marker.getPoi();
		// A POI with no building id matches any building; otherwise both the floor and the
		// building id must equal the view's current ones.
		return poi != null && TextUtils.equals(poi.getFloor(), mapView.getCurrentFloor())
				&& (poi.getBuildId() == null || poi.getBuildId().equals(mapView.getCurrentBuildId()));
	}

	public void addMarker(Marker marker) {
		// A marker already in the list is ignored, so each marker appears in the list once.
		if (marker == null || markers.contains(marker)) {
			return;
		}
		markers.add(marker);
		if (isShown(marker)) {
			mapView.drawMarker(marker);
		}
	}

	public void removeMarker(Marker marker) {
		if (markers.remove(marker)) {
			mapView.removeMarker(marker);
		}
	}

	@Override
	public void clearLayer() {
		// Every marker is removed from the view, including ones never drawn, before the list is
		// emptied.
		for (Marker marker : markers) {
			mapView.removeMarker(marker);
		}
		markers.clear();
	}

	@Override
	public boolean isEmpty() {
		return markers.isEmpty();
	}

	@Override
	public void onFloorChanged() {
		for (Marker marker : markers) {
			// Each marker is removed and then drawn again only when it matches, so markers from
			// the previous floor disappear.
			mapView.removeMarker(marker);
			if (isShown(marker)) {
				mapView.drawMarker(marker);
			}
		}
	}

	@Override
	public void onBuildChanged() {
	}

	@Override
	public void onLocationChanged(Location location) {
	}
}
