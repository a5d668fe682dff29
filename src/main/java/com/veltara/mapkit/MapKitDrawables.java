/*
 * Holds named int constants and nothing else: no methods, no instance state and no run-time logic,
 * so there is no call order to keep. Every field is public static final with a literal value,
 * which makes each one a compile-time constant. Java copies such values into each class that reads
 * them, so a changed value here only reaches those classes after they are recompiled. Callers read
 * the fields through the class name, the same way the activity below reads ViewIds, LayoutIds and
 * MapKitStrings.
 */
package com.veltara.mapkit;

/**
 * Declared final so it cannot be subclassed. Since every member is static, no instance of it is
 * ever needed to read a value.
 */
public final class MapKitDrawables {
    /**
     * From this field to the last, values rise strictly in declaration order and no two fields
     * share a value. Code that compares an int against these constants can therefore tell every
     * name apart. A new field must take a value not used by any other field, or it cannot be told
     * apart from the field it repeats.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;

    public static final int abc_action_bar_item_background_material = 2131165191;

    public static final int abc_btn_borderless_material = 2131165192;

    public static final int abc_btn_check_material = 2131165193;

    /**
     * This pair shares a prefix and has consecutive values, but each value is a separate literal.
     * Code must name each constant rather than add an offset to its partner, because nothing here
     * makes one value follow from the other.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;

    public static final int abc_btn_colored_material = 2131165197;

    public static final int abc_btn_default_mtrl_shape = 2131165198;

    public static final int abc_btn_radio_material = 2131165199;

    /**
     * As before the _000 pair above, one value is skipped just before this field, so the list is
     * not a dense range even within one name group.
     */
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;

    public static final int abc_cab_background_internal_bg = 2131165205;

    public static final int abc_cab_background_top_material = 2131165206;

    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;

    public static final int abc_control_background_material = 2131165208;

    public static final int abc_dialog_material_background = 2131165209;

    public static final int abc_edit_text_material = 2131165210;

    public static final int abc_ic_ab_back_material = 2131165211;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;

    public static final int abc_ic_clear_material = 2131165213;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;

    public static final int abc_ic_go_search_api_material = 2131165215;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;

    public static final int abc_ic_menu_overflow_material = 2131165218;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;

    public static final int abc_ic_search_api_material = 2131165222;

    public static final int abc_ic_star_black_16dp = 2131165223;

    public static final int abc_ic_star_black_36dp = 2131165224;

    public static final int abc_ic_star_black_48dp = 2131165225;

    public static final int abc_ic_star_half_black_16dp = 2131165226;

    public static final int abc_ic_star_half_black_36dp = 2131165227;

    public static final int abc_ic_star_half_black_48dp = 2131165228;

    public static final int abc_ic_voice_search_api_material = 2131165229;

    public static final int abc_item_background_holo_dark = 2131165230;

    public static final int abc_item_background_holo_light = 2131165231;

    public static final int abc_list_divider_material = 2131165232;

    public static final int abc_list_divider_mtrl_alpha = 2131165233;

    public static final int abc_list_focused_holo = 2131165234;

    public static final int abc_list_longpressed_holo = 2131165235;

    public static final int abc_list_pressed_holo_dark = 2131165236;

    public static final int abc_list_pressed_holo_light = 2131165237;

    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;

    public static final int abc_list_selector_background_transition_holo_light = 2131165239;

    public static final int abc_list_selector_disabled_holo_dark = 2131165240;

    public static final int abc_list_selector_disabled_holo_light = 2131165241;

    public static final int abc_list_selector_holo_dark = 2131165242;

    public static final int abc_list_selector_holo_light = 2131165243;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;

    public static final int abc_popup_background_mtrl_mult = 2131165245;

    public static final int abc_ratingbar_indicator_material = 2131165246;

    public static final int abc_ratingbar_material = 2131165247;

    public static final int abc_ratingbar_small_material = 2131165248;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;

    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;

