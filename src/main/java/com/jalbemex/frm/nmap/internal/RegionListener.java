/*
 * RegionLayer calls these only when the fence that contains the current fix changes.
 */
package com.jalbemex.frm.nmap.internal;

import com.jalbemex.common.model.Fence;

public interface RegionListener {

	/** The location entered the fence. */
	void onFenceEntered(Fence fence);

	/** The location left the fence it was in. */
	void onRegionChanged();
}
