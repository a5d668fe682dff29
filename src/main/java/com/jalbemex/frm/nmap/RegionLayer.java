/*
 * Holds the current building's fences and the fence the last fix fell in. onFloorChanged starts a
 * fetch when the building differs from fencesBuildId, and onBuildChanged clears everything.
 * updateLocation tests each fix against the held fences and notifies the listener only when the
 * containing fence changes.
 */
package com.jalbemex.frm.nmap;

import com.jalbemex.common.model.Fence;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.RMGeoFences;
import com.jalbemex.frm.nmap.internal.RegionListener;
import com.jalbemex.net.RMGeoFenceUtil;
import com.jalbemex.net.ifs.OnGeoFencesFetchedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The geofences of the shown building, fetched from the server when a floor of a new building
 * is loaded. Each fix is tested against them: entering a fence reports onFenceEntered, leaving
 * every fence reports onRegionChanged.
 */
public class RegionLayer extends BaseLayer {

	/**
	 * Never edited in place; it is replaced by a fetch result or by a new empty list in
	 * clearLayer.
	 */
	private List<Fence> fences = new ArrayList<Fence>();

	/** The building whose fences are held or being fetched. */
	private String fencesBuildId;

	/**
	 * The fence the last valid fix was in, or null; updateLocation compares against it so that
	 * only transitions are reported.
	 */
	private Fence currentFence;

	private RegionListener regionListener;

	RegionLayer(MapView mapView) {
		super(mapView);
	}

	public void setOnRegionListener(RegionListener regionListener) {
		this.regionListener = regionListener;
	}

	void updateLocation(RMLocation location) {
		// A fix with a non-zero error is ignored and leaves currentFence unchanged.
		if (location.getError() != 0) {
			return;
		}
		Fence inside = null;
		// When fences overlap, the first matching fence in list order wins.
		for (Fence fence : fences) {
			if (fence.getBuildid().equals(location.getBuildID())
					&& fence.getFloor().equals(location.getFloor())
					&& fence.isInFence(location.getX(), location.getY())) {
				inside = fence;
				break;
			}
		}
		// No change when both are null or are the same fence by equals; for example, two fixes in
		// fence A report onFenceEntered only once.
		if (inside == null ? currentFence == null : inside.equals(currentFence)) {
			return;
		}
		// Updated before the listener runs, so it stays current even when no listener is set.
		currentFence = inside;
		if (regionListener != null) {
			if (inside != null) {
				regionListener.onFenceEntered(inside);
			} else {
				regionListener.onRegionChanged();
			}
		}
	}

	private void fetchFences(final String buildId) {
		// Set before the request so that a reply meant for an older building can be recognised.
		fencesBuildId = buildId;
		RMGeoFenceUtil.requestGeoFences(buildId, new OnGeoFencesFetchedListener() {

			@Override
			public void onGeoFencesFetched(RMGeoFences result) {
				// A reply whose building no longer matches is dropped, for example after
				// clearLayer or after a fetch for another building has started.
				if (!buildId.equals(fencesBuildId)) {
					return;
				}
				if (result.getError_code() == 0 && result.getFences() != null) {
					fences = result.getFences();
				} else {
					// fetched again on the next floor load
					fencesBuildId = null;
				}
			}
		});
	}

	@Override
	public void clearLayer() {
		fences = new ArrayList<Fence>();
		fencesBuildId = null;
		currentFence = null;
	}

	@Override
	public boolean isEmpty() {
		return fences.isEmpty();
	}

	@Override
	public void onFloorChanged() {
		String buildId = mapView.getCurrentBuildId();
		// Nothing is requested when the building is already held or being fetched, or when there
		// is no current building.
		if (buildId != null && !buildId.equals(fencesBuildId)) {
			fetchFences(buildId);
		}
	}

	@Override
	public void onBuildChanged() {
		clearLayer();
	}

	@Override
	public void onLocationChanged(Location location) {
	}
}
