/*
 * Rounds up to an int: 2.3 gives 3, -2.3 gives -2, and 4.0 gives 4.
 */
package com.veltara.mapkit.util;

public class MathUtils {

    public static int ceilToInt(float v) {
        int floor = (int) v;
        if (v != floor && v > floor) {
            floor = (int) v + 1;
        }
        return floor;
    }

}
