/*
 * Copies the seven layout ids of face.sdk.ids.LayoutIds into like-named non-final static fields
 * when LayoutRefs is first initialized.
 */
package face.sdk.refs;

import face.sdk.ids.LayoutIds;

public final class LayoutRefs {
    public static int wbcf_base_fragment_layout;
    public static int wbcf_dialog_layout;
    public static int wbcf_face_protocol_layout;
    public static int wbcf_face_verify_layout;
    public static int wbcf_fragment_face_live;
    public static int wbcf_title_bar_layout;
    public static int wbcf_verify_result_layout;

    static {
        // Each value is copied once. A later reassignment of a field here is seen by every reader
        // of LayoutRefs but does not change LayoutIds.
        wbcf_base_fragment_layout = LayoutIds.wbcf_base_fragment_layout;
        wbcf_dialog_layout = LayoutIds.wbcf_dialog_layout;
        wbcf_face_protocol_layout = LayoutIds.wbcf_face_protocol_layout;
        wbcf_face_verify_layout = LayoutIds.wbcf_face_verify_layout;
        wbcf_fragment_face_live = LayoutIds.wbcf_fragment_face_live;
        wbcf_title_bar_layout = LayoutIds.wbcf_title_bar_layout;
        wbcf_verify_result_layout = LayoutIds.wbcf_verify_result_layout;
    }
}
