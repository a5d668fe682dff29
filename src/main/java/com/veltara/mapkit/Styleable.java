/*
 * Collects the styleable attribute arrays of three custom views, each followed by index constants
 * into it. Each int[] is an attribute set to pass to obtainStyledAttributes, and each int after it
 * is the position of one attribute in that array, to be read from the returned TypedArray.
 */
package com.veltara.mapkit;

/**
 * The styleables of the map views (the generated R's values).
 */
public final class Styleable {
    /**
     * The index constants fit only their own array: bubble_ ones index into bubble, never into
     * UISimpleDrawer or MyViewPager.
     */
    public static final int[] bubble = R.styleable.bubble;
    public static final int bubble_rtmapPadding = R.styleable.bubble_rtmapPadding;
    public static final int bubble_rtmapShadowColor = R.styleable.bubble_rtmapShadowColor;
    public static final int bubble_rtmapFillColor = R.styleable.bubble_rtmapFillColor;
    public static final int bubble_rtmapHalfBaseOfLeg = R.styleable.bubble_rtmapHalfBaseOfLeg;
    public static final int bubble_rtmapStrokeWidth = R.styleable.bubble_rtmapStrokeWidth;
    public static final int bubble_rtmapCornerRadius = R.styleable.bubble_rtmapCornerRadius;
    public static final int[] UISimpleDrawer = R.styleable.UISimpleDrawer;
    public static final int UISimpleDrawer_hand_face = R.styleable.UISimpleDrawer_hand_face;
    public static final int[] MyViewPager = R.styleable.MyViewPager;
    public static final int MyViewPager_ratio = R.styleable.MyViewPager_ratio;

    private Styleable() {
    }
}
