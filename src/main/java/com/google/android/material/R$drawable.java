/*
 * Holds integer IDs for drawable resources under the com.google.android.material package, so code
 * can name a drawable by a Java constant instead of a raw number. The class has no behaviour:
 * every member except the constructor is a public static final int of the kind Android's resource
 * APIs accept as a drawable identifier, and the class performs no lookup itself. The names are
 * listed in alphabetical order, and each value is larger than the one before it. No state is
 * shared and no call order applies.
 */
package com.google.android.material;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so its members are reached statically, as in R$drawable.abc_vector_test.
 */
public final class R$drawable {

  /**
   * Each field is a static final int set from a constant, so the Java compiler copies the number
   * into every class that reads it. Changing a value here does not reach those callers until they
   * are recompiled.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f0800be;
  public static final int abc_action_bar_item_background_material = 0x7f0800bf;
  public static final int abc_btn_borderless_material = 0x7f0800c0;
  public static final int abc_btn_check_material = 0x7f0800c1;
  /**
   * A name ending in _anim sorts directly after its static counterpart, so the still and animated
   * drawables of one control get neighbouring IDs, here 0x7f0800c1 and 0x7f0800c2.
   */
  public static final int abc_btn_check_material_anim = 0x7f0800c2;
  /**
   * The numeric suffixes sort as text, so _000 comes before _015 and their IDs differ by one.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f0800c3;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f0800c4;
  public static final int abc_btn_colored_material = 0x7f0800c5;
  public static final int abc_btn_default_mtrl_shape = 0x7f0800c6;
  public static final int abc_btn_radio_material = 0x7f0800c7;
  public static final int abc_btn_radio_material_anim = 0x7f0800c8;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f0800c9;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f0800ca;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f0800cb;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f0800cc;
  public static final int abc_cab_background_internal_bg = 0x7f0800cd;
  public static final int abc_cab_background_top_material = 0x7f0800ce;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f0800cf;
  public static final int abc_control_background_material = 0x7f0800d0;
  public static final int abc_dialog_material_background = 0x7f0800d1;
  public static final int abc_edit_text_material = 0x7f0800d2;
  public static final int abc_ic_ab_back_material = 0x7f0800d3;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f0800d4;
  public static final int abc_ic_clear_material = 0x7f0800d5;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f0800d6;
  public static final int abc_ic_go_search_api_material = 0x7f0800d7;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f0800d8;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f0800d9;
  public static final int abc_ic_menu_overflow_material = 0x7f0800da;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f0800db;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f0800dc;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f0800dd;
  public static final int abc_ic_search_api_material = 0x7f0800de;
  public static final int abc_ic_voice_search_api_material = 0x7f0800df;
  public static final int abc_item_background_holo_dark = 0x7f0800e0;
  public static final int abc_item_background_holo_light = 0x7f0800e1;
  public static final int abc_list_divider_material = 0x7f0800e2;
  public static final int abc_list_divider_mtrl_alpha = 0x7f0800e3;
  public static final int abc_list_focused_holo = 0x7f0800e4;
  public static final int abc_list_longpressed_holo = 0x7f0800e5;
  public static final int abc_list_pressed_holo_dark = 0x7f0800e6;
  public static final int abc_list_pressed_holo_light = 0x7f0800e7;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f0800e8;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f0800e9;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f0800ea;
  public static final int abc_list_selector_disabled_holo_light = 0x7f0800eb;
  public static final int abc_list_selector_holo_dark = 0x7f0800ec;
  public static final int abc_list_selector_holo_light = 0x7f0800ed;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f0800ee;
  public static final int abc_popup_background_mtrl_mult = 0x7f0800ef;
  public static final int abc_ratingbar_indicator_material = 0x7f0800f0;
  public static final int abc_ratingbar_material = 0x7f0800f1;
  public static final int abc_ratingbar_small_material = 0x7f0800f2;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0800f3;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0800f4;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0800f5;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0800f6;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f0800f7;
  public static final int abc_seekbar_thumb_material = 0x7f0800f8;
  public static final int abc_seekbar_tick_mark_material = 0x7f0800f9;
  public static final int abc_seekbar_track_material = 0x7f0800fa;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f0800fb;
  public static final int abc_spinner_textfield_background_material = 0x7f0800fc;
  public static final int abc_star_black_48dp = 0x7f0800fd;
  public static final int abc_star_half_black_48dp = 0x7f0800fe;
  public static final int abc_switch_thumb_material = 0x7f0800ff;
  public static final int abc_switch_track_mtrl_alpha = 0x7f080100;
  public static final int abc_tab_indicator_material = 0x7f080101;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080102;
  public static final int abc_text_cursor_material = 0x7f080103;
  public static final int abc_text_select_handle_left_mtrl = 0x7f080104;
  public static final int abc_text_select_handle_middle_mtrl = 0x7f080105;
  public static final int abc_text_select_handle_right_mtrl = 0x7f080106;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080107;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080108;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080109;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08010a;
  public static final int abc_textfield_search_material = 0x7f08010b;
  public static final int abc_vector_test = 0x7f08010c;
  /**
   * The values jump here from 0x7f08010c to 0x7f080194, so the IDs are not contiguous. No code
   * should derive one drawable's ID from another's by adding an offset.
   */
  public static final int avd_hide_password = 0x7f080194;
  public static final int avd_show_password = 0x7f080195;
  /**
   * Each btn_ still state sits beside its state-to-state _animation entry, for example checked at
   * 0x7f08020f and checked_to_unchecked at 0x7f080210.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f08020f;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080210;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080211;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080212;
  /**
   * 0x7f080213 is skipped between btn_checkbox_unchecked_to_checked_mtrl_animation and this entry,
   * which is another gap that rules out counting through the range.
   */
  public static final int btn_radio_off_mtrl = 0x7f080214;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080215;
  public static final int btn_radio_on_mtrl = 0x7f080216;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080217;
  /**
   * The five design_ entries take the consecutive values 0x7f080233 through 0x7f080237.
   */
  public static final int design_fab_background = 0x7f080233;
  public static final int design_ic_visibility = 0x7f080234;
  public static final int design_ic_visibility_off = 0x7f080235;
  public static final int design_password_eye = 0x7f080236;
  public static final int design_snackbar_background = 0x7f080237;
  /**
   * Names that differ only by a size suffix, such as ic_clear_black_24 here and
   * material_ic_clear_black_24dp below, are separate constants with distinct values, so choosing
   * one does not select the other.
   */
  public static final int ic_arrow_back_black_24 = 0x7f08025e;
  /**
   * Each _low variant takes the value right after its base name, for example ic_call_answer at
   * 0x7f08027e and ic_call_answer_low at 0x7f08027f, because the longer name sorts directly after
   * its prefix.
   */
  public static final int ic_call_answer = 0x7f08027e;
  public static final int ic_call_answer_low = 0x7f08027f;
  public static final int ic_call_answer_video = 0x7f080280;
  public static final int ic_call_answer_video_low = 0x7f080281;
  public static final int ic_call_decline = 0x7f080282;
  public static final int ic_call_decline_low = 0x7f080283;
  public static final int ic_clear_black_24 = 0x7f0802a0;
  public static final int ic_clock_black_24dp = 0x7f0802a2;
  public static final int ic_keyboard_black_24dp = 0x7f080316;
  /**
   * The ic_m3_ and ic_mtrl_ chip entries are distinct constants even where the rest of the name
   * matches, as with the two chip_checked_circle values 0x7f08032a and 0x7f08033c.
   */
  public static final int ic_m3_chip_check = 0x7f080329;
  public static final int ic_m3_chip_checked_circle = 0x7f08032a;
  public static final int ic_m3_chip_close = 0x7f08032b;
  public static final int ic_mtrl_checked_circle = 0x7f08033a;
  public static final int ic_mtrl_chip_checked_black = 0x7f08033b;
  public static final int ic_mtrl_chip_checked_circle = 0x7f08033c;
  public static final int ic_mtrl_chip_close_circle = 0x7f08033d;
  public static final int ic_search_black_24 = 0x7f080396;
  public static final int indeterminate_static = 0x7f08044c;
  /**
   * m3_ sorts before material_ because the digit 3 comes before letters in character order, which
   * is why these entries open the m section.
   */
  public static final int m3_avd_hide_password = 0x7f080455;
  public static final int m3_avd_show_password = 0x7f080456;
  public static final int m3_bottom_sheet_drag_handle = 0x7f080457;
  public static final int m3_password_eye = 0x7f080458;
  public static final int m3_popupmenu_background_overlay = 0x7f080459;
  public static final int m3_radiobutton_ripple = 0x7f08045a;
  public static final int m3_selection_control_ripple = 0x7f08045b;
  public static final int m3_tabs_background = 0x7f08045c;
  public static final int m3_tabs_line_indicator = 0x7f08045d;
  public static final int m3_tabs_rounded_line_indicator = 0x7f08045e;
  public static final int m3_tabs_transparent_background = 0x7f08045f;
  /**
   * 0x7f080460 does not appear between m3_tabs_transparent_background and this entry.
   */
  public static final int material_cursor_drawable = 0x7f080461;
  public static final int material_ic_calendar_black_24dp = 0x7f080462;
  public static final int material_ic_clear_black_24dp = 0x7f080463;
  public static final int material_ic_edit_black_24dp = 0x7f080464;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080465;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080466;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080467;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080468;
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080469;
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08046a;
  /**
   * This constant and m3_bottom_sheet_drag_handle above hold different values, 0x7f080506 and
   * 0x7f080457, so moving between them means swapping the whole ID.
   */
  public static final int mtrl_bottomsheet_drag_handle = 0x7f080506;
  public static final int mtrl_checkbox_button = 0x7f080507;
  /**
   * The declaration is split across two lines but is an ordinary constant like its neighbours. Its
   * value falls between those of mtrl_checkbox_button and mtrl_checkbox_button_icon.
   */
  public static final int mtrl_checkbox_button_checked_unchecked =
      0x7f080508;
  public static final int mtrl_checkbox_button_icon = 0x7f080509;
  /**
   * The six icon transition names pair each of the states checked, indeterminate and unchecked
   * with each other state, one ID per ordered pair. A lookup must use the exact pair, since
   * checked_unchecked and unchecked_checked differ: 0x7f08050b against 0x7f08050e.
   */
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f08050a;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f08050b;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f08050c;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f08050d;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f08050e;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f08050f;
  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f080510;
  public static final int mtrl_dialog_background = 0x7f080511;
  public static final int mtrl_dropdown_arrow = 0x7f080512;
  public static final int mtrl_ic_arrow_drop_down = 0x7f080513;
  public static final int mtrl_ic_arrow_drop_up = 0x7f080514;
  public static final int mtrl_ic_cancel = 0x7f080515;
  public static final int mtrl_ic_check_mark = 0x7f080516;
  public static final int mtrl_ic_checkbox_checked = 0x7f080517;
  public static final int mtrl_ic_checkbox_unchecked = 0x7f080518;
  public static final int mtrl_ic_error = 0x7f080519;
  public static final int mtrl_ic_indeterminate = 0x7f08051a;
  public static final int mtrl_navigation_bar_item_background = 0x7f08051b;
  public static final int mtrl_popupmenu_background = 0x7f08051c;
  public static final int mtrl_popupmenu_background_overlay = 0x7f08051d;
  /**
   * The switch thumb names combine pressed, checked and unchecked in the same way. The plain thumb
   * and its nine variants take ten IDs, from 0x7f08051e to 0x7f080527.
   */
  public static final int mtrl_switch_thumb = 0x7f08051e;
  public static final int mtrl_switch_thumb_checked = 0x7f08051f;
  public static final int mtrl_switch_thumb_checked_pressed = 0x7f080520;
  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080521;
  public static final int mtrl_switch_thumb_pressed = 0x7f080522;
  public static final int mtrl_switch_thumb_pressed_checked = 0x7f080523;
  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f080524;
  public static final int mtrl_switch_thumb_unchecked = 0x7f080525;
  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f080526;
  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f080527;
  /**
   * mtrl_switch_track and its decoration are adjacent IDs, 0x7f080528 and 0x7f080529, but remain
   * two separate resources.
   */
  public static final int mtrl_switch_track = 0x7f080528;
  public static final int mtrl_switch_track_decoration = 0x7f080529;
  public static final int mtrl_tabs_default_indicator = 0x7f08052a;
  public static final int navigation_empty_icon = 0x7f08052b;
  /**
   * 0x7f08052c is skipped after navigation_empty_icon.
   */
  public static final int notification_action_background = 0x7f08052d;
  public static final int notification_bg = 0x7f08052e;
  public static final int notification_bg_low = 0x7f08052f;
  public static final int notification_bg_low_normal = 0x7f080530;
  public static final int notification_bg_low_pressed = 0x7f080531;
  public static final int notification_bg_normal = 0x7f080532;
  public static final int notification_bg_normal_pressed = 0x7f080533;
  public static final int notification_icon_background = 0x7f080534;
  public static final int notification_oversize_large_icon_bg = 0x7f080535;
  public static final int notification_template_icon_bg = 0x7f080536;
  public static final int notification_template_icon_low_bg = 0x7f080537;
  public static final int notification_tile_bg = 0x7f080538;
  public static final int notify_panel_notification_icon_bg = 0x7f080539;
  /**
   * After notify_panel_notification_icon_bg at 0x7f080539 the values jump to 0x7f080555 here, and
   * 0x7f080556 is skipped before tooltip_frame_dark.
   */
  public static final int test_level_drawable = 0x7f080555;
  public static final int tooltip_frame_dark = 0x7f080557;
  /**
   * The dark and light frames are separate IDs one apart, so switching between them means choosing
   * another constant. This entry holds the largest value in the class, 0x7f080558.
   */
  public static final int tooltip_frame_light = 0x7f080558;

  /**
   * Declaring this empty private constructor stops the compiler from adding a public default one,
   * so no instance can be created from outside the class.
   */
  private R$drawable() {}
}
