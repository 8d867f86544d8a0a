package com.ixriza.sdk.identifier;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130903367;
        public static final int fontProviderAuthority = 2130903369;
        public static final int fontProviderCerts = 2130903370;
        public static final int fontProviderFetchStrategy = 2130903371;
        public static final int fontProviderFetchTimeout = 2130903372;
        public static final int fontProviderPackage = 2130903373;
        public static final int fontProviderQuery = 2130903374;
        public static final int fontStyle = 2130903375;
        public static final int fontWeight = 2130903377;
        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034412;
        public static final int notification_icon_bg_color = 2131034413;
        public static final int notification_material_background_media_default_color = 2131034414;
        public static final int primary_text_default_material_dark = 2131034564;
        public static final int ripple_material_light = 2131034575;
        public static final int secondary_text_default_material_dark = 2131034577;
        public static final int secondary_text_default_material_light = 2131034578;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099768;
        public static final int compat_button_inset_vertical_material = 2131099769;
        public static final int compat_button_padding_horizontal_material = 2131099770;
        public static final int compat_button_padding_vertical_material = 2131099771;
        public static final int compat_control_corner_material = 2131099772;
        public static final int notification_action_icon_size = 2131100054;
        public static final int notification_action_text_size = 2131100055;
        public static final int notification_big_circle_margin = 2131100056;
        public static final int notification_content_margin_start = 2131100057;
        public static final int notification_large_icon_height = 2131100058;
        public static final int notification_large_icon_width = 2131100059;
        public static final int notification_main_column_padding_top = 2131100060;
        public static final int notification_media_narrow_margin = 2131100061;
        public static final int notification_right_icon_size = 2131100062;
        public static final int notification_right_side_padding_top = 2131100063;
        public static final int notification_small_icon_background_padding = 2131100064;
        public static final int notification_small_icon_size_as_large = 2131100065;
        public static final int notification_subtext_size = 2131100066;
        public static final int notification_top_pad = 2131100067;
        public static final int notification_top_pad_large_text = 2131100068;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165427;
        public static final int notification_bg = 2131165428;
        public static final int notification_bg_low = 2131165429;
        public static final int notification_bg_low_normal = 2131165430;
        public static final int notification_bg_low_pressed = 2131165431;
        public static final int notification_bg_normal = 2131165432;
        public static final int notification_bg_normal_pressed = 2131165433;
        public static final int notification_icon_background = 2131165434;
        public static final int notification_template_icon_bg = 2131165435;
        public static final int notification_template_icon_low_bg = 2131165436;
        public static final int notification_tile_bg = 2131165437;
        public static final int notify_panel_notification_icon_bg = 2131165438;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131296301;
        public static final int action_container = 2131296309;
        public static final int action_divider = 2131296311;
        public static final int action_image = 2131296312;
        public static final int action_text = 2131296318;
        public static final int actions = 2131296319;
        public static final int async = 2131296329;
        public static final int blocking = 2131296341;
        public static final int cancel_action = 2131296364;
        public static final int chronometer = 2131296405;
        public static final int end_padder = 2131296491;
        public static final int forever = 2131296526;
        public static final int icon = 2131296561;
        public static final int icon_group = 2131296570;
        public static final int info = 2131296586;
        public static final int italic = 2131296593;
        public static final int line1 = 2131296638;
        public static final int line3 = 2131296639;
        public static final int media_actions = 2131296667;
        public static final int normal = 2131296716;
        public static final int notification_background = 2131296738;
        public static final int notification_main_column = 2131296739;
        public static final int notification_main_column_container = 2131296740;
        public static final int right_icon = 2131296837;
        public static final int right_side = 2131296838;
        public static final int status_bar_latest_event_content = 2131296959;
        public static final int text = 2131296985;
        public static final int text2 = 2131296986;
        public static final int time = 2131297002;
        public static final int title = 2131297004;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361800;
        public static final int status_bar_notification_info_maxnum = 2131361813;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493005;
        public static final int notification_action_tombstone = 2131493006;
        public static final int notification_media_action = 2131493007;
        public static final int notification_media_cancel_action = 2131493008;
        public static final int notification_template_big_media = 2131493009;
        public static final int notification_template_big_media_custom = 2131493010;
        public static final int notification_template_big_media_narrow = 2131493011;
        public static final int notification_template_big_media_narrow_custom = 2131493012;
        public static final int notification_template_custom_big = 2131493013;
        public static final int notification_template_icon_group = 2131493014;
        public static final int notification_template_lines_media = 2131493015;
        public static final int notification_template_media = 2131493016;
        public static final int notification_template_media_custom = 2131493017;
        public static final int notification_template_part_chronometer = 2131493018;
        public static final int notification_template_part_time = 2131493019;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820576;
        public static final int common_google_play_services_unknown_issue = 2131820619;
        public static final int status_bar_notification_info_overflow = 2131821231;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886486;
        public static final int TextAppearance_Compat_Notification_Info = 2131886487;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886488;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886489;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886490;
        public static final int TextAppearance_Compat_Notification_Media = 2131886491;
        public static final int TextAppearance_Compat_Notification_Time = 2131886492;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886493;
        public static final int TextAppearance_Compat_Notification_Title = 2131886494;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886495;
        public static final int Widget_Compat_NotificationActionContainer = 2131886727;
        public static final int Widget_Compat_NotificationActionText = 2131886728;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903367, 2130903375, 2130903376, 2130903377, 2130903800};
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
