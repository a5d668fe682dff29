/*
 * Static helpers for the map screens. One resizes a bitmap to exact pixel dimensions through a
 * scale matrix, and the other tells whether an activity can no longer be used.
 */
package com.veltara.mapkit.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

public class MapKitBitmapUtils {
	
	/**
	 * Each axis is scaled on its own, so the aspect ratio changes unless both targets match it;
	 * e.g. 200x100 to 100x100 gives 0.5 by 1.0.
	 */
	public static Bitmap scaleBitmap(Bitmap srcBitmap, int endWidth, int endHeight) {
		  int width = srcBitmap.getWidth();
		  int height = srcBitmap.getHeight();
		  Matrix matrix = new Matrix();
		  // The float cast avoids integer division, which would make 100 / 200 zero instead of
		  // 0.5.
		  float scaleW = endWidth / (float)width;
		  float scaleH = endHeight / (float)height;
		  matrix.postScale(scaleW, scaleH);

		  // Copies the whole source through the matrix; the true flag asks for filtered scaling.
		  return Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Silences the lint API-level warning for isDestroyed, whose call is guarded by the version
	 * check below.
	 */
	@SuppressLint("NewApi")
	public static boolean isActivityDead(Activity activity){
		// Null counts as dead. isDestroyed() exists only from API 17, so the version check must
		// come before it and short-circuit the call on older devices.
		if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())){
			return true;
		}
		return false;
	}
}