    public static final int abc_seekbar_thumb_material = 2131165254;

    public static final int abc_seekbar_tick_mark_material = 2131165255;

    public static final int abc_seekbar_track_material = 2131165256;

    public static final int abc_spinner_mtrl_am_alpha = 2131165257;

    public static final int abc_spinner_textfield_background_material = 2131165258;

    public static final int abc_switch_thumb_material = 2131165259;

    public static final int abc_switch_track_mtrl_alpha = 2131165260;

    public static final int abc_tab_indicator_material = 2131165261;

    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;

    public static final int abc_text_cursor_material = 2131165263;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;

    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;

    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;

    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;

    public static final int abc_textfield_default_mtrl_alpha = 2131165271;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;

    public static final int abc_textfield_search_material = 2131165274;

    public static final int abc_vector_test = 2131165275;

    public static final int avd_hide_password = 2131165276;

    public static final int avd_show_password = 2131165277;

    /**
     * The values jump upward here instead of rising by one. Code must not loop from the first
     * value to the last expecting each step to match a field, and must not use a value's distance
     * from the first field as an array index.
     */
    public static final int design_bottom_navigation_item_background = 2131165305;

    public static final int design_fab_background = 2131165306;

    public static final int design_ic_visibility = 2131165307;

    public static final int design_ic_visibility_off = 2131165308;

    public static final int design_password_eye = 2131165309;

    public static final int design_snackbar_background = 2131165310;

    public static final int ic_mtrl_chip_checked_black = 2131165327;

    public static final int ic_mtrl_chip_checked_circle = 2131165328;

    public static final int ic_mtrl_chip_close_circle = 2131165329;

    public static final int icon_loading = 2131165332;

    public static final int icon_loading_logo = 2131165333;

    /**
     * The fields from here through mapkit_shape_tag_white share the mapkit_ prefix and form one
     * unbroken run of consecutive values. That is the longest such run in the class.
     */
    public static final int mapkit_anim_loading = 2131165336;

    public static final int mapkit_back_arrow = 2131165337;

    public static final int mapkit_bg_editor_gray = 2131165338;

    /**
     * These gradient constants, like every field, are plain ints. Picking one from a text label
     * needs a mapping kept outside this class, because nothing here links a name to its value at
     * run time except reflection.
     */
    public static final int mapkit_bg_gradient_gouwu = 2131165339;

    public static final int mapkit_bg_gradient_meishi = 2131165340;

    public static final int mapkit_bg_gradient_xican = 2131165341;

    public static final int mapkit_bg_gradient_yiliao = 2131165342;

    public static final int mapkit_bg_gradient_yinhang = 2131165343;

    public static final int mapkit_bg_gradient_yule = 2131165344;

    public static final int mapkit_bg_gradient_zhuangxiu = 2131165345;

    public static final int mapkit_bg_gray_corner = 2131165346;

    public static final int mapkit_bg_white_corner = 2131165347;

    public static final int mapkit_bg_white_top_corner = 2131165348;

    public static final int mapkit_divider = 2131165349;

    public static final int mapkit_ic_allow_down = 2131165350;

    public static final int mapkit_ic_ar = 2131165351;

    public static final int mapkit_ic_arrow_down = 2131165352;

    public static final int mapkit_ic_arrow_up = 2131165353;

    public static final int mapkit_ic_back = 2131165354;

    public static final int mapkit_ic_bad = 2131165355;

    public static final int mapkit_ic_best = 2131165356;

    public static final int mapkit_ic_book_more = 2131165357;

    public static final int mapkit_ic_busy = 2131165358;

    public static final int mapkit_ic_close_white = 2131165359;

    public static final int mapkit_ic_compass = 2131165360;

    public static final int mapkit_ic_cq_loc = 2131165361;

