package com.zalnevik.aar;

public final class R {

    private R() {}

    public static final class array {
        private array() {}

        public static final int com_google_android_gms_fonts_certs = 2130903040;
        public static final int com_google_android_gms_fonts_certs_dev = 2130903041;
        public static final int com_google_android_gms_fonts_certs_prod = 2130903042;
        public static final int preloaded_fonts = 2130903043;
    }

    public static final class color {
        private color() {}

        public static final int black = 2131099702;
        public static final int black_alpha_20 = 2131099703;
        public static final int black_alpha_30 = 2131099704;
        public static final int black_alpha_5 = 2131099705;
        public static final int black_alpha_50 = 2131099706;
        public static final int black_alpha_60 = 2131099707;
        public static final int black_alpha_80 = 2131099708;
        public static final int black_with_alpha = 2131099709;
        public static final int colorAccent = 2131099728;
        public static final int colorAds = 2131099729;
        public static final int colorBackground = 2131099730;
        public static final int colorDisable = 2131099731;
        public static final int colorGrayAds = 2131099732;
        public static final int colorPrimary = 2131099733;
        public static final int colorPrimaryDark = 2131099734;
        public static final int colorWhite = 2131099735;
        public static final int color_3346F1 = 2131099736;
        public static final int color_9E9E9E = 2131099737;
        public static final int color_FFA510 = 2131099738;
        public static final int color_bg_main = 2131099739;
        public static final int color_main = 2131099740;
        public static final int colorindicator = 2131099741;
        public static final int gntAdGreen = 2131099761;
        public static final int gntBlack = 2131099762;
        public static final int gntBlue = 2131099763;
        public static final int gntGray = 2131099764;
        public static final int gntGreen = 2131099765;
        public static final int gntOutline = 2131099766;
        public static final int gntRed = 2131099767;
        public static final int gntTestBackgroundColor = 2131099768;
        public static final int gntTestBackgroundColor2 = 2131099769;
        public static final int gntWhite = 2131099770;
        public static final int lightTransparent = 2131099783;
        public static final int purple_200 = 2131099866;
        public static final int purple_500 = 2131099867;
        public static final int purple_700 = 2131099868;
        public static final int stockeCard = 2131099876;
        public static final int teal_200 = 2131099883;
        public static final int teal_700 = 2131099884;
        public static final int textColor = 2131099885;
        public static final int text_exit = 2131099886;
        public static final int white = 2131099904;
        public static final int whiteBlur = 2131099905;
        public static final int yellow = 2131099906;
    }

    public static final class dimen {
        private dimen() {}

