/*
 * A single notification, without arguments, that the map's mode has changed.
 */
package com.jalbemex.frm.nmap.ifs;

public interface OnMapModeChangedCallBack {

	void onMapModeChanged();
}
