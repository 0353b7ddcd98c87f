package com.bumptech.glide.integration.webp;

public final class R {
  public static final class drawable {
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230910;

    public static final int abc_action_bar_item_background_material = 2131230911;

    public static final int abc_btn_borderless_material = 2131230912;

    public static final int abc_btn_check_material = 2131230913;

    public static final int abc_btn_check_material_anim = 2131230914;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230915;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230916;

    public static final int abc_btn_colored_material = 2131230917;

    public static final int abc_btn_default_mtrl_shape = 2131230918;

    public static final int abc_btn_radio_material = 2131230919;

    public static final int abc_btn_radio_material_anim = 2131230920;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230921;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230922;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230923;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230924;

    public static final int abc_cab_background_internal_bg = 2131230925;

    public static final int abc_cab_background_top_material = 2131230926;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230927;

    public static final int abc_control_background_material = 2131230928;

    public static final int abc_dialog_material_background = 2131230929;

    public static final int abc_edit_text_material = 2131230930;

    public static final int abc_ic_ab_back_material = 2131230931;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230932;

    public static final int abc_ic_clear_material = 2131230933;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230934;

    public static final int abc_ic_go_search_api_material = 2131230935;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230936;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230937;

    public static final int abc_ic_menu_overflow_material = 2131230938;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230939;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230940;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230941;

    public static final int abc_ic_search_api_material = 2131230942;

    public static final int abc_ic_voice_search_api_material = 2131230943;

    public static final int abc_item_background_holo_dark = 2131230944;

    public static final int abc_item_background_holo_light = 2131230945;

    public static final int abc_list_divider_material = 2131230946;

    public static final int abc_list_divider_mtrl_alpha = 2131230947;

    public static final int abc_list_focused_holo = 2131230948;

    public static final int abc_list_longpressed_holo = 2131230949;

    public static final int abc_list_pressed_holo_dark = 2131230950;

    public static final int abc_list_pressed_holo_light = 2131230951;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230952;

    public static final int abc_list_selector_background_transition_holo_light = 2131230953;

    public static final int abc_list_selector_disabled_holo_dark = 2131230954;

    public static final int abc_list_selector_disabled_holo_light = 2131230955;

    public static final int abc_list_selector_holo_dark = 2131230956;

    public static final int abc_list_selector_holo_light = 2131230957;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230958;

    public static final int abc_popup_background_mtrl_mult = 2131230959;

    public static final int abc_ratingbar_indicator_material = 2131230960;

    public static final int abc_ratingbar_material = 2131230961;

    public static final int abc_ratingbar_small_material = 2131230962;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230963;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230964;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230965;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230966;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230967;

    public static final int abc_seekbar_thumb_material = 2131230968;

    public static final int abc_seekbar_tick_mark_material = 2131230969;

    public static final int abc_seekbar_track_material = 2131230970;

    public static final int abc_spinner_mtrl_am_alpha = 2131230971;

    public static final int abc_spinner_textfield_background_material = 2131230972;

    public static final int abc_star_black_48dp = 2131230973;

    public static final int abc_star_half_black_48dp = 2131230974;

    public static final int abc_switch_thumb_material = 2131230975;

    public static final int abc_switch_track_mtrl_alpha = 2131230976;

    public static final int abc_tab_indicator_material = 2131230977;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230978;

    public static final int abc_text_cursor_material = 2131230979;

    public static final int abc_text_select_handle_left_mtrl = 2131230980;

    public static final int abc_text_select_handle_middle_mtrl = 2131230981;

    public static final int abc_text_select_handle_right_mtrl = 2131230982;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230983;

    public static final int abc_textfield_default_mtrl_alpha = 2131230984;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230985;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230986;

    public static final int abc_textfield_search_material = 2131230987;

    public static final int abc_vector_test = 2131230988;

    public static final int btn_checkbox_checked_mtrl = 2131231247;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231248;

    public static final int btn_checkbox_unchecked_mtrl = 2131231249;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231250;

    public static final int btn_radio_off_mtrl = 2131231252;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131231253;

    public static final int btn_radio_on_mtrl = 2131231254;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131231255;

    public static final int notification_action_background = 2131232045;

    public static final int notification_bg = 2131232046;

    public static final int notification_bg_low = 2131232047;

    public static final int notification_bg_low_normal = 2131232048;

    public static final int notification_bg_low_pressed = 2131232049;

    public static final int notification_bg_normal = 2131232050;

    public static final int notification_bg_normal_pressed = 2131232051;

    public static final int notification_icon_background = 2131232052;

    public static final int notification_template_icon_bg = 2131232054;

    public static final int notification_template_icon_low_bg = 2131232055;

    public static final int notification_tile_bg = 2131232056;

    public static final int notify_panel_notification_icon_bg = 2131232057;

    public static final int tooltip_frame_dark = 2131232087;

    public static final int tooltip_frame_light = 2131232088;

    private drawable() {
    }
  }

  public static final class string {
    public static final int abc_action_bar_home_description = 2132017164;

    public static final int abc_action_bar_up_description = 2132017165;

    public static final int abc_action_menu_overflow_description = 2132017166;

    public static final int abc_action_mode_done = 2132017167;

    public static final int abc_activity_chooser_view_see_all = 2132017168;

    public static final int abc_activitychooserview_choose_application = 2132017169;

    public static final int abc_capital_off = 2132017170;

    public static final int abc_capital_on = 2132017171;

    public static final int abc_menu_alt_shortcut_label = 2132017172;

    public static final int abc_menu_ctrl_shortcut_label = 2132017173;

    public static final int abc_menu_delete_shortcut_label = 2132017174;

    public static final int abc_menu_enter_shortcut_label = 2132017175;

    public static final int abc_menu_function_shortcut_label = 2132017176;

    public static final int abc_menu_meta_shortcut_label = 2132017177;

    public static final int abc_menu_shift_shortcut_label = 2132017178;

    public static final int abc_menu_space_shortcut_label = 2132017179;

    public static final int abc_menu_sym_shortcut_label = 2132017180;

    public static final int abc_prepend_shortcut_label = 2132017181;

    public static final int abc_search_hint = 2132017182;

    public static final int abc_searchview_description_clear = 2132017183;

    public static final int abc_searchview_description_query = 2132017184;

    public static final int abc_searchview_description_search = 2132017185;

    public static final int abc_searchview_description_submit = 2132017186;

    public static final int abc_searchview_description_voice = 2132017187;

    public static final int abc_shareactionprovider_share_with = 2132017188;

    public static final int abc_shareactionprovider_share_with_application = 2132017189;

    public static final int abc_toolbar_collapse_description = 2132017190;

    public static final int app_name = 2132017299;

    public static final int search_menu_title = 2132019044;

    public static final int status_bar_notification_info_overflow = 2132019153;

    private string() {
    }
  }
}
