package com.calvotor.sgn.appmodulekit.pnote;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131361792;
        public static final int common_google_play_services_unknown_issue = 2131361793;
        public static final int fcm_fallback_notification_channel_label = 2131361795;
        public static final int status_bar_notification_info_overflow = 2131361808;

        private string() {
        }
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = {2130771968, 2130771969, 2130771970};
        public static final int[] FontFamily = {2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994};
        public static final int[] FontFamilyFont = {2130771988, 2130771995, 2130771996};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131427334;
        public static final int TextAppearance_Compat_Notification_Info = 2131427335;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427337;
        public static final int TextAppearance_Compat_Notification_Time = 2131427340;
        public static final int TextAppearance_Compat_Notification_Title = 2131427342;
        public static final int Theme_IAPTheme = 2131427347;
        public static final int Widget_Compat_NotificationActionContainer = 2131427352;
        public static final int Widget_Compat_NotificationActionText = 2131427353;

        private style() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131230723;
        public static final int notification_action_tombstone = 2131230724;
        public static final int notification_template_custom_big = 2131230731;
        public static final int notification_template_icon_group = 2131230732;
        public static final int notification_template_part_chronometer = 2131230736;
        public static final int notification_template_part_time = 2131230737;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131165184;
        public static final int google_play_services_version = 2131165185;
        public static final int status_bar_notification_info_maxnum = 2131165187;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131099651;
        public static final int action_divider = 2131099652;
        public static final int action_image = 2131099653;
        public static final int action_text = 2131099654;
        public static final int actions = 2131099655;
        public static final int async = 2131099657;
        public static final int blocking = 2131099659;
        public static final int chronometer = 2131099662;
        public static final int forever = 2131099664;
        public static final int icon = 2131099673;
        public static final int icon_group = 2131099674;
        public static final int info = 2131099675;
        public static final int italic = 2131099677;
        public static final int line1 = 2131099689;
        public static final int line3 = 2131099690;
        public static final int none = 2131099701;
        public static final int normal = 2131099702;
        public static final int notification_background = 2131099703;
        public static final int notification_main_column = 2131099704;
        public static final int notification_main_column_container = 2131099705;
        public static final int right_icon = 2131099708;
        public static final int right_side = 2131099709;
        public static final int text = 2131099713;
        public static final int text2 = 2131099714;
        public static final int time = 2131099715;
        public static final int title = 2131099716;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131034122;
        public static final int notification_bg = 2131034123;
        public static final int notification_bg_low = 2131034124;
        public static final int notification_bg_low_normal = 2131034125;
        public static final int notification_bg_low_pressed = 2131034126;
        public static final int notification_bg_normal = 2131034127;
        public static final int notification_bg_normal_pressed = 2131034128;
        public static final int notification_icon_background = 2131034129;
        public static final int notification_template_icon_bg = 2131034130;
        public static final int notification_template_icon_low_bg = 2131034131;
        public static final int notification_tile_bg = 2131034132;
        public static final int notify_panel_notification_icon_bg = 2131034133;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968579;
        public static final int compat_button_inset_vertical_material = 2130968580;
        public static final int compat_button_padding_horizontal_material = 2130968581;
        public static final int compat_button_padding_vertical_material = 2130968582;
        public static final int compat_control_corner_material = 2130968583;
        public static final int notification_action_icon_size = 2130968606;
        public static final int notification_action_text_size = 2130968607;
        public static final int notification_big_circle_margin = 2130968608;
        public static final int notification_content_margin_start = 2130968609;
        public static final int notification_large_icon_height = 2130968610;
        public static final int notification_large_icon_width = 2130968611;
        public static final int notification_main_column_padding_top = 2130968612;
        public static final int notification_media_narrow_margin = 2130968613;
        public static final int notification_right_icon_size = 2130968614;
        public static final int notification_right_side_padding_top = 2130968615;
        public static final int notification_small_icon_background_padding = 2130968616;
        public static final int notification_small_icon_size_as_large = 2130968617;
        public static final int notification_subtext_size = 2130968618;
        public static final int notification_top_pad = 2130968619;
        public static final int notification_top_pad_large_text = 2130968620;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130903049;
        public static final int notification_icon_bg_color = 2130903050;
        public static final int primary_text_default_material_dark = 2130903052;
        public static final int ripple_material_light = 2130903053;
        public static final int secondary_text_default_material_dark = 2130903054;
        public static final int secondary_text_default_material_light = 2130903055;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130837504;

        private bool() {
        }
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int font = 2130771988;
        public static final int fontProviderAuthority = 2130771989;
        public static final int fontProviderCerts = 2130771990;
        public static final int fontProviderFetchStrategy = 2130771991;
        public static final int fontProviderFetchTimeout = 2130771992;
        public static final int fontProviderPackage = 2130771993;
        public static final int fontProviderQuery = 2130771994;
        public static final int fontStyle = 2130771995;
        public static final int fontWeight = 2130771996;

        private attr() {
        }
    }
}
