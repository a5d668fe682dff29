/*
 * Describes one pin: a POI, an icon, an optional selected icon and a key. getRtMapLabel builds the
 * renderer's label lazily on the first successful call and returns the same label afterwards.
 */
package com.jalbemex.frm.nmap.entry;

import android.graphics.Bitmap;

import com.jalbemex.common.model.POI;
import com.solrotro.core.define.RTMapLabel;
import com.solrotro.core.define.RTMapPointF;

/**
 * An icon pinned on the map at a POI, its bottom centre on the POI's point.
 */
public class Marker {

	private final POI poi;

	private final Bitmap icon;

	private final Bitmap selectedIcon;

	private final String key;

	private RTMapLabel label;

	public Marker(POI poi, Bitmap icon) {
		// With no key given, the icon's hashCode names it, so markers built from the same Bitmap
		// object share a key; a null icon gets a null key.
		this(poi, icon, null, icon == null ? null : String.valueOf(icon.hashCode()));
	}

	/**
	 * @param key names the icon; markers that share an icon may share the key
	 */
	public Marker(POI poi, Bitmap icon, Bitmap selectedIcon, String key) {
		this.poi = poi;
		this.icon = icon;
		this.selectedIcon = selectedIcon;
		this.key = key;
	}

	public POI getPoi() {
		return poi;
	}

	/**
	 * @return the label the map draws, or null when there is no POI or icon
	 */
	public RTMapLabel getRtMapLabel() {
		// When no POI or icon is usable, label stays null and building is tried again on the next
		// call.
		if (label == null && poi != null && icon != null && !icon.isRecycled()) {
			RTMapPointF position = new RTMapPointF(poi.getX(), poi.getY());
			// The anchor (0.5, 1.0) is the horizontal centre and bottom edge of the icon, which
			// puts its bottom centre on the POI.
			RTMapPointF anchor = new RTMapPointF(0.5f, 1.0f);
			// A missing or recycled selected icon falls back to the single-icon label.
			label = selectedIcon == null || selectedIcon.isRecycled()
					? new RTMapLabel(icon, key, position, anchor)
					: new RTMapLabel(icon, selectedIcon, key, position, anchor, anchor);
		}
		return label;
	}
}
