/*
 * Mirrors the title bar's styleable array and six of its attribute indices from the generated R
 * class, so code in this package can read the title bar's XML attributes without importing R.
 */
package face.sdk.ids;

import com.szairport.oneid.R;

/**
 * The title bar's styleable and its attribute indices, taken from the generated R.
 */
public final class StyleableIds {
    /**
     * This array is what obtainStyledAttributes takes; the int fields below are positions in the
     * returned TypedArray, not resource ids.
     */
    public static final int[] WbcfTitleBarAttr = R.styleable.WbcfTitleBarAttr;
    /**
     * Each index only makes sense against WbcfTitleBarAttr, because the order of that array fixes
     * its value.
     */
    public static final int WbcfTitleBarAttr_wbcf_bar_title = R.styleable.WbcfTitleBarAttr_wbcf_bar_title;
    public static final int WbcfTitleBarAttr_wbcf_left_image = R.styleable.WbcfTitleBarAttr_wbcf_left_image;
    public static final int WbcfTitleBarAttr_wbcf_left_image_visible = R.styleable.WbcfTitleBarAttr_wbcf_left_image_visible;
    public static final int WbcfTitleBarAttr_wbcf_left_text = R.styleable.WbcfTitleBarAttr_wbcf_left_text;
    public static final int WbcfTitleBarAttr_wbcf_right_image_visible = R.styleable.WbcfTitleBarAttr_wbcf_right_image_visible;
    public static final int WbcfTitleBarAttr_wbcf_right_text = R.styleable.WbcfTitleBarAttr_wbcf_right_text;
}
