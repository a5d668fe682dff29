/*
 * Receives one map tap: the POI hit, if any, together with the tapped location.
 */
package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.Location;

public interface OnPoiSelectedCallBack {

	/**
	 * @param poi      the POI tapped, or null for a tap on no POI
	 * @param location where the map was tapped
	 */
	void onPoiSelected(POI poi, Location location);
}
