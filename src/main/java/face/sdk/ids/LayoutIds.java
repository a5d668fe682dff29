/*
 * Public static final int fields, each copying the R.layout value of the same name for the
 * face-verification screens. The values are read once when the class initialises, and the class
 * has no methods or state.
 */
package face.sdk.ids;

import com.szairport.oneid.R;

/**
 * Layout ids, taken from the generated R.
 */
public final class LayoutIds {
    public static final int wbcf_base_fragment_layout = R.layout.wbcf_base_fragment_layout;
    public static final int wbcf_dialog_layout = R.layout.wbcf_dialog_layout;
    public static final int wbcf_face_protocol_layout = R.layout.wbcf_face_protocol_layout;
    public static final int wbcf_face_verify_layout = R.layout.wbcf_face_verify_layout;
    public static final int wbcf_fragment_face_live = R.layout.wbcf_fragment_face_live;
    public static final int wbcf_title_bar_layout = R.layout.wbcf_title_bar_layout;
    public static final int wbcf_verify_result_layout = R.layout.wbcf_verify_result_layout;
}
