/*
 * A null-or-empty check and floor-number naming.
 */
package com.jalbemex.common.utils;

public class RMStringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Floor number to floor name: 1 gives "F1", -1 gives "B1".
     */
    public static String floorTransform(int floor) {
        // Zero gives F0; only negatives take the B prefix.
        return floor < 0 ? "B" + (-floor) : "F" + floor;
    }
}
