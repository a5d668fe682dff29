/*
 * Loads an image from the app's assets and returns null instead of throwing when the arguments are
 * missing or the asset cannot be read.
 */
package com.jalbemex.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * @return the asset decoded as a bitmap, or null when the asset is missing or not an image
	 */
	public static Bitmap loadBitmapFromAsset(Context context, String name) {
		if (context == null || name == null || name.isEmpty()) {
			return null;
		}
		// try-with-resources closes the asset stream even when decoding fails; decodeStream
		// returns null for data that is not an image.
		try (InputStream in = context.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
