package com.solrotra.sdk.oversea.na;

public final class R {
    public static final class anim {
        public static int rastar_sdk_anim_in_from_left = 2130772004;
        public static int rastar_sdk_anim_in_from_right = 2130772005;
        public static int rastar_sdk_anim_out_to_left = 2130772008;
        public static int rastar_sdk_anim_out_to_right = 2130772009;

        private anim() {
        }
    }

    public static final class attr {
        public static int mrl_rippleAlpha = 2130969291;
        public static int mrl_rippleBackground = 2130969292;
        public static int mrl_rippleColor = 2130969293;
        public static int mrl_rippleDelayClick = 2130969294;
        public static int mrl_rippleDimension = 2130969295;
        public static int mrl_rippleDuration = 2130969296;
        public static int mrl_rippleFadeDuration = 2130969297;
        public static int mrl_rippleHover = 2130969298;
        public static int mrl_rippleInAdapter = 2130969299;
        public static int mrl_rippleOverlay = 2130969300;
        public static int mrl_ripplePersistent = 2130969301;
        public static int mrl_rippleRoundedCorners = 2130969302;

        private attr() {
        }
    }

    public static final class color {
        public static int login_send_verification_code_text_color = 2131099808;
        public static int rastar_sdk_blue = 2131100347;
        public static int rastar_sdk_color_1b3e63 = 2131100350;
        public static int rastar_sdk_color_666666 = 2131100351;
        public static int rastar_sdk_color_999999 = 2131100352;
        public static int rastar_sdk_color_FE5848 = 2131100353;
        public static int rastar_sdk_color_black = 2131100354;
        public static int rastar_sdk_color_cccccc = 2131100355;
        public static int rastar_sdk_color_ededed = 2131100356;
        public static int rastar_sdk_color_eeeeee = 2131100357;
        public static int rastar_sdk_color_white = 2131100358;
        public static int rastar_sdk_dark_blue = 2131100359;
        public static int rastar_sdk_facebook_bind_bg_dark = 2131100360;
        public static int rastar_sdk_facebook_bind_bg_light = 2131100361;
        public static int rastar_sdk_float_color_red_dark = 2131100362;
        public static int rastar_sdk_float_color_red_light = 2131100363;
        public static int rastar_sdk_float_email_bind_bg_dark = 2131100364;
        public static int rastar_sdk_float_email_bind_bg_light = 2131100365;
        public static int rastar_sdk_float_google_bind_bg_dark = 2131100366;
        public static int rastar_sdk_float_google_bind_bg_light = 2131100367;
        public static int rastar_sdk_float_item_bg_dark = 2131100368;
        public static int rastar_sdk_float_item_bg_light = 2131100369;
        public static int rastar_sdk_float_item_hint_color_dark = 2131100370;
        public static int rastar_sdk_float_item_hint_color_light = 2131100371;
        public static int rastar_sdk_float_item_icon_bg_dark = 2131100372;
        public static int rastar_sdk_float_item_icon_bg_light = 2131100373;
        public static int rastar_sdk_float_item_input_bg_dark = 2131100374;
        public static int rastar_sdk_float_item_input_bg_light = 2131100375;
        public static int rastar_sdk_gray = 2131100376;
        public static int rastar_sdk_light_gray = 2131100377;
        public static int rastar_sdk_light_purple = 2131100378;
        public static int rastar_sdk_ocean_blue = 2131100379;
        public static int rastar_sdk_pink = 2131100380;
        public static int rastar_sdk_red = 2131100387;
        public static int rastar_sdk_text_blue = 2131100388;
        public static int rastar_sdk_text_dark_gray = 2131100389;
        public static int rastar_sdk_text_dark_red = 2131100390;
        public static int rastar_sdk_text_gray = 2131100391;

        private color() {
        }
    }

