package framework.reznic.net;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int analytics_global_config = 2131689472;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] AdsAttrs = new int[]{2130903074, 2130903075, 2130903076};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130903114, 2130903191, 2130903192};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130903107, 2130903129, 2130903239};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] com_facebook_like_view = new int[]{2130903131, 2130903133, 2130903134, 2130903138, 2130903139, 2130903141};
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 0;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 1;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 2;
        public static final int com_facebook_like_view_com_facebook_object_id = 3;
        public static final int com_facebook_like_view_com_facebook_object_type = 4;
        public static final int com_facebook_like_view_com_facebook_style = 5;
        public static final int[] com_facebook_login_view = new int[]{2130903132, 2130903136, 2130903137, 2130903142};
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = new int[]{2130903135, 2130903140};
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 0;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 1;
    }

    public static final class style {
        private style() {
        }

        public static final int MessengerButton = 2131558564;
        public static final int MessengerButtonText = 2131558571;
        public static final int MessengerButtonText_Blue = 2131558572;
        public static final int MessengerButtonText_Blue_Large = 2131558573;
        public static final int MessengerButtonText_Blue_Small = 2131558574;
        public static final int MessengerButtonText_White = 2131558575;
        public static final int MessengerButtonText_White_Large = 2131558576;
        public static final int MessengerButtonText_White_Small = 2131558577;
        public static final int MessengerButton_Blue = 2131558565;
        public static final int MessengerButton_Blue_Large = 2131558566;
        public static final int MessengerButton_Blue_Small = 2131558567;
        public static final int MessengerButton_White = 2131558568;
        public static final int MessengerButton_White_Large = 2131558569;
        public static final int MessengerButton_White_Small = 2131558570;
        public static final int Theme_IAPTheme = 2131558688;
        public static final int com_facebook_button = 2131558775;
        public static final int com_facebook_button_like = 2131558776;
        public static final int com_facebook_button_send = 2131558777;
        public static final int com_facebook_button_share = 2131558778;
        public static final int com_facebook_loginview_default_style = 2131558779;
        public static final int com_facebook_loginview_silver_style = 2131558780;
        public static final int tooltip_bubble_text = 2131558790;
    }

    public static final class string {
        private string() {
        }

        public static final int com_facebook_image_download_unknown_error = 2131492928;
        public static final int com_facebook_internet_permission_error_message = 2131492929;
        public static final int com_facebook_internet_permission_error_title = 2131492930;
        public static final int com_facebook_like_button_liked = 2131492931;
        public static final int com_facebook_like_button_not_liked = 2131492932;
        public static final int com_facebook_loading = 2131492933;
        public static final int com_facebook_loginview_cancel_action = 2131492934;
        public static final int com_facebook_loginview_log_in_button = 2131492935;
        public static final int com_facebook_loginview_log_in_button_long = 2131492936;
        public static final int com_facebook_loginview_log_out_action = 2131492937;
        public static final int com_facebook_loginview_log_out_button = 2131492938;
        public static final int com_facebook_loginview_logged_in_as = 2131492939;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131492940;
        public static final int com_facebook_send_button_text = 2131492941;
        public static final int com_facebook_share_button_text = 2131492942;
        public static final int com_facebook_tooltip_default = 2131492943;
        public static final int common_google_play_services_enable_button = 2131492944;
        public static final int common_google_play_services_enable_text = 2131492945;
        public static final int common_google_play_services_enable_title = 2131492946;
        public static final int common_google_play_services_install_button = 2131492947;
        public static final int common_google_play_services_install_text = 2131492948;
        public static final int common_google_play_services_install_title = 2131492949;
        public static final int common_google_play_services_notification_ticker = 2131492950;
        public static final int common_google_play_services_unknown_issue = 2131492951;
        public static final int common_google_play_services_unsupported_text = 2131492952;
        public static final int common_google_play_services_update_button = 2131492953;
        public static final int common_google_play_services_update_text = 2131492954;
        public static final int common_google_play_services_update_title = 2131492955;
        public static final int common_google_play_services_updating_text = 2131492956;
        public static final int common_google_play_services_wear_update_text = 2131492957;
        public static final int common_open_on_phone = 2131492958;
        public static final int common_signin_button_text = 2131492959;
        public static final int common_signin_button_text_long = 2131492960;
        public static final int gcm_fallback_notification_channel_label = 2131493007;
        public static final int messenger_send_button_text = 2131493052;
        public static final int s1 = 2131493092;
        public static final int s2 = 2131493093;
        public static final int s3 = 2131493094;
        public static final int s4 = 2131493095;
        public static final int s5 = 2131493096;
        public static final int s6 = 2131493097;
        public static final int s7 = 2131493098;
    }

    public static final class layout {
        private layout() {
        }

        public static final int com_facebook_activity_layout = 2131361820;
        public static final int com_facebook_login_fragment = 2131361821;
        public static final int com_facebook_tooltip_bubble = 2131361822;
        public static final int message = 2131361831;
        public static final int messenger_button_send_blue_large = 2131361832;
        public static final int messenger_button_send_blue_round = 2131361833;
        public static final int messenger_button_send_blue_small = 2131361834;
        public static final int messenger_button_send_white_large = 2131361835;
        public static final int messenger_button_send_white_round = 2131361836;
        public static final int messenger_button_send_white_small = 2131361837;
        public static final int splash_view = 2131361862;
    }

    public static final class integer {
        private integer() {
        }

        public static final int google_play_services_version = 2131296261;
    }

    public static final class id {
        private id() {
        }

        public static final int adjust_height = 2131230753;
        public static final int adjust_width = 2131230754;
        public static final int auto = 2131230763;
        public static final int automatic = 2131230764;
        public static final int bottom = 2131230771;
        public static final int box_count = 2131230772;
        public static final int button = 2131230773;
        public static final int center = 2131230776;
        public static final int com_facebook_body_frame = 2131230785;
        public static final int com_facebook_button_xout = 2131230786;
        public static final int com_facebook_fragment_container = 2131230787;
        public static final int com_facebook_login_activity_progress_bar = 2131230788;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131230789;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131230790;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131230791;
        public static final int dark = 2131230800;
        public static final int display_always = 2131230804;
        public static final int icon_only = 2131230833;
        public static final int inline = 2131230837;
        public static final int large = 2131230839;
        public static final int left = 2131230841;
        public static final int light = 2131230842;
        public static final int message_layout = 2131230883;
        public static final int message_name = 2131230884;
        public static final int message_text = 2131230885;
        public static final int messenger_send_button = 2131230886;
        public static final int never_display = 2131230895;
        public static final int none = 2131230912;
        public static final int normal = 2131230913;
        public static final int open_graph = 2131230918;
        public static final int page = 2131230923;
        public static final int radio = 2131230962;
        public static final int right = 2131230974;
        public static final int small = 2131231014;
        public static final int splashView = 2131231017;
        public static final int standard = 2131231022;
        public static final int text = 2131231028;
        public static final int text2 = 2131231029;
        public static final int top = 2131231043;
        public static final int unknown = 2131231046;
        public static final int wide = 2131231049;
        public static final int wrap_content = 2131231051;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int com_facebook_button_background = 2131165276;
        public static final int com_facebook_button_icon = 2131165277;
        public static final int com_facebook_button_like_background = 2131165278;
        public static final int com_facebook_button_like_icon_selected = 2131165279;
        public static final int com_facebook_button_login_silver_background = 2131165280;
        public static final int com_facebook_button_send_background = 2131165281;
        public static final int com_facebook_button_send_icon = 2131165282;
        public static final int com_facebook_close = 2131165283;
        public static final int com_facebook_profile_picture_blank_portrait = 2131165284;
        public static final int com_facebook_profile_picture_blank_square = 2131165285;
        public static final int com_facebook_tooltip_black_background = 2131165286;
        public static final int com_facebook_tooltip_black_bottomnub = 2131165287;
        public static final int com_facebook_tooltip_black_topnub = 2131165288;
        public static final int com_facebook_tooltip_black_xout = 2131165289;
        public static final int com_facebook_tooltip_blue_background = 2131165290;
        public static final int com_facebook_tooltip_blue_bottomnub = 2131165291;
        public static final int com_facebook_tooltip_blue_topnub = 2131165292;
        public static final int com_facebook_tooltip_blue_xout = 2131165293;
        public static final int common_full_open_on_phone = 2131165294;
        public static final int common_google_signin_btn_icon_dark = 2131165295;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165296;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165297;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165298;
        public static final int common_google_signin_btn_icon_disabled = 2131165299;
        public static final int common_google_signin_btn_icon_light = 2131165300;
        public static final int common_google_signin_btn_icon_light_focused = 2131165301;
        public static final int common_google_signin_btn_icon_light_normal = 2131165302;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165303;
        public static final int common_google_signin_btn_text_dark = 2131165304;
        public static final int common_google_signin_btn_text_dark_focused = 2131165305;
        public static final int common_google_signin_btn_text_dark_normal = 2131165306;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165307;
        public static final int common_google_signin_btn_text_disabled = 2131165308;
        public static final int common_google_signin_btn_text_light = 2131165309;
        public static final int common_google_signin_btn_text_light_focused = 2131165310;
        public static final int common_google_signin_btn_text_light_normal = 2131165311;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165312;
        public static final int googleg_disabled_color_18 = 2131165363;
        public static final int googleg_standard_color_18 = 2131165364;
        public static final int messenger_bubble_large_blue = 2131165433;
        public static final int messenger_bubble_large_white = 2131165434;
        public static final int messenger_bubble_small_blue = 2131165435;
        public static final int messenger_bubble_small_white = 2131165436;
        public static final int messenger_button_blue_bg_round = 2131165437;
        public static final int messenger_button_blue_bg_selector = 2131165438;
        public static final int messenger_button_send_round_shadow = 2131165439;
        public static final int messenger_button_white_bg_round = 2131165440;
        public static final int messenger_button_white_bg_selector = 2131165441;
        public static final int emo_im_angel = 2131165340;
        public static final int emo_im_cool = 2131165341;
        public static final int emo_im_crying = 2131165342;
        public static final int emo_im_embarrassed = 2131165343;
        public static final int emo_im_foot_in_mouth = 2131165344;
        public static final int emo_im_happy = 2131165345;
        public static final int emo_im_kissing = 2131165346;
        public static final int emo_im_laughing = 2131165347;
        public static final int emo_im_lips_are_sealed = 2131165348;
        public static final int emo_im_money_mouth = 2131165349;
        public static final int emo_im_sad = 2131165350;
        public static final int emo_im_surprised = 2131165351;
        public static final int emo_im_tongue_sticking_out = 2131165352;
        public static final int emo_im_undecided = 2131165353;
        public static final int emo_im_winking = 2131165354;
        public static final int emo_im_wtf = 2131165355;
        public static final int emo_im_yelling = 2131165356;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int com_facebook_likeboxcountview_border_radius = 2131099728;
        public static final int com_facebook_likeboxcountview_border_width = 2131099729;
        public static final int com_facebook_likeboxcountview_caret_height = 2131099730;
        public static final int com_facebook_likeboxcountview_caret_width = 2131099731;
        public static final int com_facebook_likeboxcountview_text_padding = 2131099732;
        public static final int com_facebook_likeboxcountview_text_size = 2131099733;
        public static final int com_facebook_likeview_edge_padding = 2131099734;
        public static final int com_facebook_likeview_internal_padding = 2131099735;
        public static final int com_facebook_likeview_text_size = 2131099736;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131099737;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131099738;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131099739;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131099740;
        public static final int com_facebook_share_button_padding_bottom = 2131099741;
        public static final int com_facebook_share_button_padding_left = 2131099742;
        public static final int com_facebook_share_button_padding_right = 2131099743;
        public static final int com_facebook_share_button_padding_top = 2131099744;
        public static final int com_facebook_share_button_text_size = 2131099745;
        public static final int com_facebook_tooltip_horizontal_padding = 2131099746;
    }

    public static final class color {
        private color() {
        }

        public static final int com_facebook_blue = 2131034151;
        public static final int com_facebook_button_background_color = 2131034152;
        public static final int com_facebook_button_background_color_disabled = 2131034153;
        public static final int com_facebook_button_background_color_pressed = 2131034154;
        public static final int com_facebook_button_like_background_color_selected = 2131034155;
        public static final int com_facebook_button_login_silver_background_color = 2131034156;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131034157;
        public static final int com_facebook_button_send_background_color = 2131034158;
        public static final int com_facebook_button_send_background_color_pressed = 2131034159;
        public static final int com_facebook_likeboxcountview_border_color = 2131034160;
        public static final int com_facebook_likeboxcountview_text_color = 2131034161;
        public static final int com_facebook_likeview_text_color = 2131034162;
        public static final int com_facebook_share_button_text_color = 2131034163;
        public static final int common_google_signin_btn_text_dark = 2131034164;
        public static final int common_google_signin_btn_text_dark_default = 2131034165;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034166;
        public static final int common_google_signin_btn_text_dark_focused = 2131034167;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034168;
        public static final int common_google_signin_btn_text_light = 2131034169;
        public static final int common_google_signin_btn_text_light_default = 2131034170;
        public static final int common_google_signin_btn_text_light_disabled = 2131034171;
        public static final int common_google_signin_btn_text_light_focused = 2131034172;
        public static final int common_google_signin_btn_text_light_pressed = 2131034173;
        public static final int common_google_signin_btn_tint = 2131034174;
    }

    public static final class attr {
        private attr() {
        }

        public static final int adSize = 2130903074;
        public static final int adSizes = 2130903075;
        public static final int adUnitId = 2130903076;
        public static final int buttonSize = 2130903107;
        public static final int circleCrop = 2130903114;
        public static final int colorScheme = 2130903129;
        public static final int com_facebook_auxiliary_view_position = 2130903131;
        public static final int com_facebook_confirm_logout = 2130903132;
        public static final int com_facebook_foreground_color = 2130903133;
        public static final int com_facebook_horizontal_alignment = 2130903134;
        public static final int com_facebook_is_cropped = 2130903135;
        public static final int com_facebook_login_text = 2130903136;
        public static final int com_facebook_logout_text = 2130903137;
        public static final int com_facebook_object_id = 2130903138;
        public static final int com_facebook_object_type = 2130903139;
        public static final int com_facebook_preset_size = 2130903140;
        public static final int com_facebook_style = 2130903141;
        public static final int com_facebook_tooltip_mode = 2130903142;
        public static final int imageAspectRatio = 2130903191;
        public static final int imageAspectRatioAdjust = 2130903192;
        public static final int scopeUris = 2130903239;
    }
}
