/*
 * Callbacks that mark the stages of a map load: begin, progress, completion and error.
 */
package com.jalbemex.frm.nmap.ifs;

public interface OnMapLoadCallBack {

	void onMapLoadBegin();

	/**
	 * @param progress 0 to 100
	 */
	void onMapLoaded(float progress);

	void onMapLoadOver();

	void onMapLoadError(String emsg);
}
