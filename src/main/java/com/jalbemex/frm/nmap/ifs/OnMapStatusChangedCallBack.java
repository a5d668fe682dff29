/*
 * Reports the map's new scale, angle and pitch after a status change.
 */
package com.jalbemex.frm.nmap.ifs;

public interface OnMapStatusChangedCallBack {

	void onMapStatusChanged(float scale, float angle, float pitch);
}
