/*
 * Maps drawable names to int identifiers in static final fields, so callers read a value by name
 * instead of writing the raw number. Every field but skel_logo is a compile-time constant with its
 * value in its declaration; skel_logo is a blank final filled in by the static initializer at the
 * end of the class. No two fields share a value. Within each name group the values mostly rise by
 * one per line, but there are gaps, so a field's value cannot be derived from its neighbour's.
 */
package app.resources;

/**
 * Declared final, so no subclass can add or hide fields; every member is static and reached
 * through the class name.
 */
public final class DrawableRes {

	/**
	 * A constant variable like this one is copied into the bytecode of each class that reads it,
	 * so a changed value reaches a caller only after that caller is recompiled as well.
	 */
	public final static int tooltip_frame_dark = 0x7f07015f;
	/**
	 * The light variant sits one above the dark one, 0x7f070160 against 0x7f07015f; this pair is
	 * declared ahead of lower-valued groups, so declaration order does not follow numeric order.
	 */
	public final static int tooltip_frame_light = 0x7f070160;
	/**
	 * Has no initializer, so the compiler requires exactly one assignment to it in a static
	 * initializer; since it is not a constant variable, each read goes to this field at run time
	 * and first triggers initialization of the class.
	 */
	public final static int skel_logo;
	/**
	 * Start of the longest group: up to abc_vector_test each value is one more than the line
	 * before, apart from the two skips noted below.
	 */
	public final static int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
	public final static int abc_action_bar_item_background_material = 0x7f070007;
	public final static int abc_btn_borderless_material = 0x7f070008;
	public final static int abc_btn_check_material = 0x7f070009;
	/**
	 * 0x7f07000a is skipped between abc_btn_check_material (0x7f070009) and this field
	 * (0x7f07000b), so stepping through identifiers by adding one reaches a value no field here
	 * holds.
	 */
	public final static int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
	public final static int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
	public final static int abc_btn_colored_material = 0x7f07000d;
	public final static int abc_btn_default_mtrl_shape = 0x7f07000e;
	public final static int abc_btn_radio_material = 0x7f07000f;
	/**
	 * A second skip: 0x7f070010 lies between abc_btn_radio_material (0x7f07000f) and this field
	 * (0x7f070011). From here to abc_vector_test the run is unbroken, 75 fields for the 75 values
	 * 0x7f070011 to 0x7f07005b.
	 */
	public final static int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
	public final static int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
	public final static int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
	public final static int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
	public final static int abc_cab_background_internal_bg = 0x7f070015;
	public final static int abc_cab_background_top_material = 0x7f070016;
	public final static int abc_cab_background_top_mtrl_alpha = 0x7f070017;
	public final static int abc_control_background_material = 0x7f070018;
	public final static int abc_dialog_material_background = 0x7f070019;
	public final static int abc_edit_text_material = 0x7f07001a;
	public final static int abc_ic_ab_back_material = 0x7f07001b;
	public final static int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
	public final static int abc_ic_clear_material = 0x7f07001d;
	public final static int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
	public final static int abc_ic_go_search_api_material = 0x7f07001f;
	public final static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
	public final static int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
	public final static int abc_ic_menu_overflow_material = 0x7f070022;
	public final static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
	public final static int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
	public final static int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
	public final static int abc_ic_search_api_material = 0x7f070026;
	public final static int abc_ic_star_black_16dp = 0x7f070027;
	public final static int abc_ic_star_black_36dp = 0x7f070028;
	public final static int abc_ic_star_black_48dp = 0x7f070029;
	public final static int abc_ic_star_half_black_16dp = 0x7f07002a;
	public final static int abc_ic_star_half_black_36dp = 0x7f07002b;
	public final static int abc_ic_star_half_black_48dp = 0x7f07002c;
	public final static int abc_ic_voice_search_api_material = 0x7f07002d;
	public final static int abc_item_background_holo_dark = 0x7f07002e;
	public final static int abc_item_background_holo_light = 0x7f07002f;
	public final static int abc_list_divider_material = 0x7f070030;
	public final static int abc_list_divider_mtrl_alpha = 0x7f070031;
	public final static int abc_list_focused_holo = 0x7f070032;
	public final static int abc_list_longpressed_holo = 0x7f070033;
	public final static int abc_list_pressed_holo_dark = 0x7f070034;
	public final static int abc_list_pressed_holo_light = 0x7f070035;
	public final static int abc_list_selector_background_transition_holo_dark = 0x7f070036;
	public final static int abc_list_selector_background_transition_holo_light = 0x7f070037;
	public final static int abc_list_selector_disabled_holo_dark = 0x7f070038;
	public final static int abc_list_selector_disabled_holo_light = 0x7f070039;
	public final static int abc_list_selector_holo_dark = 0x7f07003a;
	public final static int abc_list_selector_holo_light = 0x7f07003b;
	public final static int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
	public final static int abc_popup_background_mtrl_mult = 0x7f07003d;
	public final static int abc_ratingbar_indicator_material = 0x7f07003e;
	public final static int abc_ratingbar_material = 0x7f07003f;
	public final static int abc_ratingbar_small_material = 0x7f070040;
	public final static int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
	public final static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
	public final static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
	public final static int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
	public final static int abc_scrubber_track_mtrl_alpha = 0x7f070045;
	public final static int abc_seekbar_thumb_material = 0x7f070046;
	public final static int abc_seekbar_tick_mark_material = 0x7f070047;
	public final static int abc_seekbar_track_material = 0x7f070048;
	public final static int abc_spinner_mtrl_am_alpha = 0x7f070049;
	public final static int abc_spinner_textfield_background_material = 0x7f07004a;
	public final static int abc_switch_thumb_material = 0x7f07004b;
	public final static int abc_switch_track_mtrl_alpha = 0x7f07004c;
	public final static int abc_tab_indicator_material = 0x7f07004d;
	public final static int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
	public final static int abc_text_cursor_material = 0x7f07004f;
	public final static int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
	public final static int abc_text_select_handle_left_mtrl_light = 0x7f070051;
	public final static int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
	public final static int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
	public final static int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
	public final static int abc_text_select_handle_right_mtrl_light = 0x7f070055;
	public final static int abc_textfield_activated_mtrl_alpha = 0x7f070056;
	public final static int abc_textfield_default_mtrl_alpha = 0x7f070057;
	public final static int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
	public final static int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
	public final static int abc_textfield_search_material = 0x7f07005a;
	public final static int abc_vector_test = 0x7f07005b;
	/**
	 * A new group begins with a jump from 0x7f07005b to 0x7f070066, leaving ten values in between
	 * that no field in this class uses.
	 */
	public final static int common_full_open_on_phone = 0x7f070066;
	public final static int common_google_signin_btn_icon_dark = 0x7f070067;
	public final static int common_google_signin_btn_icon_dark_focused = 0x7f070068;
	public final static int common_google_signin_btn_icon_dark_normal = 0x7f070069;
	public final static int common_google_signin_btn_icon_dark_normal_background = 0x7f07006a;
	public final static int common_google_signin_btn_icon_disabled = 0x7f07006b;
	public final static int common_google_signin_btn_icon_light = 0x7f07006c;
	public final static int common_google_signin_btn_icon_light_focused = 0x7f07006d;
	public final static int common_google_signin_btn_icon_light_normal = 0x7f07006e;
	public final static int common_google_signin_btn_icon_light_normal_background = 0x7f07006f;
	/**
	 * The text variants continue straight after the icon variants (0x7f07006f, then 0x7f070070).
	 * Together with the line above them, the group runs unbroken over the 19 values 0x7f070066 to
	 * 0x7f070078.
	 */
	public final static int common_google_signin_btn_text_dark = 0x7f070070;
	public final static int common_google_signin_btn_text_dark_focused = 0x7f070071;
	public final static int common_google_signin_btn_text_dark_normal = 0x7f070072;
	public final static int common_google_signin_btn_text_dark_normal_background = 0x7f070073;
	public final static int common_google_signin_btn_text_disabled = 0x7f070074;
	public final static int common_google_signin_btn_text_light = 0x7f070075;
	public final static int common_google_signin_btn_text_light_focused = 0x7f070076;
	public final static int common_google_signin_btn_text_light_normal = 0x7f070077;
	public final static int common_google_signin_btn_text_light_normal_background = 0x7f070078;
	/**
	 * These two follow that group after seven unused values, at 0x7f070080 and 0x7f070081.
	 */
	public final static int googleg_disabled_color_18 = 0x7f070080;
	public final static int googleg_standard_color_18 = 0x7f070081;
	/**
	 * This group covers the twelve consecutive values 0x7f070117 to 0x7f070122 with no gaps. It is
	 * the highest run apart from the tooltip pair and skel_logo.
	 */
	public final static int notification_action_background = 0x7f070117;
	public final static int notification_bg = 0x7f070118;
	public final static int notification_bg_low = 0x7f070119;
	public final static int notification_bg_low_normal = 0x7f07011a;
	public final static int notification_bg_low_pressed = 0x7f07011b;
	public final static int notification_bg_normal = 0x7f07011c;
	public final static int notification_bg_normal_pressed = 0x7f07011d;
	public final static int notification_icon_background = 0x7f07011e;
	public final static int notification_template_icon_bg = 0x7f07011f;
	public final static int notification_template_icon_low_bg = 0x7f070120;
	public final static int notification_tile_bg = 0x7f070121;
	public final static int notify_panel_notification_icon_bg = 0x7f070122;

	// assigned at class initialization, so callers read it rather than inline it
	static {
		// The value 0x7f07015d is two below tooltip_frame_dark (0x7f07015f), and no field here
		// holds the value 0x7f07015e between them. This is the only statement in the static block,
		// so the class does no other run-time initialization.
		skel_logo = 0x7f07015d;
	}

}
