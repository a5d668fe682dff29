/*
 * The public compass-click callback; the internal CompassClickListener extends it and forwards
 * onClick.
 */
package com.jalbemex.frm.nmap.listener;

public interface CompassClickListener {

	void onClick();
}
