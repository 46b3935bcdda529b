/*
 * Maps readable names to int IDs for string resources, so Android code can fetch localized text by
 * passing one of these values to a lookup such as Resources.getString instead of hard-coding text.
 * Every field is a static final int with a constant initializer, so the Java compiler copies each
 * value into any class that reads it; changing a value here has no effect on those classes until
 * they are rebuilt. The class holds no mutable state and needs no call order. Its only constructor
 * is private.
 */
package com.velvovik.adapters.yandex;

/**
 * Declared final with a private constructor, so it can be neither subclassed nor instantiated from
 * outside; it is only a namespace for the constants. Each ID in this class starts with 0x7f11, and
 * the entries differ only in their low bits; no two names share a value, so each name resolves to
 * its own string.
 */
public final class R$string {
    /**
     * The cas_ entries run without gaps from 0x7f11007b to 0x7f110082. Callers pass the field
     * rather than the number, for example cas_consent_accept resolves to 0x7f11007d, and that int
     * is what a getString call receives.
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
     * Fields are grouped by library rather than sorted by ID. After this group the IDs jump
     * backwards, for example from 0x7f1101b4 down to 0x7f110001. Nothing here should rely on the
     * field order matching the numeric order.
     */
    public static final int search_menu_title = 0x7f110111;
    /**
     * These five entries are consecutive, running from 0x7f1101b0 to 0x7f1101b4. They are the
     * highest values in the class, yet the next group drops back to the lowest.
     */
    public static final int yandex_ads_context = 0x7f1101b0;
    public static final int yandex_ads_context_allow_parsing = 0x7f1101b1;
    public static final int yandex_ads_context_do_not_parse = 0x7f1101b2;
    public static final int yandex_mobileads_age_restricted_user = 0x7f1101b3;
    public static final int yandex_mobileads_automatic_sdk_initialization = 0x7f1101b4;
    /**
     * This abc_ group is contiguous from 0x7f110001 to 0x7f11001b, giving 27 entries, one per line
     * through abc_toolbar_collapse_description. Adding or removing one here without keeping the
     * numbering unique would make two names point at the same text.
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
     * This group runs without gaps from 0x7f110084 to 0x7f110095, giving 18 entries. The install,
     * update and enable sets each have their own button, text and title fields, so code that shows
     * one of those prompts reads three separate IDs.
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
     * The exo_download_ entries are contiguous from 0x7f1100aa to 0x7f1100b2, giving nine values.
     * The paused, paused_for_network and paused_for_wifi entries are separate IDs, so each paused
     * state can show different text.
     */
    public static final int exo_download_completed = 0x7f1100aa;
    public static final int exo_download_description = 0x7f1100ab;
    public static final int exo_download_downloading = 0x7f1100ac;
    public static final int exo_download_failed = 0x7f1100ad;
    public static final int exo_download_notification_channel_name = 0x7f1100ae;
    public static final int exo_download_paused = 0x7f1100af;
    public static final int exo_download_paused_for_network = 0x7f1100b0;
    public static final int exo_download_paused_for_wifi = 0x7f1100b1;
    public static final int exo_download_removing = 0x7f1100b2;
    /**
     * This entry, 0x7f110116, sits numerically above the neighbouring groups and not next to the
     * entries around it in the file. That placement is normal for a merged resource table.
     */
    public static final int status_bar_notification_info_overflow = 0x7f110116;
    /**
     * After the single 0x7f110116 entry above, numbering drops back to 0x7f1100df. From there it
     * climbs by one per line up to 0x7f1100fa at the end of this group, giving 28 entries.
     */
    public static final int monetization_ads_internal_after_timer_value = 0x7f1100df;
    public static final int monetization_ads_internal_before_timer_value = 0x7f1100e0;
    public static final int monetization_ads_internal_go = 0x7f1100e1;
    public static final int monetization_ads_internal_install = 0x7f1100e2;
    public static final int monetization_ads_internal_install_from_google_play = 0x7f1100e3;
    public static final int monetization_ads_internal_instream_ad_position = 0x7f1100e4;
    public static final int monetization_ads_internal_instream_call_to_action = 0x7f1100e5;
    public static final int monetization_ads_internal_instream_skip = 0x7f1100e6;
    public static final int monetization_ads_internal_instream_sponsored_default = 0x7f1100e7;
    public static final int monetization_ads_internal_instream_sponsored_social = 0x7f1100e8;
    /**
     * The four rewarded_close_verification entries cover a button_close, a button_dismiss, a text
     * and a title. Code that builds that prompt needs all four IDs.
     */
    public static final int monetization_ads_internal_rewarded_close_verification_button_close = 0x7f1100e9;
    public static final int monetization_ads_internal_rewarded_close_verification_button_dismiss = 0x7f1100ea;
    public static final int monetization_ads_internal_rewarded_close_verification_text = 0x7f1100eb;
    public static final int monetization_ads_internal_rewarded_close_verification_title = 0x7f1100ec;
    public static final int monetization_ads_internal_text_divider = 0x7f1100ed;
    public static final int monetization_ads_internal_text_divider_with_space = 0x7f1100ee;
    public static final int monetization_ads_internal_tools_age_text = 0x7f1100ef;
    public static final int monetization_ads_internal_tools_app_install_call_to_action_text = 0x7f1100f0;
    public static final int monetization_ads_internal_tools_app_install_call_to_action_text_large = 0x7f1100f1;
    public static final int monetization_ads_internal_tools_body_text = 0x7f1100f2;
    public static final int monetization_ads_internal_tools_call_to_action_text = 0x7f1100f3;
    public static final int monetization_ads_internal_tools_domain_text = 0x7f1100f4;
    public static final int monetization_ads_internal_tools_price_text = 0x7f1100f5;
    public static final int monetization_ads_internal_tools_rating_text = 0x7f1100f6;
    public static final int monetization_ads_internal_tools_review_count_text = 0x7f1100f7;
    public static final int monetization_ads_internal_tools_sponsored_text = 0x7f1100f8;
    public static final int monetization_ads_internal_tools_title_text = 0x7f1100f9;
    public static final int monetization_ads_internal_tools_warning_text = 0x7f1100fa;

    /**
     * Keeping this constructor private, together with the final class modifier, means the only way
     * to use the class is through its static fields.
     */
    private R$string() {
    }
}
