/*
 * Scales a bitmap by the screen density so an mdpi drawing keeps its physical size, and returns
 * null for a null input.
 */
package com.jalbemex.frm.nmap.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtil {

	/**
	 * Scales a bitmap drawn at mdpi to the screen's density.
	 *
	 * @return the scaled bitmap, or null for a null bitmap
	 */
	public static Bitmap scale(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// Each side is rounded to the nearest pixel and kept at least 1, since createScaledBitmap
		// rejects zero sizes; for example, 10 px at density 1.5 becomes 15.
		int w = Math.max(1, Math.round(bitmap.getWidth() * density));
		int h = Math.max(1, Math.round(bitmap.getHeight() * density));
		// Passing true for filter smooths the scaled image.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
