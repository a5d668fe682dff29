/*
 * Two string resource ids for the search screen, the same ids MapKitStrings holds under those
 * names.
 */
package com.veltara.mapkit;

/**
 * String ids of the search screen (the generated R's values).
 */
public final class StringIds {
    public static final int lib_mapkit_fetch_error = R.string.lib_mapkit_fetch_error;
    public static final int lib_mapkit_search = R.string.lib_mapkit_search;

    private StringIds() {
    }
}