    /**
     * The mapkit_ic_cq_rb_ constants and the mapkit_ic_rb_ constants further down are separate
     * fields with separate values, even where their suffixes match. Code that switches from one
     * set to the other must rename every reference.
     */
    public static final int mapkit_ic_cq_rb_elevator_down = 2131165362;

    public static final int mapkit_ic_cq_rb_elevator_up = 2131165363;

    public static final int mapkit_ic_cq_rb_escalator_down = 2131165364;

    public static final int mapkit_ic_cq_rb_escalator_up = 2131165365;

    public static final int mapkit_ic_cq_rb_go_alone = 2131165366;

    public static final int mapkit_ic_cq_rb_trun_left = 2131165367;

    public static final int mapkit_ic_cq_rb_trun_right = 2131165368;

    public static final int mapkit_ic_cq_sear_loc = 2131165369;

    public static final int mapkit_ic_end = 2131165370;

    public static final int mapkit_ic_follow = 2131165371;

    public static final int mapkit_ic_free = 2131165372;

    public static final int mapkit_ic_go = 2131165373;

    public static final int mapkit_ic_good = 2131165374;

    public static final int mapkit_ic_like = 2131165375;

    /**
     * Each _en field sits right after its base name with the next value, as with like and like_en
     * and with title and title_en. Choosing between the two is left to the caller.
     */
    public static final int mapkit_ic_like_en = 2131165376;

    public static final int mapkit_ic_loading = 2131165377;

    public static final int mapkit_ic_loc = 2131165378;

    public static final int mapkit_ic_map = 2131165379;

    public static final int mapkit_ic_middle = 2131165380;

    public static final int mapkit_ic_myloc = 2131165381;

    public static final int mapkit_ic_nav_go = 2131165382;

    public static final int mapkit_ic_nav_on = 2131165383;

    public static final int mapkit_ic_people = 2131165384;

    public static final int mapkit_ic_phone = 2131165385;

    public static final int mapkit_ic_pl_image = 2131165386;

    public static final int mapkit_ic_rb_diantishang = 2131165387;

    public static final int mapkit_ic_rb_diantixia = 2131165388;

    public static final int mapkit_ic_rb_elevator_down = 2131165389;

    public static final int mapkit_ic_rb_elevator_up = 2131165390;

    public static final int mapkit_ic_rb_endpoint = 2131165391;

    public static final int mapkit_ic_rb_escalator_down = 2131165392;

    public static final int mapkit_ic_rb_escalator_up = 2131165393;

    public static final int mapkit_ic_rb_futishang = 2131165394;

    public static final int mapkit_ic_rb_futixia = 2131165395;

    public static final int mapkit_ic_rb_go_alone = 2131165396;

    public static final int mapkit_ic_rb_trun_left = 2131165397;

    public static final int mapkit_ic_rb_trun_right = 2131165398;

    public static final int mapkit_ic_rb_youzhuan = 2131165399;

    public static final int mapkit_ic_rb_zhixing = 2131165400;

    public static final int mapkit_ic_rb_zuozhuan = 2131165401;

    public static final int mapkit_ic_score = 2131165402;

    public static final int mapkit_ic_sear_loc = 2131165403;

    public static final int mapkit_ic_search = 2131165404;

    public static final int mapkit_ic_start = 2131165405;

    public static final int mapkit_ic_start_from = 2131165406;

    public static final int mapkit_ic_switch = 2131165407;

    public static final int mapkit_ic_temp = 2131165408;

    public static final int mapkit_ic_time = 2131165409;

    public static final int mapkit_ic_tips_error = 2131165410;

    public static final int mapkit_ic_tips_question = 2131165411;

    public static final int mapkit_ic_tips_success = 2131165412;

    public static final int mapkit_ic_tips_warning = 2131165413;

    public static final int mapkit_ic_title = 2131165414;

    public static final int mapkit_ic_title_en = 2131165415;

    public static final int mapkit_ic_toilet = 2131165416;

