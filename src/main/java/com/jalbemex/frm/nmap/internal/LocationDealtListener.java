/*
 * A single callback that receives one Location through onLocationDealt.
 */
package com.jalbemex.frm.nmap.internal;

import com.jalbemex.core.model.Location;

public interface LocationDealtListener {

	void onLocationDealt(Location location);
}
