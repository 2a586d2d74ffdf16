/*
 * Maps 317 names to int constants, one per name, so that code can refer to each named image by a
 * fixed number. The names appear in ASCII character-code order. The values climb by exactly one
 * from each name to the next, from 2131230837 up to 2131231153, so no two names share a value.
 * There are no methods and no mutable state; callers only read the fields.
 */
package ru.zaltato.zaltato;

/**
 * Being final, the class cannot be subclassed, and all of its members are static, so nothing is
 * held per instance. Each field is a static final int with a constant initializer, which Java
 * treats as a compile-time constant. Code that reads one has the number copied into its own class
 * file when compiled. After a value changes here, those callers keep the old number until they are
 * recompiled too. Such constants can also serve as case labels in a switch.
 */
public final class DrawableIds {
  /**
   * This is the lowest value in the class. Every later field is one higher than the field above
   * it, whether or not a comment sits between them.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230837;
  public static final int abc_action_bar_item_background_material = 2131230838;
  public static final int abc_btn_borderless_material = 2131230839;
  public static final int abc_btn_check_material = 2131230840;
  public static final int abc_btn_check_material_anim = 2131230841;
  /**
   * The zero-padded suffixes _000 and _015 keep text order in line with numeric order, so the two
   * frames sit next to each other, with values 2131230842 and 2131230843.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230842;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230843;
  public static final int abc_btn_colored_material = 2131230844;
  public static final int abc_btn_default_mtrl_shape = 2131230845;
  public static final int abc_btn_radio_material = 2131230846;
  public static final int abc_btn_radio_material_anim = 2131230847;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230848;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230849;
  /**
   * The five-digit padding in _00001 and _00012 again makes text order match numeric order. The
   * pair takes consecutive values 2131230850 and 2131230851.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230850;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230851;
  public static final int abc_cab_background_internal_bg = 2131230852;
  public static final int abc_cab_background_top_material = 2131230853;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230854;
  public static final int abc_control_background_material = 2131230855;
  public static final int abc_dialog_material_background = 2131230856;
  public static final int abc_edit_text_material = 2131230857;
  public static final int abc_ic_ab_back_material = 2131230858;
  /**
   * The order is by character code, not by meaning. abc_ic_ab_back_material comes before
   * abc_ic_arrow_drop_right_black_24dp because 'b' is lower than 'r' at the first point where they
   * differ.
   */
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230859;
  public static final int abc_ic_clear_material = 2131230860;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230861;
  public static final int abc_ic_go_search_api_material = 2131230862;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230863;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230864;
  public static final int abc_ic_menu_overflow_material = 2131230865;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230866;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230867;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230868;
  public static final int abc_ic_search_api_material = 2131230869;
  /**
   * The three abc_ic_star_black sizes come before every abc_ic_star_half name because "star_b"
   * sorts below "star_h". The half-star entries therefore start three values later, at 2131230873.
   */
  public static final int abc_ic_star_black_16dp = 2131230870;
  public static final int abc_ic_star_black_36dp = 2131230871;
  public static final int abc_ic_star_black_48dp = 2131230872;
  public static final int abc_ic_star_half_black_16dp = 2131230873;
  public static final int abc_ic_star_half_black_36dp = 2131230874;
  public static final int abc_ic_star_half_black_48dp = 2131230875;
  public static final int abc_ic_voice_search_api_material = 2131230876;
  /**
   * Within each holo pair, dark always precedes light, because 'd' sorts below 'l'.
   */
  public static final int abc_item_background_holo_dark = 2131230877;
  public static final int abc_item_background_holo_light = 2131230878;
  public static final int abc_list_divider_material = 2131230879;
  public static final int abc_list_divider_mtrl_alpha = 2131230880;
  public static final int abc_list_focused_holo = 2131230881;
  public static final int abc_list_longpressed_holo = 2131230882;
  public static final int abc_list_pressed_holo_dark = 2131230883;
  public static final int abc_list_pressed_holo_light = 2131230884;
  /**
   * abc_list_selector_background_transition sorts ahead of abc_list_selector_disabled and
   * abc_list_selector_holo because 'b' is lower than 'd' and 'h'.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 2131230885;
  public static final int abc_list_selector_background_transition_holo_light = 2131230886;
  public static final int abc_list_selector_disabled_holo_dark = 2131230887;
  public static final int abc_list_selector_disabled_holo_light = 2131230888;
  public static final int abc_list_selector_holo_dark = 2131230889;
  public static final int abc_list_selector_holo_light = 2131230890;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230891;
  public static final int abc_popup_background_mtrl_mult = 2131230892;
  public static final int abc_ratingbar_indicator_material = 2131230893;
  public static final int abc_ratingbar_material = 2131230894;
  public static final int abc_ratingbar_small_material = 2131230895;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230896;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230897;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230898;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230899;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230900;
  public static final int abc_seekbar_thumb_material = 2131230901;
  public static final int abc_seekbar_tick_mark_material = 2131230902;
  public static final int abc_seekbar_track_material = 2131230903;
  public static final int abc_spinner_mtrl_am_alpha = 2131230904;
  public static final int abc_spinner_textfield_background_material = 2131230905;
  public static final int abc_switch_thumb_material = 2131230906;
  public static final int abc_switch_track_mtrl_alpha = 2131230907;
  public static final int abc_tab_indicator_material = 2131230908;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230909;
  public static final int abc_text_cursor_material = 2131230910;
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230911;
  public static final int abc_text_select_handle_left_mtrl_light = 2131230912;
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230913;
  public static final int abc_text_select_handle_middle_mtrl_light = 2131230914;
  public static final int abc_text_select_handle_right_mtrl_dark = 2131230915;
  public static final int abc_text_select_handle_right_mtrl_light = 2131230916;
  /**
   * abc_textfield names follow the abc_text_select_handle names because, after "abc_text", '_'
   * (95) is below 'f' (102). The shorter prefix wins here only because its next character is
   * lower.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230917;
  public static final int abc_textfield_default_mtrl_alpha = 2131230918;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230919;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230920;
  public static final int abc_textfield_search_material = 2131230921;
  /**
   * Test Vector
   */
  public static final int abc_vector_test = 2131230922;
  /**
   * all_bg is 2131230923, one above the commented abc_vector_test just before it. "ab" sorts below
   * "al", so every abc_ name comes first.
   */
  public static final int all_bg = 2131230923;
  public static final int appwidget_month_preview = 2131230924;
  public static final int appwidget_today_preview = 2131230925;
  public static final int avd_hide_password = 2131230926;
  public static final int avd_show_password = 2131230927;
  /**
   * background drawable
   */
  public static final int bg_acivity_main_first_time = 2131230928;
  /**
   * This is 2131230929, directly after bg_acivity_main_first_time at 2131230928. The name
   * bg_acivity is used as it stands; a different spelling would land at a different point in the
   * order.
   */
  public static final int bg_all_edittext = 2131230929;
  /**
   * A name that is a prefix of another sorts first, so bg_all_edittext takes 2131230929 and
   * bg_all_edittext_wt_shadow takes 2131230930.
   */
  public static final int bg_all_edittext_wt_shadow = 2131230930;
  public static final int bg_chat_bubble_customer = 2131230931;
  public static final int bg_chat_bubble_shop = 2131230932;
  public static final int bg_chat_bubble_support = 2131230933;
  public static final int bg_dashed_line = 2131230934;
  public static final int bg_drawable_shadow = 2131230935;
  public static final int bg_fragment_pin = 2131230936;
  public static final int bg_fragment_pin_circle = 2131230937;
  public static final int bg_fragment_pin_circle_hover_blue = 2131230938;
  public static final int bg_fragment_pin_circle_hover_red = 2131230939;
  /**
   * bg_fragment_pin names keep their suffix order: plain, then _circle, _circle_hover_blue,
   * _circle_hover_red and _ripple. This runs from 2131230936 through 2131230940.
   */
  public static final int bg_fragment_pin_ripple = 2131230940;
  public static final int bg_fragment_settings_number = 2131230941;
  public static final int bg_fragment_settings_textview = 2131230942;
  /**
   * bg_frame_blue follows the bg_fragment group because "frag" sorts below "fram" ('g' before
   * 'm').
   */
  public static final int bg_frame_blue = 2131230943;
  public static final int bg_navigation_header_balance = 2131230944;
  public static final int bg_navigation_right_header_balance = 2131230945;
  public static final int bg_navigation_right_header_balance_left = 2131230946;
  public static final int bg_rv_cardview = 2131230947;
  public static final int bg_stroke_blue = 2131230948;
  public static final int bg_stroke_grey = 2131230949;
  public static final int bg_white_rectangle = 2131230950;
  public static final int bg_widget = 2131230951;
  /**
   * bg_wthdrawal is spelled as it stands and follows bg_widget because 'h' is below 't'. Within
   * the pair, clicked sorts before not_clicked.
   */
  public static final int bg_wthdrawal_currency_clicked = 2131230952;
  public static final int bg_wthdrawal_currency_not_clicked = 2131230953;
  /**
   * Every btn_ name follows every bg_ name because "bg" sorts below "bt".
   */
  public static final int btn_checkbox_checked_mtrl = 2131230954;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230955;
  public static final int btn_checkbox_unchecked_mtrl = 2131230956;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230957;
  public static final int btn_fragment_fkwallet = 2131230958;
  public static final int btn_fragment_withdrawal = 2131230959;
  public static final int btn_radio_off_mtrl = 2131230960;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230961;
  public static final int btn_radio_on_mtrl = 2131230962;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230963;
  public static final int common_full_open_on_phone = 2131230964;
  /**
   * The common_google_signin_btn group lists all icon variants (2131230965 to 2131230973) before
   * all text variants (2131230974 to 2131230982). Each half keeps the order dark, dark_focused,
   * dark_normal, dark_normal_background, disabled, light and the light variants.
   */
  public static final int common_google_signin_btn_icon_dark = 2131230965;
  public static final int common_google_signin_btn_icon_dark_focused = 2131230966;
  public static final int common_google_signin_btn_icon_dark_normal = 2131230967;
  public static final int common_google_signin_btn_icon_dark_normal_background = 2131230968;
  public static final int common_google_signin_btn_icon_disabled = 2131230969;
  public static final int common_google_signin_btn_icon_light = 2131230970;
  public static final int common_google_signin_btn_icon_light_focused = 2131230971;
  public static final int common_google_signin_btn_icon_light_normal = 2131230972;
  public static final int common_google_signin_btn_icon_light_normal_background = 2131230973;
  public static final int common_google_signin_btn_text_dark = 2131230974;
  public static final int common_google_signin_btn_text_dark_focused = 2131230975;
  public static final int common_google_signin_btn_text_dark_normal = 2131230976;
  public static final int common_google_signin_btn_text_dark_normal_background = 2131230977;
  public static final int common_google_signin_btn_text_disabled = 2131230978;
  public static final int common_google_signin_btn_text_light = 2131230979;
  public static final int common_google_signin_btn_text_light_focused = 2131230980;
  public static final int common_google_signin_btn_text_light_normal = 2131230981;
  public static final int common_google_signin_btn_text_light_normal_background = 2131230982;
  public static final int design_bottom_navigation_item_background = 2131230983;
  public static final int design_fab_background = 2131230984;
  public static final int design_ic_visibility = 2131230985;
  public static final int design_ic_visibility_off = 2131230986;
  public static final int design_password_eye = 2131230987;
  public static final int design_snackbar_background = 2131230988;
  public static final int fingerprint_dialog_error_to_fp = 2131230989;
  public static final int fingerprint_dialog_fp_to_error = 2131230990;
  public static final int googleg_disabled_color_18 = 2131230991;
  public static final int googleg_standard_color_18 = 2131230992;
  public static final int ic_add = 2131230993;
  public static final int ic_arrow_down_24dp = 2131230994;
  public static final int ic_calendar_black_24dp = 2131230995;
  public static final int ic_clear_black_24dp = 2131230996;
  /**
   * Numeric suffixes sort as text, and '_' (95) is above every digit (48 to 57). So ic_currency_1
   * is 2131230997, the very next value goes to ic_currency_106, and ic_currency_1_hover only
   * arrives at 2131231016, nineteen higher, after ic_currency_176_hover.
   */
  public static final int ic_currency_1 = 2131230997;
  public static final int ic_currency_106 = 2131230998;
  /**
   * Apart from _1, each numbered currency name is followed directly by its _hover name. For
   * example, ic_currency_106 is 2131230998 and ic_currency_106_hover is 2131230999.
   */
  public static final int ic_currency_106_hover = 2131230999;
  public static final int ic_currency_109 = 2131231000;
  public static final int ic_currency_109_hover = 2131231001;
  public static final int ic_currency_133 = 2131231002;
  public static final int ic_currency_133_hover = 2131231003;
  public static final int ic_currency_134 = 2131231004;
  public static final int ic_currency_134_hover = 2131231005;
  public static final int ic_currency_135 = 2131231006;
  public static final int ic_currency_135_hover = 2131231007;
  public static final int ic_currency_151 = 2131231008;
  public static final int ic_currency_151_hover = 2131231009;
  public static final int ic_currency_152 = 2131231010;
  public static final int ic_currency_152_hover = 2131231011;
  public static final int ic_currency_158 = 2131231012;
  public static final int ic_currency_158_hover = 2131231013;
  public static final int ic_currency_176 = 2131231014;
  public static final int ic_currency_176_hover = 2131231015;
  public static final int ic_currency_1_hover = 2131231016;
  /**
   * ic_currency_2 and ic_currency_2_hover sit side by side because no other name starts with
   * ic_currency_2. Their values are 2131231017 and 2131231018.
   */
  public static final int ic_currency_2 = 2131231017;
  public static final int ic_currency_2_hover = 2131231018;
  public static final int ic_currency_45 = 2131231019;
  public static final int ic_currency_45_hover = 2131231020;
  public static final int ic_currency_63 = 2131231021;
  public static final int ic_currency_63_hover = 2131231022;
  public static final int ic_currency_87 = 2131231023;
  public static final int ic_currency_87_hover = 2131231024;
  public static final int ic_currency_94 = 2131231025;
  public static final int ic_currency_94_hover = 2131231026;
  public static final int ic_edit_black_24dp = 2131231027;
  public static final int ic_fk_order = 2131231028;
  public static final int ic_fk_withdraw = 2131231029;
  /**
   * These suffixes are also in text order, not number order: _0, _1, _100, _106 and so on, with _2
   * at 2131231049 placed after _186, then _45 at 2131231050. Unlike ic_currency, this group has no
   * _hover names.
   */
  public static final int ic_fkwallet_currency_0 = 2131231030;
  public static final int ic_fkwallet_currency_1 = 2131231031;
  public static final int ic_fkwallet_currency_100 = 2131231032;
  public static final int ic_fkwallet_currency_106 = 2131231033;
  public static final int ic_fkwallet_currency_109 = 2131231034;
  public static final int ic_fkwallet_currency_114 = 2131231035;
  public static final int ic_fkwallet_currency_115 = 2131231036;
  public static final int ic_fkwallet_currency_123 = 2131231037;
  public static final int ic_fkwallet_currency_124 = 2131231038;
  public static final int ic_fkwallet_currency_132 = 2131231039;
  public static final int ic_fkwallet_currency_133 = 2131231040;
  public static final int ic_fkwallet_currency_136 = 2131231041;
  public static final int ic_fkwallet_currency_150 = 2131231042;
  public static final int ic_fkwallet_currency_157 = 2131231043;
  public static final int ic_fkwallet_currency_158 = 2131231044;
  public static final int ic_fkwallet_currency_161 = 2131231045;
  public static final int ic_fkwallet_currency_162 = 2131231046;
  public static final int ic_fkwallet_currency_174 = 2131231047;
  public static final int ic_fkwallet_currency_186 = 2131231048;
  public static final int ic_fkwallet_currency_2 = 2131231049;
  public static final int ic_fkwallet_currency_45 = 2131231050;
  public static final int ic_fkwallet_currency_63 = 2131231051;
  public static final int ic_fkwallet_currency_64 = 2131231052;
  public static final int ic_fkwallet_currency_67 = 2131231053;
  public static final int ic_fkwallet_currency_69 = 2131231054;
  public static final int ic_fkwallet_currency_70 = 2131231055;
  public static final int ic_fkwallet_currency_82 = 2131231056;
  public static final int ic_fkwallet_currency_83 = 2131231057;
  public static final int ic_fkwallet_currency_84 = 2131231058;
  public static final int ic_fkwallet_currency_87 = 2131231059;
  public static final int ic_fkwallet_currency_94 = 2131231060;
  /**
   * ic_fkwallet_grey_logo follows all the ic_fkwallet_currency names because 'c' sorts below 'g'.
   */
  public static final int ic_fkwallet_grey_logo = 2131231061;
  /**
   * ic_fragment names come after ic_fkwallet names because "fk" sorts below "fr". The ic_fk_ names
   * above precede ic_fkwallet because '_' is below 'w'.
   */
  public static final int ic_fragment_accounts_status_current = 2131231062;
  public static final int ic_fragment_currencies_history_application = 2131231063;
  public static final int ic_fragment_fkwallet_withdrawal_card = 2131231064;
  public static final int ic_fragment_help_check = 2131231065;
  public static final int ic_fragment_help_check_hover = 2131231066;
  public static final int ic_fragment_invoices_add = 2131231067;
  public static final int ic_fragment_invoices_history = 2131231068;
  public static final int ic_fragment_news_more = 2131231069;
  public static final int ic_fragment_orders = 2131231070;
  public static final int ic_fragment_payment_clear = 2131231071;
  public static final int ic_fragment_payment_search = 2131231072;
  public static final int ic_fragment_pin_backspace = 2131231073;
  /**
   * ic_fragment_purchaise, spelled as it stands, sorts just before ic_fragment_purchase_order
   * because 'i' is below 's'. They take 2131231074 and 2131231075.
   */
  public static final int ic_fragment_purchaise = 2131231074;
  public static final int ic_fragment_purchase_order = 2131231075;
  /**
   * The three ic_fragment_review_ names precede the two ic_fragment_reviews_ names because '_'
   * sorts below 's' after "review".
   */
  public static final int ic_fragment_review_negative = 2131231076;
  public static final int ic_fragment_review_neutral = 2131231077;
  public static final int ic_fragment_review_positive = 2131231078;
  public static final int ic_fragment_reviews_merchant_review = 2131231079;
  public static final int ic_fragment_reviews_review = 2131231080;
  public static final int ic_fragment_withdrawal_card = 2131231081;
  public static final int ic_fragment_withdrawal_dollar = 2131231082;
  public static final int ic_fragment_withdrawal_fkwallet_currency = 2131231083;
  public static final int ic_fragment_withdrawal_fkwallet_recyclerview_repeat = 2131231084;
  /**
   * The left and right arrow names are adjacent, 2131231085 and 2131231086, since only the
   * direction word differs.
   */
  public static final int ic_keyboard_arrow_left_black_24dp = 2131231085;
  public static final int ic_keyboard_arrow_right_black_24dp = 2131231086;
  public static final int ic_launcher_foreground = 2131231087;
  public static final int ic_menu_arrow_down_black_24dp = 2131231088;
  public static final int ic_menu_arrow_up_black_24dp = 2131231089;
  public static final int ic_mtrl_checked_circle = 2131231090;
  public static final int ic_mtrl_chip_checked_black = 2131231091;
  public static final int ic_mtrl_chip_checked_circle = 2131231092;
  public static final int ic_mtrl_chip_close_circle = 2131231093;
  /**
   * The ic_nav_ names form one unbroken run from 2131231094 to 2131231107.
   * ic_nav_withdrawal_fkwallet follows ic_nav_withdrawal because a prefix sorts before its
   * extensions.
   */
  public static final int ic_nav_accounts = 2131231094;
  public static final int ic_nav_currencies = 2131231095;
  public static final int ic_nav_help = 2131231096;
  public static final int ic_nav_invoices = 2131231097;
  public static final int ic_nav_log_out = 2131231098;
  public static final int ic_nav_mail = 2131231099;
  public static final int ic_nav_news = 2131231100;
  public static final int ic_nav_online_payments = 2131231101;
  public static final int ic_nav_orders = 2131231102;
  public static final int ic_nav_purchaise = 2131231103;
  public static final int ic_nav_reviews = 2131231104;
  public static final int ic_nav_settings = 2131231105;
  public static final int ic_nav_withdrawal = 2131231106;
  public static final int ic_nav_withdrawal_fkwallet = 2131231107;
  public static final int ic_notification_status_bar_logo = 2131231108;
  /**
   * ic_send and ic_send_fkwallet hold 2131231109 and 2131231110, the prefix first.
   */
  public static final int ic_send = 2131231109;
  public static final int ic_send_fkwallet = 2131231110;
  public static final int ic_star = 2131231111;
  public static final int ic_toolbar_zaltato_grey_logo = 2131231112;
  public static final int ic_toolbar_zaltato_menu = 2131231113;
  /**
   * ic_toolbat_fkwallet_menu is spelled as it stands. It follows both ic_toolbar_zaltato names
   * because 'r' is below 't'. It is 2131231114, the last value before the commented
   * ic_widget_barline at 2131231115.
   */
  public static final int ic_toolbat_fkwallet_menu = 2131231114;
  /**
   * Each ic_widget_ name is followed at once by a _png name one higher. ic_widget_barline is
   * 2131231115 and ic_widget_barline_png is 2131231116. img_widget_logo_zaltato_rounded and its
   * _png name follow the same pattern.
   */
  public static final int ic_widget_barline = 2131231115;
  public static final int ic_widget_barline_png = 2131231116;
  /**
   * Each _png partner sorts directly after its base name. That happens because the other names
   * that share the base extend it with a letter above '_', such as barline_png before profit.
   */
  public static final int ic_widget_profit = 2131231117;
  public static final int ic_widget_profit_png = 2131231118;
  public static final int ic_widget_shopping_cart = 2131231119;
  public static final int ic_widget_shopping_cart_png = 2131231120;
  /**
   * All img_ names follow all ic_ names because 'c' sorts below 'm'. img_activity_auth_camera is
   * 2131231121.
   */
  public static final int img_activity_auth_camera = 2131231121;
  public static final int img_logo_fkwallet = 2131231122;
  public static final int img_logo_zaltato = 2131231123;
  public static final int img_widget_logo_zaltato_rounded = 2131231124;
  public static final int img_widget_logo_zaltato_rounded_png = 2131231125;
  /**
   * The mtrl_ group runs from 2131231126 to 2131231135. mtrl_ic_ names sit between
   * mtrl_dropdown_arrow and mtrl_popupmenu_background by plain character order.
   */
  public static final int mtrl_dialog_background = 2131231126;
  public static final int mtrl_dropdown_arrow = 2131231127;
  public static final int mtrl_ic_arrow_drop_down = 2131231128;
  public static final int mtrl_ic_arrow_drop_up = 2131231129;
  public static final int mtrl_ic_cancel = 2131231130;
  public static final int mtrl_ic_error = 2131231131;
  /**
   * mtrl_popupmenu_background precedes mtrl_popupmenu_background_dark, the same prefix-first rule
   * seen for the _png pairs.
   */
  public static final int mtrl_popupmenu_background = 2131231132;
  public static final int mtrl_popupmenu_background_dark = 2131231133;
  public static final int mtrl_slider_label = 2131231134;
  public static final int mtrl_tabs_default_indicator = 2131231135;
  /**
   * navigation_empty_icon precedes every notification_ name because "na" sorts below "no".
   */
  public static final int navigation_empty_icon = 2131231136;
  public static final int notification_action_background = 2131231137;
  /**
   * notification_bg and its variants run in prefix-first order: plain bg, bg_low, bg_low_normal,
   * bg_low_pressed, bg_normal, bg_normal_pressed. That covers 2131231138 to 2131231143.
   */
  public static final int notification_bg = 2131231138;
  public static final int notification_bg_low = 2131231139;
  public static final int notification_bg_low_normal = 2131231140;
  public static final int notification_bg_low_pressed = 2131231141;
  public static final int notification_bg_normal = 2131231142;
  public static final int notification_bg_normal_pressed = 2131231143;
  public static final int notification_icon_background = 2131231144;
  public static final int notification_template_icon_bg = 2131231145;
  public static final int notification_template_icon_low_bg = 2131231146;
  public static final int notification_tile_bg = 2131231147;
  /**
   * notify_panel_notification_icon_bg follows every notification_ name because at the sixth
   * character 'i' is below 'y'.
   */
  public static final int notify_panel_notification_icon_bg = 2131231148;
  public static final int preference_list_divider_material = 2131231149;
  public static final int splash_screen = 2131231150;
  public static final int test_custom_background = 2131231151;
  /**
   * The dark and light tooltip frames close the class at 2131231152 and 2131231153. A new name
   * placed in this order would need the value already held by the name after it, so every later
   * value would have to move up by one to keep the one-step sequence.
   */
  public static final int tooltip_frame_dark = 2131231152;
  public static final int tooltip_frame_light = 2131231153;
}
