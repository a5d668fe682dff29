/*
 * Holds integer ids as static final fields of one class. Fields given a value on their own
 * declaration line are constant variables, so javac copies their values into any class that reads
 * them. The rest are blank finals filled by the static initializer, so readers load them from this
 * class at run time, and the first such read runs that initializer. The app_name and wbcf fields
 * are the ones copied into face.sdk.refs.StringRefs.
 */
package face.sdk.ids;

public final class StringIds {
    /**
     * Each abc field here is initialized where it is declared, which makes it a constant variable.
     * Changing one of its values means recompiling every class that reads it, because each caller
     * holds its own copy.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description = 2131755009;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_search_hint = 2131755026;
    public static final int abc_searchview_description_clear = 2131755027;
    public static final int abc_searchview_description_query = 2131755028;
    public static final int abc_searchview_description_search = 2131755029;
    public static final int abc_searchview_description_submit = 2131755030;
    public static final int abc_searchview_description_voice = 2131755031;
    public static final int abc_shareactionprovider_share_with = 2131755032;
    public static final int abc_shareactionprovider_share_with_application = 2131755033;
    public static final int abc_toolbar_collapse_description = 2131755034;
    /**
     * Blank final: Java requires the static initializer below to assign it exactly once, so adding
     * a field to this group without a matching assignment fails to compile.
     */
    public static final int app_name;
    /**
     * A constant variable declared among blank finals; unlike its neighbours it is not assigned in
     * the static block.
     */
    public static final int status_bar_notification_info_overflow = 2131755212;
    /**
     * Each wbcf field from here on is a blank final whose value appears only in the static block.
     */
    public static final int wbcf_cancle;
    public static final int wbcf_complete_verify;
    public static final int wbcf_error_msg;
    public static final int wbcf_face_check_ok;
    public static final int wbcf_go_set;
    public static final int wbcf_high_light;
    public static final int wbcf_in_verify;
    public static final int wbcf_light_faraway;
    public static final int wbcf_light_get_pic_failed;
    public static final int wbcf_light_keep_face_in;
    public static final int wbcf_light_near;
    public static final int wbcf_light_no_face;
    public static final int wbcf_low_light;
    public static final int wbcf_low_light_tips;
    public static final int wbcf_network_error;
    public static final int wbcf_network_fail;
    public static final int wbcf_network_not_surport;
    public static final int wbcf_no_close_eyes;
    public static final int wbcf_no_eyes;
    public static final int wbcf_no_head_askew;
    public static final int wbcf_no_head_down;
    public static final int wbcf_no_head_side;
    public static final int wbcf_no_head_up;
    public static final int wbcf_no_mouth;
    public static final int wbcf_no_nose;
    public static final int wbcf_no_try;
    public static final int wbcf_open_camera_permission;
    public static final int wbcf_out_box;
    public static final int wbcf_quit_verify;
    public static final int wbcf_reconncet_camera_failed;
    public static final int wbcf_request_fail;
    public static final int wbcf_sure;
    public static final int wbcf_tips;
    public static final int wbcf_tips_open_permission;
    public static final int wbcf_try_again;
    public static final int wbcf_verify;
    public static final int wbcf_verify_failed;
    public static final int wbcf_verify_success;
    public static final int wbcf_video_record_failed;

    // Assigned here so these ids are not inlined as compile-time constants
    static {
        // Runs once, when the class is first initialized; code that reached these fields through a
        // circular class initialization before this point would read the default 0.
        app_name = 2131755036;
        // The wbcf values run consecutively in declaration order, one apart. For example,
        // wbcf_cancle is 2131755215, and the 39th, wbcf_video_record_failed, is 2131755215 + 38 =
        // 2131755253.
        wbcf_cancle = 2131755215;
        wbcf_complete_verify = 2131755216;
        wbcf_error_msg = 2131755217;
        wbcf_face_check_ok = 2131755218;
        wbcf_go_set = 2131755219;
        wbcf_high_light = 2131755220;
        wbcf_in_verify = 2131755221;
        wbcf_light_faraway = 2131755222;
        wbcf_light_get_pic_failed = 2131755223;
        wbcf_light_keep_face_in = 2131755224;
        wbcf_light_near = 2131755225;
        wbcf_light_no_face = 2131755226;
        wbcf_low_light = 2131755227;
        wbcf_low_light_tips = 2131755228;
        wbcf_network_error = 2131755229;
        wbcf_network_fail = 2131755230;
        wbcf_network_not_surport = 2131755231;
        wbcf_no_close_eyes = 2131755232;
        wbcf_no_eyes = 2131755233;
        wbcf_no_head_askew = 2131755234;
        wbcf_no_head_down = 2131755235;
        wbcf_no_head_side = 2131755236;
        wbcf_no_head_up = 2131755237;
        wbcf_no_mouth = 2131755238;
        wbcf_no_nose = 2131755239;
        wbcf_no_try = 2131755240;
        wbcf_open_camera_permission = 2131755241;
        wbcf_out_box = 2131755242;
        wbcf_quit_verify = 2131755243;
        wbcf_reconncet_camera_failed = 2131755244;
        wbcf_request_fail = 2131755245;
        wbcf_sure = 2131755246;
        wbcf_tips = 2131755247;
        wbcf_tips_open_permission = 2131755248;
        wbcf_try_again = 2131755249;
        wbcf_verify = 2131755250;
        wbcf_verify_failed = 2131755251;
        wbcf_verify_success = 2131755252;
        wbcf_video_record_failed = 2131755253;
    }
}