        public static final int indicator_size = 2131165316;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ad_png = 2131230846;
        public static final int ads_icon = 2131230850;
        public static final int ads_icon_rounded = 2131230851;
        public static final int ads_progress_drawable = 2131230852;
        public static final int adx_bg_native_home = 2131230853;
        public static final int adx_bg_native_language = 2131230854;
        public static final int adx_border_cta_native_language = 2131230855;
        public static final int bg_ads_fallback_light = 2131230905;
        public static final int bg_ads_icon_blue = 2131230906;
        public static final int bg_ads_icon_green = 2131230907;
        public static final int bg_ads_icon_light_blue = 2131230908;
        public static final int bg_ads_icon_orange = 2131230909;
        public static final int bg_ads_icon_red = 2131230910;
        public static final int bg_ads_icon_transparent = 2131230911;
        public static final int bg_ads_icon_yellow = 2131230912;
        public static final int bg_ads_puzzle_icon = 2131230913;
        public static final int bg_black_border = 2131230914;
        public static final int bg_bn_ad_badge = 2131230915;
        public static final int bg_bn_close_rail = 2131230916;
        public static final int bg_bn_countdown_ring_blue = 2131230917;
        public static final int bg_bn_countdown_ring_green = 2131230918;
        public static final int bg_bn_countdown_ring_orange = 2131230919;
        public static final int bg_bn_coupon_badge = 2131230920;
        public static final int bg_bn_cta_blue = 2131230921;
        public static final int bg_bn_cta_green = 2131230922;
        public static final int bg_bn_dark_panel = 2131230923;
        public static final int bg_bn_identity_rail = 2131230924;
        public static final int bg_bn_progress_fill = 2131230925;
        public static final int bg_bn_progress_horizontal_blue = 2131230926;
        public static final int bg_bn_progress_horizontal_blue_glow = 2131230927;
        public static final int bg_bn_progress_horizontal_green = 2131230928;
        public static final int bg_bn_progress_horizontal_green_glow = 2131230929;
        public static final int bg_bn_segment_purple_selector = 2131230930;
        public static final int bg_bn_segment_red_selector = 2131230931;
        public static final int bg_bn_segment_yellow_selector = 2131230932;
        public static final int bg_bn_timer_chip = 2131230933;
        public static final int bg_bn_timer_circle = 2131230934;
        public static final int bg_btn_bg002_01 = 2131230935;
        public static final int bg_btn_bg002_02 = 2131230936;
        public static final int bg_btn_bg005_01 = 2131230937;
        public static final int bg_btn_bg005_02 = 2131230938;
        public static final int bg_btn_bg005_03 = 2131230939;
        public static final int bg_btn_green = 2131230940;
        public static final int bg_btn_install = 2131230941;
        public static final int bg_btn_merc_single_install_1 = 2131230942;
        public static final int bg_btn_orange = 2131230943;
        public static final int bg_btn_play_01 = 2131230944;
        public static final int bg_btn_play_02 = 2131230945;
        public static final int bg_btn_play_03 = 2131230946;
        public static final int bg_btn_play_04 = 2131230947;
        public static final int bg_btn_play_05 = 2131230948;
        public static final int bg_btn_play_06 = 2131230949;
        public static final int bg_btn_play_07 = 2131230950;
        public static final int bg_btn_play_08 = 2131230951;
        public static final int bg_btn_play_09 = 2131230952;
        public static final int bg_btn_play_10 = 2131230953;
        public static final int bg_btn_play_11 = 2131230954;
        public static final int bg_btn_play_12 = 2131230955;
        public static final int bg_btn_play_13 = 2131230956;
        public static final int bg_btn_play_14 = 2131230957;
        public static final int bg_btn_play_15 = 2131230958;
        public static final int bg_btn_play_16 = 2131230959;
        public static final int bg_btn_play_17 = 2131230960;
        public static final int bg_btn_play_18 = 2131230961;
        public static final int bg_btn_play_19 = 2131230962;
        public static final int bg_button_app_transparent = 2131230963;
        public static final int bg_capture_button = 2131230964;
        public static final int bg_conner_home = 2131230965;
        public static final int bg_cta_gold = 2131230966;
        public static final int bg_custom_progressbar = 2131230967;
        public static final int bg_debug_button = 2131230968;
        public static final int bg_dialog_number_ads = 2131230969;
        public static final int bg_dialog_round = 2131230970;
        public static final int bg_duration = 2131230971;
        public static final int bg_fs_universal_12_ad_label = 2131230972;
        public static final int bg_fs_universal_12_arrow_circle = 2131230973;
        public static final int bg_fs_universal_12_countdown = 2131230974;
        public static final int bg_fs_universal_12_cta_green = 2131230975;
        public static final int bg_fs_universal_12_inner_stroke = 2131230976;
        public static final int bg_fs_universal_12_surface = 2131230977;
        public static final int bg_fs_universal_13_footer_fade = 2131230978;
        public static final int bg_fs_universal_13_icon_shadow = 2131230979;
        public static final int bg_gradient = 2131230980;
        public static final int bg_gradient_ads = 2131230981;
        public static final int bg_gradient_darkgreen = 2131230982;
        public static final int bg_gradient_get_started = 2131230983;
        public static final int bg_gradient_green = 2131230984;
        public static final int bg_green_border = 2131230985;
        public static final int bg_icon_down = 2131230986;
        public static final int bg_layout_ad_icon_merc_single_install_1 = 2131230987;
        public static final int bg_layout_ad_info_merc_single_install_1 = 2131230988;
        public static final int bg_layout_ad_info_puzzle = 2131230989;
        public static final int bg_open_store_pill = 2131230990;
        public static final int bg_orange_border = 2131230991;
        public static final int bg_progress_fill = 2131230992;
        public static final int bg_progress_track = 2131230993;
        public static final int bg_puzzle_button = 2131230994;
        public static final int bg_puzzle_button_2 = 2131230995;
        public static final int bg_tim_count_square = 2131230996;
        public static final int bg_transparent_mrec = 2131230997;
        public static final int bg_txt_time_count = 2131230998;
        public static final int bg_yellow_gradient_transparent = 2131230999;
        public static final int bike_stunt_splash = 2131231000;
        public static final int border_active = 2131231001;
        public static final int border_edittext = 2131231002;
        public static final int border_fs_01 = 2131231003;
        public static final int border_fs_02 = 2131231004;
        public static final int border_fs_white = 2131231005;
        public static final int border_overlay_01 = 2131231006;
        public static final int border_overlay_bg002002_02 = 2131231007;
        public static final int border_overlay_bg002_01 = 2131231008;
        public static final int border_overlay_bg005_01 = 2131231009;
        public static final int border_overlay_bg005_02 = 2131231010;
        public static final int border_overlay_orange = 2131231011;
        public static final int border_overlay_rounded_dark = 2131231012;
        public static final int border_overlay_rounded_dark_blue = 2131231013;
        public static final int border_overlay_rounded_light_blue = 2131231014;
        public static final int btn_close_transparent = 2131231019;
        public static final int btn_cta_blue = 2131231020;
        public static final int btn_cta_blue_houseclean = 2131231021;
        public static final int btn_cta_blue_rounded = 2131231022;
        public static final int btn_cta_green = 2131231023;
        public static final int btn_cta_light_blue = 2131231024;
        public static final int btn_cta_light_blue_gradient = 2131231025;
        public static final int btn_cta_light_green_gradient = 2131231026;
        public static final int btn_cta_orange = 2131231027;
        public static final int btn_cta_radient_blue_purple = 2131231028;
        public static final int btn_cta_red = 2131231029;
        public static final int btn_cta_rounded_light_blue = 2131231030;
        public static final int btn_cta_white = 2131231031;
        public static final int btn_cta_yellow = 2131231032;
        public static final int btn_overlay_gradient_01 = 2131231033;
        public static final int button_ok = 2131231038;
        public static final int ic_checked_new = 2131231068;
        public static final int ic_china = 2131231069;
        public static final int ic_croatia = 2131231070;
        public static final int ic_czech_republic = 2131231071;
        public static final int ic_done_language = 2131231072;
        public static final int ic_dutch = 2131231073;
        public static final int ic_english = 2131231074;
        public static final int ic_filipino = 2131231075;
        public static final int ic_france = 2131231076;
        public static final int ic_fs_universal_12_arrow_right = 2131231077;
        public static final int ic_german = 2131231078;
        public static final int ic_hindi = 2131231079;
        public static final int ic_indonesian = 2131231080;
        public static final int ic_italian = 2131231081;
        public static final int ic_japanese = 2131231082;
        public static final int ic_korean = 2131231083;
        public static final int ic_malay = 2131231084;
        public static final int ic_open_store_play = 2131231085;
        public static final int ic_permission = 2131231086;
        public static final int ic_polish = 2131231087;
        public static final int ic_portugal = 2131231088;
        public static final int ic_russian = 2131231089;
        public static final int ic_serbian = 2131231090;
        public static final int ic_spanish = 2131231091;
        public static final int ic_swedish = 2131231092;
        public static final int ic_turkish = 2131231093;
        public static final int ic_uncheck_new = 2131231094;
        public static final int ic_vietnamese = 2131231095;
        public static final int ic_view_select = 2131231096;
        public static final int ic_view_un_select = 2131231097;
        public static final int icon_ad = 2131231098;
        public static final int icon_ad_bg = 2131231099;
        public static final int icon_bn_download_white = 2131231100;
        public static final int icon_close = 2131231101;
        public static final int icon_close_no_circle = 2131231102;
        public static final int icon_delete = 2131231103;
        public static final int icon_down = 2131231104;
        public static final int icon_down_no_circle = 2131231105;
        public static final int icon_help = 2131231106;
        public static final int icon_info = 2131231107;
        public static final int icon_save = 2131231108;
        public static final int icon_skip = 2131231109;
        public static final int icon_star = 2131231110;
        public static final int icon_star_outline = 2131231111;
        public static final int logo_bike_stunt = 2131231112;
        public static final int logo_houseclean_rm_bg = 2131231113;
        public static final int story_1_op_1 = 2131231283;
        public static final int story_1_op_2 = 2131231284;
        public static final int story_1_op_3 = 2131231285;
    }

