/*
 * Mirrors the color ids of face.sdk.ids.ColorIds in mutable static int fields with the same names.
 * The static initializer copies each value once, when ColorRefs is first initialized. After that
 * the two classes do not track each other, so a later assignment to a field here changes only what
 * readers of ColorRefs see.
 */
package face.sdk.refs;

import face.sdk.ids.ColorIds;

public final class ColorRefs {
    /**
     * These fields are not final, so none of them is a constant variable: every reader loads the
     * current value from this class, and any code in the program may reassign one.
     */
    public static int wbcf_black_text;
    public static int wbcf_button_color_press;
    public static int wbcf_custom_auth_back_tint;
    public static int wbcf_custom_auth_title_bar;
    public static int wbcf_custom_verify_bg;
    public static int wbcf_gray_gap;
    public static int wbcf_grey_text;
    public static int wbcf_guide_text;
    public static int wbcf_light_tint_color;
    public static int wbcf_light_tips_white;
    public static int wbcf_red;
    public static int wbcf_result_text;
    public static int wbcf_sdk_base_blue;
    public static int wbcf_sdk_guide_bg;
    public static int wbcf_sdk_verify_bg;
    public static int wbcf_title_bar_bg;
    public static int wbcf_translucent_background;
    public static int wbcf_upload_bg;
    public static int wbcf_white;

    static {
        // Each line copies the like-named ColorIds field; a field declared above without a line
        // here stays 0.
        wbcf_black_text = ColorIds.wbcf_black_text;
        wbcf_button_color_press = ColorIds.wbcf_button_color_press;
        wbcf_custom_auth_back_tint = ColorIds.wbcf_custom_auth_back_tint;
        wbcf_custom_auth_title_bar = ColorIds.wbcf_custom_auth_title_bar;
        wbcf_custom_verify_bg = ColorIds.wbcf_custom_verify_bg;
        wbcf_gray_gap = ColorIds.wbcf_gray_gap;
        wbcf_grey_text = ColorIds.wbcf_grey_text;
        wbcf_guide_text = ColorIds.wbcf_guide_text;
        wbcf_light_tint_color = ColorIds.wbcf_light_tint_color;
        wbcf_light_tips_white = ColorIds.wbcf_light_tips_white;
        wbcf_red = ColorIds.wbcf_red;
        wbcf_result_text = ColorIds.wbcf_result_text;
        wbcf_sdk_base_blue = ColorIds.wbcf_sdk_base_blue;
        wbcf_sdk_guide_bg = ColorIds.wbcf_sdk_guide_bg;
        wbcf_sdk_verify_bg = ColorIds.wbcf_sdk_verify_bg;
        wbcf_title_bar_bg = ColorIds.wbcf_title_bar_bg;
        wbcf_translucent_background = ColorIds.wbcf_translucent_background;
        wbcf_upload_bg = ColorIds.wbcf_upload_bg;
        wbcf_white = ColorIds.wbcf_white;
    }
}
