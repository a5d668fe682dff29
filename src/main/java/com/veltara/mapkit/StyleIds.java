/*
 * Holds one style resource id, the AppCompat light alert dialog theme.
 */
package com.veltara.mapkit;

/**
 * Style ids of the map screens (the generated R's values).
 */
public final class StyleIds {
    public static final int Theme_AppCompat_Light_Dialog_Alert = R.style.Theme_AppCompat_Light_Dialog_Alert;

    private StyleIds() {
    }
}