    public static final class font {
        private font() {}

        public static final int cucho = 2131296256;
        public static final int cucho_bold = 2131296257;
        public static final int cucho_ornament = 2131296258;
        public static final int inter = 2131296259;
        public static final int inter_bold = 2131296260;
        public static final int inter_medium = 2131296261;
        public static final int main_font = 2131296262;
        public static final int saira_condensed_black = 2131296263;
        public static final int saira_condensed_bold = 2131296264;
    }

    public static final class id {
        private id() {}

        public static final int adContainer = 2131361860;
        public static final int adCounterText = 2131361861;
        public static final int adProgressBar = 2131361862;
        public static final int ad_advertiser = 2131361863;
        public static final int ad_app_icon = 2131361864;
        public static final int ad_body = 2131361866;
        public static final int ad_call_to_action = 2131361867;
        public static final int ad_card = 2131361868;
        public static final int ad_choices_container = 2131361869;
        public static final int ad_choices_media = 2131361870;
        public static final int ad_close_app_icon = 2131361871;
        public static final int ad_close_app_name = 2131361872;
        public static final int ad_close_button = 2131361873;
        public static final int ad_close_preview_button = 2131361874;
        public static final int ad_description = 2131361877;
        public static final int ad_expand_app_icon = 2131361878;
        public static final int ad_expand_call_to_action = 2131361879;
        public static final int ad_expand_close_button = 2131361880;
        public static final int ad_expand_headline = 2131361881;
        public static final int ad_expand_time_count = 2131361882;
        public static final int ad_headline = 2131361883;
        public static final int ad_label = 2131361885;
        public static final int ad_media = 2131361886;
        public static final int ad_unit_content = 2131361889;
        public static final int banner_collapse_ad_view = 2131361928;
        public static final int banner_combined_root = 2131361929;
        public static final int banner_countdown_progress = 2131361932;
        public static final int banner_countdown_progress_glow = 2131361933;
        public static final int banner_countdown_segments = 2131361934;
        public static final int banner_expand_ad_view = 2131361935;
        public static final int bottom_section = 2131361945;
        public static final int btnAll = 2131361955;
        public static final int btnClear = 2131361956;
        public static final int btnD = 2131361957;
        public static final int btnE = 2131361958;
        public static final int btnI = 2131361959;
        public static final int btnW = 2131361960;
        public static final int btn_close_popup = 2131361961;
        public static final int btn_hide_banner = 2131361962;
        public static final int btn_hide_reload = 2131361963;
        public static final int btn_language_intro = 2131361964;
        public static final int btn_load_banner = 2131361965;
        public static final int btn_load_fullscreen_single = 2131361966;
        public static final int btn_load_interstitial = 2131361967;
        public static final int btn_load_overlay_fullscreen = 2131361968;
        public static final int btn_load_overlay_popup = 2131361969;
        public static final int btn_load_overlay_reload = 2131361970;
        public static final int btn_next = 2131361971;
        public static final int btn_show_banner = 2131361972;
        public static final int btn_show_fullscreen_single = 2131361973;
        public static final int btn_show_interstitial = 2131361974;
        public static final int btn_show_overlay_fullscreen = 2131361975;
        public static final int btn_show_overlay_popup = 2131361976;
        public static final int btn_show_overlay_reload = 2131361977;
        public static final int btn_stop_reload = 2131361978;
        public static final int cardView = 2131361986;
        public static final int checkbox_language = 2131361994;
        public static final int close_container = 2131361998;
        public static final int container = 2131362002;
        public static final int debug_container = 2131362013;
        public static final int edtFilter = 2131362042;
        public static final int fr_ads = 2131362049;
        public static final int header_section = 2131362060;
        public static final int icon_card = 2131362068;
        public static final int img_background = 2131362077;
        public static final int img_guide = 2131362078;
        public static final int img_language = 2131362079;
        public static final int img_view_demo = 2131362080;
        public static final int indicatorContainer = 2131362083;
        public static final int layout_loading = 2131362095;
        public static final int layout_rating = 2131362096;
        public static final int layout_text_content = 2131362097;
        public static final int linearLayout = 2131362104;
        public static final int linearLayout2 = 2131362105;
        public static final int linearLayout3 = 2131362106;
        public static final int linearLayout4 = 2131362107;
        public static final int linearLayout5 = 2131362108;
        public static final int main = 2131362113;
        public static final int media_border = 2131362303;
        public static final int native_ad_view = 2131362312;
        public static final int native_overlay_tag = 2131362318;
        public static final int progressBar = 2131362349;
        public static final int rating_row = 2131362354;
        public static final int rcl_language = 2131362356;
        public static final int recyclerLogs = 2131362358;
        public static final int sceneContainer = 2131362371;
        public static final int sequenceProgressPanel = 2131362388;
        public static final int shimmerNative = 2131362391;
        public static final int shimmer_ads = 2131362392;
        public static final int shimmer_native_large = 2131362393;
        public static final int textView2 = 2131362447;
        public static final int toolbar_language = 2131362454;
        public static final int top_card_start = 2131362457;
        public static final int tv_ad_badge = 2131362461;
        public static final int tv_free = 2131362462;
        public static final int tv_title = 2131362463;
        public static final int tv_title_language = 2131362464;
        public static final int txtLog = 2131362465;
        public static final int txt_time_count = 2131362466;
        public static final int txt_time_extra = 2131362467;
        public static final int view_pager2 = 2131362475;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_debug_overlay = 2131558428;
        public static final int activity_intro_ads = 2131558429;
        public static final int activity_language = 2131558430;
        public static final int activity_main = 2131558431;
        public static final int activity_multiple_native_ads_full_screen = 2131558432;
        public static final int activity_sequence_native_ads = 2131558433;
        public static final int activity_single_native_ad_full_screen = 2131558434;
        public static final int activity_single_transparent_native_ad_full_screen = 2131558435;
        public static final int activity_splash = 2131558436;
        public static final int ads_shimmer_native_large = 2131558438;
        public static final int ads_shimmer_native_small = 2131558439;
        public static final int ads_shimmer_native_small_2 = 2131558440;
        public static final int bgp_012_014_splash_01 = 2131558443;
        public static final int bike_stunt_splash_01 = 2131558444;
        public static final int bn_single_transparent_01_collapse = 2131558445;
        public static final int bn_single_transparent_01_expand = 2131558446;
        public static final int bn_single_transparent_02_collapse = 2131558447;
        public static final int bn_single_transparent_02_expand = 2131558448;
        public static final int bn_single_transparent_03_collapse = 2131558449;
        public static final int bn_single_transparent_03_expand = 2131558450;
        public static final int bn_single_transparent_04_collapse = 2131558451;
        public static final int bn_single_transparent_04_expand = 2131558452;
        public static final int bn_single_transparent_05_collapse = 2131558453;
        public static final int bn_single_transparent_05_expand = 2131558454;
        public static final int bn_single_transparent_06_collapse = 2131558455;
        public static final int bn_single_transparent_06_expand = 2131558456;
        public static final int bn_single_transparent_07_collapse = 2131558457;
        public static final int bn_single_transparent_07_expand = 2131558458;
        public static final int bn_single_transparent_08_collapse = 2131558459;
        public static final int bn_single_transparent_08_expand = 2131558460;
        public static final int bn_single_transparent_09_collapse = 2131558461;
        public static final int bn_single_transparent_09_expand = 2131558462;
        public static final int bn_single_transparent_10_collapse = 2131558463;
        public static final int bn_single_transparent_10_expand = 2131558464;
        public static final int bn_single_transparent_11_collapse = 2131558465;
        public static final int bn_single_transparent_11_expand = 2131558466;
        public static final int bn_single_transparent_12_collapse = 2131558467;
        public static final int bn_single_transparent_12_expand = 2131558468;
        public static final int bn_single_transparent_13_collapse = 2131558469;
        public static final int bn_single_transparent_13_expand = 2131558470;
        public static final int bn_single_transparent_14_collapse = 2131558471;
        public static final int bn_single_transparent_14_expand = 2131558472;
        public static final int bn_single_transparent_15_collapse = 2131558473;
        public static final int bn_single_transparent_15_expand = 2131558474;
        public static final int bn_single_transparent_16_collapse = 2131558475;
        public static final int bn_single_transparent_16_expand = 2131558476;
        public static final int bn_single_transparent_17_collapse = 2131558477;
        public static final int bn_single_transparent_17_expand = 2131558478;
        public static final int bn_single_transparent_18_collapse = 2131558479;
        public static final int bn_single_transparent_18_expand = 2131558480;
        public static final int bn_single_transparent_19_collapse = 2131558481;
        public static final int bn_single_transparent_19_expand = 2131558482;
        public static final int bn_single_transparent_20_collapse = 2131558483;
        public static final int bn_single_transparent_20_expand = 2131558484;
        public static final int bn_single_transparent_21_collapse = 2131558485;
        public static final int bn_single_transparent_21_expand = 2131558486;
        public static final int bn_single_transparent_22_collapse = 2131558487;
        public static final int bn_single_transparent_23_collapse = 2131558488;
        public static final int bn_single_transparent_24_collapse = 2131558489;
        public static final int dialog_translating = 2131558494;
        public static final int fragment_log = 2131558495;
        public static final int fs_multi_01 = 2131558496;
        public static final int fs_sequence_01 = 2131558497;
        public static final int fs_single_transparent_01 = 2131558498;
        public static final int fs_single_transparent_02 = 2131558499;
        public static final int fs_single_transparent_03 = 2131558500;
        public static final int fs_single_transparent_04 = 2131558501;
        public static final int fs_single_transparent_05 = 2131558502;
        public static final int fs_single_transparent_06 = 2131558503;
        public static final int fs_single_transparent_07 = 2131558504;
        public static final int fs_single_universal_01 = 2131558505;
        public static final int fs_single_universal_02 = 2131558506;
        public static final int fs_single_universal_03 = 2131558507;
        public static final int fs_single_universal_04 = 2131558508;
        public static final int fs_single_universal_05 = 2131558509;
        public static final int fs_single_universal_06 = 2131558510;
        public static final int fs_single_universal_07 = 2131558511;
        public static final int fs_single_universal_08 = 2131558512;
        public static final int fs_single_universal_09 = 2131558513;
        public static final int fs_single_universal_10 = 2131558514;
        public static final int fs_single_universal_11 = 2131558515;
        public static final int fs_single_universal_12 = 2131558516;
        public static final int fs_single_universal_13 = 2131558517;
        public static final int item_intro_ad = 2131558522;
        public static final int item_language = 2131558523;
        public static final int item_log = 2131558524;
        public static final int mrec_single_01_35_bottom = 2131558592;
        public static final int mrec_single_01_45_bottom = 2131558593;
        public static final int mrec_single_02_45_bottom = 2131558594;
        public static final int mrec_single_03_45_bottom = 2131558595;
        public static final int mrec_single_04_45_bottom = 2131558596;
        public static final int mrec_single_05_45_bottom = 2131558597;
        public static final int mrec_single_manual_01 = 2131558598;
        public static final int mrec_single_manual_02 = 2131558599;
        public static final int mrec_single_manual_03 = 2131558600;
        public static final int mrec_single_manual_04 = 2131558601;
        public static final int mrec_single_manual_05 = 2131558602;
        public static final int mrec_single_manual_06 = 2131558603;
        public static final int mrec_single_manual_07 = 2131558604;
        public static final int mrec_single_manual_08 = 2131558605;
        public static final int mrec_single_manual_09 = 2131558606;
        public static final int mrec_single_manual_10 = 2131558607;
        public static final int mrec_single_manual_11 = 2131558608;
        public static final int mrec_single_manual_12 = 2131558609;
        public static final int mrec_single_manual_13 = 2131558610;
        public static final int mrec_single_manual_14 = 2131558611;
    }