    public static final class dimen {
        public static int rastar_sdk_dialog_width_common = 2131165839;
        public static int rastar_sdk_permission_dialog_height = 2131165851;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int rastar_sdk_debug_dialog_bg = 2131231166;
        public static int rastar_sdk_dialog_buttom_gray = 2131231167;
        public static int rastar_sdk_dialog_button_red = 2131231168;
        public static int rastar_sdk_exit_dialog_bg = 2131231169;
        public static int rastar_sdk_loading_dialog_bg = 2131231182;
        public static int rastar_sdk_pay_cancel_icon = 2131231183;
        public static int rastar_sdk_pay_google_pay_icon = 2131231184;
        public static int rastar_sdk_pay_other_pay_icon = 2131231185;
        public static int rastar_sdk_permission_tips_item_circle = 2131231186;
        public static int rastar_sdk_progressbar_horizontal = 2131231188;
        public static int rastar_sdk_service_center_close = 2131231189;
        public static int rastar_sdk_service_center_content_bg = 2131231190;
        public static int rastar_sdk_snackbar_bg = 2131231191;
        public static int rastar_sdk_text_cursor_drawable = 2131231192;
        public static int rastar_sdk_user_welcome_bg = 2131231193;

        private drawable() {
        }
    }

    public static final class id {
        public static int rastar_sdk_delete_account_webview = 2131362382;
        public static int rastar_sdk_ibtn_delete_account_close = 2131362384;
        public static int rastar_sdk_ibtn_service_center_close = 2131362385;
        public static int rastar_sdk_service_center_webview = 2131362386;
        public static int rastar_sdk_tv_delete_account_error = 2131362387;
        public static int rs_dd_confirm_btn = 2131362447;
        public static int rs_dd_msg_tv = 2131362448;
        public static int rs_dd_title_tv = 2131362449;
        public static int rs_ppid_webview = 2131362575;
        public static int rs_rl_paying_dialog_root = 2131362577;
        public static int rs_rl_service_center_root = 2131362578;
        public static int rs_tv_permission_desc = 2131362629;
        public static int rs_tv_permission_name = 2131362630;
        public static int rs_tv_permission_setting_header_desc = 2131362632;
        public static int rs_tv_permission_setting_header_opt_path = 2131362633;

        private id() {
        }
    }

    public static final class integer {
        public static int rsdk_account_frozen_dialog_horizontal_weight = 2131427375;

        private integer() {
        }
    }

    public static final class layout {
        public static int rastar_sdk_activity_delete_account = 2131558583;
        public static int rastar_sdk_debug_dialog = 2131558588;
        public static int rastar_sdk_dialog_service_center = 2131558595;
        public static int rastar_sdk_item_permission_view = 2131558620;
        public static int rastar_sdk_pay_pay_ing_dialog = 2131558623;
        public static int rastar_sdk_permission_settings_header = 2131558624;
        public static int rastar_sdk_permission_tips_header = 2131558625;

        private layout() {
        }
    }

    public static final class style {
        public static int rastar_sdk_dialog_theme = 2131887137;
        public static int rastar_sdk_dialog_theme_main = 2131887138;
        public static int rastar_sdk_service_center_activity_theme = 2131887147;

        private style() {
        }
    }

    public static final class styleable {
        public static int MaterialRippleLayout_mrl_rippleAlpha = 0;
        public static int MaterialRippleLayout_mrl_rippleBackground = 1;
        public static int MaterialRippleLayout_mrl_rippleColor = 2;
        public static int MaterialRippleLayout_mrl_rippleDelayClick = 3;
        public static int MaterialRippleLayout_mrl_rippleDimension = 4;
        public static int MaterialRippleLayout_mrl_rippleDuration = 5;
        public static int MaterialRippleLayout_mrl_rippleFadeDuration = 6;
        public static int MaterialRippleLayout_mrl_rippleHover = 7;
        public static int MaterialRippleLayout_mrl_rippleInAdapter = 8;
        public static int MaterialRippleLayout_mrl_rippleOverlay = 9;
        public static int MaterialRippleLayout_mrl_ripplePersistent = 10;
        public static int MaterialRippleLayout_mrl_rippleRoundedCorners = 11;
        public static int[] MaterialRippleLayout = {attr.mrl_rippleAlpha, attr.mrl_rippleBackground, attr.mrl_rippleColor, attr.mrl_rippleDelayClick, attr.mrl_rippleDimension, attr.mrl_rippleDuration, attr.mrl_rippleFadeDuration, attr.mrl_rippleHover, attr.mrl_rippleInAdapter, attr.mrl_rippleOverlay, attr.mrl_ripplePersistent, attr.mrl_rippleRoundedCorners};

        private styleable() {
        }
    }

    public static final class xml {
        public static int rastar_sdk_file_path = 2132017158;

        private xml() {
        }
    }

    private R() {
    }
}
