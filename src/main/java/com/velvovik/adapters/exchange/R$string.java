/*
 * Holds integer identifiers for string resources as named compile-time constants, so other code
 * can pass a name such as search_menu_title to a lookup that resolves the text at run time. The
 * class is a pure namespace: it has no methods or state, and no instances can be made. Every field
 * is a static final int with a constant initializer, so Java copies each value into any class that
 * reads it at compile time. Editing a value here therefore has no effect on already compiled
 * callers until they are rebuilt too.
 */
package com.velvovik.adapters.exchange;

public final class R$string {
  /**
   * The first group of entries climbs by exactly one per field, from 0x7f110001 here to 0x7f11001b
   * at abc_toolbar_collapse_description, in the order they are declared.
   */
  public static final int abc_action_bar_home_description = 0x7f110001;

  public static final int abc_action_bar_up_description = 0x7f110002;

  public static final int abc_action_menu_overflow_description = 0x7f110003;

  public static final int abc_action_mode_done = 0x7f110004;

  public static final int abc_activity_chooser_view_see_all = 0x7f110005;

  public static final int abc_activitychooserview_choose_application = 0x7f110006;

  public static final int abc_capital_off = 0x7f110007;

  public static final int abc_capital_on = 0x7f110008;

  public static final int abc_menu_alt_shortcut_label = 0x7f110009;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f11000a;

  public static final int abc_menu_delete_shortcut_label = 0x7f11000b;

  public static final int abc_menu_enter_shortcut_label = 0x7f11000c;

  public static final int abc_menu_function_shortcut_label = 0x7f11000d;

  public static final int abc_menu_meta_shortcut_label = 0x7f11000e;

  public static final int abc_menu_shift_shortcut_label = 0x7f11000f;

  public static final int abc_menu_space_shortcut_label = 0x7f110010;

  public static final int abc_menu_sym_shortcut_label = 0x7f110011;

  public static final int abc_prepend_shortcut_label = 0x7f110012;

  public static final int abc_search_hint = 0x7f110013;

  public static final int abc_searchview_description_clear = 0x7f110014;

  public static final int abc_searchview_description_query = 0x7f110015;

  public static final int abc_searchview_description_search = 0x7f110016;

  public static final int abc_searchview_description_submit = 0x7f110017;

  public static final int abc_searchview_description_voice = 0x7f110018;

  public static final int abc_shareactionprovider_share_with = 0x7f110019;

  public static final int abc_shareactionprovider_share_with_application = 0x7f11001a;

  public static final int abc_toolbar_collapse_description = 0x7f11001b;

  /**
   * This entry continues that run at 0x7f11001c, one above abc_toolbar_collapse_description.
   */
  public static final int ad_identifier = 0x7f11001c;

  /**
   * The sequence jumps here from 0x7f11001c to 0x7f11007b, so the values are not contiguous. Never
   * derive one identifier by adding an offset to another: ad_identifier plus one gives 0x7f11001d,
   * which matches no field, not cas_ad_close_btn.
   */
  public static final int cas_ad_close_btn = 0x7f11007b;

  public static final int cas_ad_open_btn = 0x7f11007c;

  public static final int cas_consent_accept = 0x7f11007d;

  public static final int cas_consent_agree_title = 0x7f11007e;

  public static final int cas_consent_decline = 0x7f11007f;

  public static final int cas_consent_decline_description = 0x7f110080;

  public static final int cas_consent_do_not_sell = 0x7f110081;

  public static final int cas_consent_headline = 0x7f110082;

  /**
   * No field here holds 0x7f110083, the value between cas_consent_headline at 0x7f110082 and this
   * one at 0x7f110084.
   */
  public static final int common_google_play_services_enable_button = 0x7f110084;

  public static final int common_google_play_services_enable_text = 0x7f110085;

  public static final int common_google_play_services_enable_title = 0x7f110086;

  public static final int common_google_play_services_install_button = 0x7f110087;

  public static final int common_google_play_services_install_text = 0x7f110088;

  public static final int common_google_play_services_install_title = 0x7f110089;

  public static final int common_google_play_services_notification_channel_name = 0x7f11008a;

  public static final int common_google_play_services_notification_ticker = 0x7f11008b;

  public static final int common_google_play_services_unknown_issue = 0x7f11008c;

  public static final int common_google_play_services_unsupported_text = 0x7f11008d;

  public static final int common_google_play_services_update_button = 0x7f11008e;

  public static final int common_google_play_services_update_text = 0x7f11008f;

  public static final int common_google_play_services_update_title = 0x7f110090;

  public static final int common_google_play_services_updating_text = 0x7f110091;

  public static final int common_google_play_services_wear_update_text = 0x7f110092;

  public static final int common_open_on_phone = 0x7f110093;

  public static final int common_signin_button_text = 0x7f110094;

  public static final int common_signin_button_text_long = 0x7f110095;

  /**
   * Another jump follows common_signin_button_text_long: from 0x7f110095 straight to 0x7f1100bc.
   */
  public static final int ia_str_video_error = 0x7f1100bc;

  public static final int ia_video_app_info_text = 0x7f1100bd;

  public static final int ia_video_before_skip_format = 0x7f1100be;

  public static final int ia_video_install_now_text = 0x7f1100bf;

  public static final int ia_video_instant_install_text = 0x7f1100c0;

  public static final int ia_video_skip_text = 0x7f1100c1;

  /**
   * The values skip again, from 0x7f1100c1 at ia_video_skip_text to 0x7f110101.
   */
  public static final int offline_notification_text = 0x7f110101;

  public static final int offline_notification_title = 0x7f110102;

  public static final int offline_opt_in_confirm = 0x7f110103;

  public static final int offline_opt_in_confirmation = 0x7f110104;

  public static final int offline_opt_in_decline = 0x7f110105;

  public static final int offline_opt_in_message = 0x7f110106;

  public static final int offline_opt_in_title = 0x7f110107;

  public static final int s1 = 0x7f11010a;

  public static final int s2 = 0x7f11010b;

  public static final int s3 = 0x7f11010c;

  public static final int s4 = 0x7f11010d;

  public static final int s5 = 0x7f11010e;

  public static final int s6 = 0x7f11010f;

  public static final int s7 = 0x7f110110;

  /**
   * This entry follows directly on 0x7f110110 with 0x7f110111. The remaining fields keep stepping
   * by one up to the end.
   */
  public static final int search_menu_title = 0x7f110111;

  public static final int skip_rewarded_dialog_close_button = 0x7f110112;

  public static final int skip_rewarded_dialog_keep_watching = 0x7f110113;

  public static final int skip_rewarded_dialog_sub_title = 0x7f110114;

  public static final int skip_rewarded_dialog_title = 0x7f110115;

  /**
   * This is the highest value in the class, 0x7f110116. Down the whole file the values are
   * distinct and strictly ascending. A new or changed entry must keep its value unique, because
   * two names sharing one value would resolve to the same text.
   */
  public static final int status_bar_notification_info_overflow = 0x7f110116;

  /**
   * The private empty constructor stops anyone from creating instances. Callers only ever read the
   * static constants.
   */
  private R$string() {
  }
}