    public static final class raw {
        private raw() {}

        public static final int anim_gif_hand_json = 2131755008;
        public static final int bg_music = 2131755011;
        public static final int handtouch_pointer = 2131755014;
        public static final int loading_color = 2131755015;
    }

    public static final class string {
        private string() {}

        public static final int EMU_SAMSUNG = 2131820544;
        public static final int REDMI_NOTE_12_TURBO = 2131820550;
        public static final int UNKNOWN = 2131820551;
        public static final int ZTE_BLADE_A55 = 2131820552;
        public static final int admob_app_id = 2131820580;
        public static final int admob_app_open = 2131820581;
        public static final int admob_banner = 2131820582;
        public static final int admob_interstitial = 2131820583;
        public static final int admob_native_image = 2131820584;
        public static final int admob_native_video = 2131820585;
        public static final int admob_rewarded = 2131820586;
        public static final int btn_get_started = 2131820601;
        public static final int btn_next = 2131820602;
        public static final int get_started = 2131820663;
        public static final int hello_blank_fragment = 2131820668;
        public static final int language = 2131820669;
        public static final int txt_later = 2131820869;
        public static final int txt_rate_5_star = 2131820870;
        public static final int txt_subtext_onboarding_welcome = 2131820871;
        public static final int txt_title_onboarding_1 = 2131820872;
        public static final int txt_title_onboarding_2 = 2131820873;
        public static final int txt_title_onboarding_3 = 2131820874;
        public static final int txt_title_onboarding_welcome = 2131820875;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 2131886086;
        public static final int Theme_AdMobInterstitialNoTitle = 2131886334;
        public static final int Theme_FullscreenAd = 2131886357;
        public static final int Theme_Transparent = 2131886360;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int gma_ad_services_config = 2132017154;
    }
}
