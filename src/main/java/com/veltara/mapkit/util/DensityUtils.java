/*
 * Static helpers that read the context's display metrics. One turns dp into whole pixels, and the
 * other returns the screen's width and height in pixels.
 */
package com.veltara.mapkit.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversion and the screen size in pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
