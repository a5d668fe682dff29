/*
 * Holds named int constants, grouped by name prefix, that other classes read in place of literal
 * numbers; the adapters pass mapkit_item_floor_list and mapkit_item_like to
 * LayoutInflater.inflate, which treats the int as a layout resource id. The class has only static
 * final fields and no methods, so it carries no state. Each field is a compile-time constant, so
 * javac copies its value into every class that reads it, and a changed number takes effect only
 * after those callers are recompiled. Each value must match the id the Android resource build
 * assigns to that layout, or inflate loads another layout or throws.
 */
package com.veltara.mapkit;

/**
 * No two constants here share a value, so code that compares an id against these fields, for
 * example in a switch, finds at most one match.
 */
public final class LayoutIds {

    /**
     * Values in the mapkit block do not follow declaration order: mapkit_a_home_lay is 2131427386
     * while mapkit_a_home_en_lay, declared after it, is 2131427385. Never derive one constant from
     * another by arithmetic; look each up by name.
     */
    public static final int mapkit_a_home_lay = 2131427386;
    public static final int mapkit_a_home_en_lay = 2131427385;
    public static final int mapkit_a_search_lay = 2131427390;
    public static final int mapkit_a_search_en_lay = 2131427389;
    public static final int mapkit_a_shop_lay = 2131427391;
    public static final int mapkit_frag_common_lay = 2131427394;
    public static final int mapkit_a_pick_poi_lay = 2131427388;
    public static final int mapkit_a_pick_poi_en_lay = 2131427387;
    public static final int mapkit_item_search_view_lay = 2131427401;
    public static final int mapkit_item_poi_search = 2131427399;
    public static final int mapkit_v_title_bar_lay = 2131427409;
    public static final int mapkit_dia_score_lay = 2131427393;
    public static final int mapkit_dia_like_lay = 2131427392;
    public static final int mapkit_v_icon_lay = 2131427406;
    public static final int mapkit_v_tips_lay = 2131427408;
    public static final int mapkit_v_pop_lay = 2131427407;
    public static final int mapkit_v_edit_clear_lay = 2131427404;
    public static final int mapkit_item_floor_list = 2131427397;
    public static final int mapkit_item_ye_poi = 2131427403;
    public static final int mapkit_item_ye_floor = 2131427402;
    public static final int mapkit_v_wheel_bottom_lay = 2131427410;
    public static final int mapkit_v_elevator_lay = 2131427405;
    public static final int mapkit_item_cq_poi_select = 2131427395;
    /**
     * fragment_tag stands apart numerically: the other 26 mapkit constants fill 2131427385 through
     * 2131427410 with no gap, while this one is 2131427379.
     */
    public static final int fragment_tag = 2131427379;
    public static final int mapkit_item_like = 2131427398;
    public static final int mapkit_item_detail = 2131427396;
    public static final int mapkit_item_routebook = 2131427400;

    /**
     * The 28 abc_ constants run one apart, from 2131427329 to 2131427356, in the order declared.
     */
    public static final int abc_action_bar_title_item = 2131427329;
    public static final int abc_action_bar_up_container = 2131427330;
    public static final int abc_action_menu_item_layout = 2131427331;
    public static final int abc_action_menu_layout = 2131427332;
    public static final int abc_action_mode_bar = 2131427333;
    public static final int abc_action_mode_close_item_material = 2131427334;
    public static final int abc_activity_chooser_view = 2131427335;
    public static final int abc_activity_chooser_view_list_item = 2131427336;
    public static final int abc_alert_dialog_button_bar_material = 2131427337;
    public static final int abc_alert_dialog_material = 2131427338;
    public static final int abc_alert_dialog_title_material = 2131427339;
    public static final int abc_cascading_menu_item_layout = 2131427340;
    public static final int abc_dialog_title_material = 2131427341;
    public static final int abc_expanded_menu_layout = 2131427342;
    public static final int abc_list_menu_item_checkbox = 2131427343;
    public static final int abc_list_menu_item_icon = 2131427344;
    public static final int abc_list_menu_item_layout = 2131427345;
    public static final int abc_list_menu_item_radio = 2131427346;
    public static final int abc_popup_menu_header_item_layout = 2131427347;
    public static final int abc_popup_menu_item_layout = 2131427348;
    public static final int abc_screen_content_include = 2131427349;
    public static final int abc_screen_simple = 2131427350;
    public static final int abc_screen_simple_overlay_action_mode = 2131427351;
    public static final int abc_screen_toolbar = 2131427352;
    public static final int abc_search_dropdown_item_icons_2line = 2131427353;
    public static final int abc_search_view = 2131427354;
    public static final int abc_select_dialog_material = 2131427355;
    public static final int abc_tooltip = 2131427356;

    /**
     * The design_ values run one apart from 2131427362 to 2131427374; the two mtrl_ values after
     * them jump to 2131427427 and 2131427428.
     */
    public static final int design_bottom_navigation_item = 2131427362;
    public static final int design_bottom_sheet_dialog = 2131427363;
    public static final int design_layout_snackbar = 2131427364;
    public static final int design_layout_snackbar_include = 2131427365;
    public static final int design_layout_tab_icon = 2131427366;
    public static final int design_layout_tab_text = 2131427367;
    public static final int design_menu_item_action_area = 2131427368;
    public static final int design_navigation_item = 2131427369;
    public static final int design_navigation_item_header = 2131427370;
    public static final int design_navigation_item_separator = 2131427371;
    public static final int design_navigation_item_subheader = 2131427372;
    public static final int design_navigation_menu = 2131427373;
    public static final int design_navigation_menu_item = 2131427374;
    public static final int mtrl_layout_snackbar = 2131427427;
    public static final int mtrl_layout_snackbar_include = 2131427428;

    /**
     * The notification, select_dialog and spinner constants form one unbroken run from 2131427439
     * to 2131427457 across the three groups.
     */
    public static final int notification_action = 2131427439;
    public static final int notification_action_tombstone = 2131427440;
    public static final int notification_media_action = 2131427441;
    public static final int notification_media_cancel_action = 2131427442;
    public static final int notification_template_big_media = 2131427443;
    public static final int notification_template_big_media_custom = 2131427444;
    public static final int notification_template_big_media_narrow = 2131427445;
    public static final int notification_template_big_media_narrow_custom = 2131427446;
    public static final int notification_template_custom_big = 2131427447;
    public static final int notification_template_icon_group = 2131427448;
    public static final int notification_template_lines_media = 2131427449;
    public static final int notification_template_media = 2131427450;
    public static final int notification_template_media_custom = 2131427451;
    public static final int notification_template_part_chronometer = 2131427452;
    public static final int notification_template_part_time = 2131427453;

    public static final int select_dialog_item_material = 2131427454;
    public static final int select_dialog_multichoice_material = 2131427455;
    public static final int select_dialog_singlechoice_material = 2131427456;

    public static final int support_simple_spinner_dropdown_item = 2131427457;

}
