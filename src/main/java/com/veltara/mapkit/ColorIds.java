/*
 * Gathers the map screens' colour resource ids under one class, with each constant holding the id
 * of the same-named color resource. They are ids, to be resolved to colours through a Context or
 * Resources, not colour values. The private constructor keeps the class from being instantiated.
 */
package com.veltara.mapkit;

/**
 * Colour ids of the map screens (the generated R's values).
 */
public final class ColorIds {
    /**
     * Names that look like colour codes are only resource names; the colour shown is whatever that
     * resource defines.
     */
    public static final int color_18B8B6 = R.color.color_18B8B6;
    public static final int color_21CF77 = R.color.color_21CF77;
    public static final int color_415FEF = R.color.color_415FEF;
    public static final int color_black = R.color.color_black;
    public static final int color_blue = R.color.color_blue;
    public static final int color_F7B500 = R.color.color_F7B500;
    public static final int color_FF5151 = R.color.color_FF5151;
    public static final int color_FF6262 = R.color.color_FF6262;
    public static final int color_FF9D00 = R.color.color_FF9D00;
    public static final int color_FFF402 = R.color.color_FFF402;
    public static final int color_green = R.color.color_green;
    public static final int color_orange = R.color.color_orange;
    public static final int color_pink = R.color.color_pink;
    public static final int color_purple = R.color.color_purple;
    public static final int color_yellow = R.color.color_yellow;
    public static final int floor_color = R.color.floor_color;
    public static final int hint_color = R.color.hint_color;
    public static final int poi_color = R.color.poi_color;
    public static final int text_color = R.color.text_color;

    private ColorIds() {
    }
}
