/*
 * Bridges the public listener to MapView's own method name: implementers write onCompassClick, and
 * the default onClick forwards to it.
 */
package com.jalbemex.frm.nmap.internal;

/**
 * The compass click as MapView hears it; CompassView2 calls onClick, which passes it on.
 */
public interface CompassClickListener extends com.jalbemex.frm.nmap.listener.CompassClickListener {

	void onCompassClick();

	@Override
	default void onClick() {
		onCompassClick();
	}
}
