/*
 * Public static final int fields, each copying the R.drawable value of the same name, read when
 * the class initialises. There are no methods or state, and every name keeps its resource spelling
 * exactly.
 */
package face.sdk.ids;

import com.szairport.oneid.R;

/**
 * Drawable ids, taken from the generated R.
 */
public final class DrawableIds {
    public static final int wbcf_arc_progress_bg = R.drawable.wbcf_arc_progress_bg;
    public static final int wbcf_button_bg = R.drawable.wbcf_button_bg;
    public static final int wbcf_button_bg_cancle = R.drawable.wbcf_button_bg_cancle;
    public static final int wbcf_button_bg_cancle_white = R.drawable.wbcf_button_bg_cancle_white;
    public static final int wbcf_round_corner_bg = R.drawable.wbcf_round_corner_bg;
    public static final int wbcf_round_corner_bg_cancel = R.drawable.wbcf_round_corner_bg_cancel;
    public static final int wbcf_round_corner_bg_cancel_white = R.drawable.wbcf_round_corner_bg_cancel_white;
    public static final int wbcf_round_corner_bg_press = R.drawable.wbcf_round_corner_bg_press;
}