    public static final int mapkit_ic_toilet_female = 2131165417;

    public static final int mapkit_ic_toilet_male = 2131165418;

    public static final int mapkit_ic_toilet_special = 2131165419;

    public static final int mapkit_ic_water = 2131165420;

    public static final int mapkit_icon_clear = 2131165421;

    public static final int mapkit_red_green_point = 2131165422;

    /**
     * The selector fields and the _normal and _select shape fields below them are unrelated ints
     * as far as this class goes. Any link between them is defined outside this file.
     */
    public static final int mapkit_selector_floor_item_bg = 2131165423;

    public static final int mapkit_selector_floor_item_text = 2131165424;

    public static final int mapkit_selector_normal_button = 2131165425;

    public static final int mapkit_selector_normal_list = 2131165426;

    public static final int mapkit_selector_rect_navi_btn = 2131165427;

    public static final int mapkit_selector_rect_score_btn = 2131165428;

    public static final int mapkit_selector_simulation_navigation = 2131165429;

    public static final int mapkit_shape_black_round = 2131165430;

    public static final int mapkit_shape_floor_round = 2131165431;

    public static final int mapkit_shape_floor_selected = 2131165432;

    public static final int mapkit_shape_floor_unselected = 2131165433;

    public static final int mapkit_shape_go_here = 2131165434;

    public static final int mapkit_shape_main_search = 2131165435;

    public static final int mapkit_shape_nav_round = 2131165436;

    public static final int mapkit_shape_rect_ar_btn = 2131165437;

    public static final int mapkit_shape_rect_detail = 2131165438;

    public static final int mapkit_shape_rect_history = 2131165439;

    public static final int mapkit_shape_rect_loadinge = 2131165440;

    public static final int mapkit_shape_rect_nav = 2131165441;

    /**
     * The _normal and _select pairs have consecutive values, in that order, for both the navi and
     * score buttons.
     */
    public static final int mapkit_shape_rect_navi_btn_normal = 2131165442;

    public static final int mapkit_shape_rect_navi_btn_select = 2131165443;

    public static final int mapkit_shape_rect_round_translate = 2131165444;

    public static final int mapkit_shape_rect_score_btn_normal = 2131165445;

    public static final int mapkit_shape_rect_score_btn_select = 2131165446;

    public static final int mapkit_shape_rect_solid_detail = 2131165447;

    public static final int mapkit_shape_round_normal = 2131165448;

    public static final int mapkit_shape_round_selected = 2131165449;

    public static final int mapkit_shape_round_white = 2131165450;

    public static final int mapkit_shape_search = 2131165451;

    public static final int mapkit_shape_tag_white = 2131165452;

    /**
     * Another jump in values starts here, just past the end of the mapkit_ run.
     */
    public static final int mtrl_tabs_default_indicator = 2131165461;

    public static final int navigation_empty_icon = 2131165462;

    public static final int notification_action_background = 2131165463;

    public static final int notification_bg = 2131165464;

    public static final int notification_bg_low = 2131165465;

    public static final int notification_bg_low_normal = 2131165466;

    public static final int notification_bg_low_pressed = 2131165467;

    public static final int notification_bg_normal = 2131165468;

    public static final int notification_bg_normal_pressed = 2131165469;

    public static final int notification_icon_background = 2131165470;

    public static final int notification_template_icon_bg = 2131165471;

    public static final int notification_template_icon_low_bg = 2131165472;

    public static final int notification_tile_bg = 2131165473;

    public static final int notify_panel_notification_icon_bg = 2131165474;

    public static final int rating_bar_empty = 2131165475;

    public static final int rating_bar_full = 2131165476;

    /**
     * The last two fields follow the largest jump in the class and hold its two highest values. A
     * field added after them must keep the ascending order if anything depends on it.
     */
    public static final int tooltip_frame_dark = 2131165535;

    public static final int tooltip_frame_light = 2131165536;
}
