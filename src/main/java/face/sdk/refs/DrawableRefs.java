/*
 * Copies the drawable ids of face.sdk.ids.DrawableIds into non-final static int fields with the
 * same names. The copy happens once, when DrawableRefs is initialized, and callers read these
 * copies from this class at run time.
 */
package face.sdk.refs;

import face.sdk.ids.DrawableIds;

public final class DrawableRefs {
    public static int wbcf_arc_progress_bg;
    public static int wbcf_button_bg;
    public static int wbcf_button_bg_cancle;
    public static int wbcf_button_bg_cancle_white;
    public static int wbcf_round_corner_bg;
    public static int wbcf_round_corner_bg_cancel;
    public static int wbcf_round_corner_bg_cancel_white;
    public static int wbcf_round_corner_bg_press;

    static {
        // A field declared above but left out of this block keeps the default value 0.
        wbcf_arc_progress_bg = DrawableIds.wbcf_arc_progress_bg;
        wbcf_button_bg = DrawableIds.wbcf_button_bg;
        wbcf_button_bg_cancle = DrawableIds.wbcf_button_bg_cancle;
        wbcf_button_bg_cancle_white = DrawableIds.wbcf_button_bg_cancle_white;
        wbcf_round_corner_bg = DrawableIds.wbcf_round_corner_bg;
        wbcf_round_corner_bg_cancel = DrawableIds.wbcf_round_corner_bg_cancel;
        wbcf_round_corner_bg_cancel_white = DrawableIds.wbcf_round_corner_bg_cancel_white;
        wbcf_round_corner_bg_press = DrawableIds.wbcf_round_corner_bg_press;
    }
}
