/*
 * Mirrors the app_name and wbcf string ids of face.sdk.ids.StringIds in non-final static int
 * fields with the same names; the abc and status_bar ids there have no field here. The static
 * initializer copies each value once. The StringIds fields it reads are blank finals rather than
 * constants, so each read goes to StringIds at run time. The first read makes StringIds run its
 * own static block, so the copies get the assigned numbers, not 0.
 */
package face.sdk.refs;

import face.sdk.ids.StringIds;

public final class StringRefs {
    /**
     * These fields are mutable: any code may assign a new id to one, and every later reader of
     * StringRefs sees it, while StringIds keeps its final value. For example, StringRefs.app_name
     * starts as 2131755036, the value StringIds assigns.
     */
    public static int app_name;
    public static int wbcf_cancle;
    public static int wbcf_complete_verify;
    public static int wbcf_error_msg;
    public static int wbcf_face_check_ok;
    public static int wbcf_go_set;
    public static int wbcf_high_light;
    public static int wbcf_in_verify;
    public static int wbcf_light_faraway;
    public static int wbcf_light_get_pic_failed;
    public static int wbcf_light_keep_face_in;
    public static int wbcf_light_near;
    public static int wbcf_light_no_face;
    public static int wbcf_low_light;
    public static int wbcf_low_light_tips;
    public static int wbcf_network_error;
    public static int wbcf_network_fail;
    public static int wbcf_network_not_surport;
    public static int wbcf_no_close_eyes;
    public static int wbcf_no_eyes;
    public static int wbcf_no_head_askew;
    public static int wbcf_no_head_down;
    public static int wbcf_no_head_side;
    public static int wbcf_no_head_up;
    public static int wbcf_no_mouth;
    public static int wbcf_no_nose;
    public static int wbcf_no_try;
    public static int wbcf_open_camera_permission;
    public static int wbcf_out_box;
    public static int wbcf_quit_verify;
    public static int wbcf_reconncet_camera_failed;
    public static int wbcf_request_fail;
    public static int wbcf_sure;
    public static int wbcf_tips;
    public static int wbcf_tips_open_permission;
    public static int wbcf_try_again;
    public static int wbcf_verify;
    public static int wbcf_verify_failed;
    public static int wbcf_verify_success;
    public static int wbcf_video_record_failed;

    static {
        // The order of these copies does not matter, because StringIds has filled all its fields
        // by the time the first read returns.
        app_name = StringIds.app_name;
        // Each of the 40 fields above has exactly one copy line here. A field declared without one
        // would stay 0 even though StringIds has a value for it.
        wbcf_cancle = StringIds.wbcf_cancle;
        wbcf_complete_verify = StringIds.wbcf_complete_verify;
        wbcf_error_msg = StringIds.wbcf_error_msg;
        wbcf_face_check_ok = StringIds.wbcf_face_check_ok;
        wbcf_go_set = StringIds.wbcf_go_set;
        wbcf_high_light = StringIds.wbcf_high_light;
        wbcf_in_verify = StringIds.wbcf_in_verify;
        wbcf_light_faraway = StringIds.wbcf_light_faraway;
        wbcf_light_get_pic_failed = StringIds.wbcf_light_get_pic_failed;
        wbcf_light_keep_face_in = StringIds.wbcf_light_keep_face_in;
        wbcf_light_near = StringIds.wbcf_light_near;
        wbcf_light_no_face = StringIds.wbcf_light_no_face;
        wbcf_low_light = StringIds.wbcf_low_light;
        wbcf_low_light_tips = StringIds.wbcf_low_light_tips;
        wbcf_network_error = StringIds.wbcf_network_error;
        wbcf_network_fail = StringIds.wbcf_network_fail;
        wbcf_network_not_surport = StringIds.wbcf_network_not_surport;
        wbcf_no_close_eyes = StringIds.wbcf_no_close_eyes;
        wbcf_no_eyes = StringIds.wbcf_no_eyes;
        wbcf_no_head_askew = StringIds.wbcf_no_head_askew;
        wbcf_no_head_down = StringIds.wbcf_no_head_down;
        wbcf_no_head_side = StringIds.wbcf_no_head_side;
        wbcf_no_head_up = StringIds.wbcf_no_head_up;
        wbcf_no_mouth = StringIds.wbcf_no_mouth;
        wbcf_no_nose = StringIds.wbcf_no_nose;
        wbcf_no_try = StringIds.wbcf_no_try;
        wbcf_open_camera_permission = StringIds.wbcf_open_camera_permission;
        wbcf_out_box = StringIds.wbcf_out_box;
        wbcf_quit_verify = StringIds.wbcf_quit_verify;
        wbcf_reconncet_camera_failed = StringIds.wbcf_reconncet_camera_failed;
        wbcf_request_fail = StringIds.wbcf_request_fail;
        wbcf_sure = StringIds.wbcf_sure;
        wbcf_tips = StringIds.wbcf_tips;
        wbcf_tips_open_permission = StringIds.wbcf_tips_open_permission;
        wbcf_try_again = StringIds.wbcf_try_again;
        wbcf_verify = StringIds.wbcf_verify;
        wbcf_verify_failed = StringIds.wbcf_verify_failed;
        wbcf_verify_success = StringIds.wbcf_verify_success;
        wbcf_video_record_failed = StringIds.wbcf_video_record_failed;
    }
}
