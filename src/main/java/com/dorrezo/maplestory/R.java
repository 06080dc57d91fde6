package com.dorrezo.maplestory;

public final class R {
    private R() {}
    public static final class drawable {
        public static int color_progressbar = 2131230821;
        public static int game_bg = 2131230871;
        public static int game_logo = 2131230872;
        public static int gamelogo_1 = 2131230873;
        public static int ic_launcher_background = 2131230913;
        public static int load_bar = 2131230935;
        public static int load_bg = 2131230936;
        public static int rs_network_error = 2131231200;
        public static int rs_refresh_btn_bg = 2131231201;
        public static int rs_refresh_btn_normal = 2131231202;
        public static int rs_refresh_btn_selected = 2131231203;
        private drawable() {}
    }
    public static final class id {
        public static int gameLogo = 2131362007;
        public static int barBg = 2131361885;
        public static int loadingProgressBar = 2131362094;
        public static int loadingBarText = 2131362093;
        public static int loadingBackground = 2131362092;
        public static int sdk_logo = 2131362670;
        public static int rs_runtime_content_fl = 2131362579;
        public static int rs_runtime_network_rl = 2131362581;
        public static int rs_runtime_network_error_img = 2131362580;
        public static int rs_runtime_network_tips_txt = 2131362582;
        public static int rs_runtime_refresh_btn = 2131362584;
        public static int rs_runtime_probar = 2131362583;
        private id() {}
    }
    public static final class layout {
        public static int splash_layout = 2131558631;
        public static int runtime_act_layout = 2131558627;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623938;
        public static int ic_launcher_foreground = 2131623937;
        private mipmap() {}
    }
    public static final class string {
        public static int webview_ssl_error = 2131821165;
        public static int loadingTips1 = 2131820716;
        public static int loadingTips2 = 2131820717;
        public static int loadingTips3 = 2131820718;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820598;
        public static int local_res_fail = 2131820721;
        public static int force_update = 2131820679;
        public static int gcm_defaultSenderId = 2131820680;
        public static int rastar_google_app_id = 2131820880;
        public static int ironsource_inmobi_age_restricted = 2131820710;
        public static int ironsource_dt_exchange_is_child = 2131820704;
        public static int login_age_limit = 2131820723;
        public static int rastar_facebook_app_id = 2131820876;
        public static int rastar_facebook_client_token = 2131820877;
        public static int page_finish = 2131820868;
        public static int default_web_client_id = 2131820644;
        public static int ironsource_google_admob_tag_for_child_directed_treatment = 2131820708;
        public static int google_app_id = 2131820685;
        public static int rastar_firbase_sender_id = 2131820879;
        public static int google_crash_reporting_api_key = 2131820686;
        public static int rastar_google_server_client_id = 2131820881;
        public static int local_res_checking = 2131820719;
        public static int ironsource_liftoff_monetize_coppa = 2131820711;
        public static int ironsource_mintegral_coppa = 2131820712;
        public static int project_id = 2131820874;
        public static int ironsource_pangle_coppa = 2131820713;
        public static int ironsource_google_admob_max_content_rating = 2131820707;
        public static int exit_game = 2131820664;
        public static int ironsource_unity_ads_coppa = 2131820714;
        public static int rastar_appsflyer_dev_key = 2131820875;
        public static int goto_download = 2131820688;
        public static int rastar_fb_login_protocol_scheme = 2131820878;
        public static int cancel_download = 2131820592;
        public static int local_res_init = 2131820722;
        public static int ironsource_dt_exchange_coppa = 2131820703;
        public static int ironsource_applovin_age_restricted_user = 2131820702;
        public static int google_storage_bucket = 2131820687;
        public static int local_res_done = 2131820720;
        public static int ironsource_google_admob_tag_for_under_age_of_consent = 2131820709;
        public static int continue_game = 2131820641;
        public static int ErrCode = 2131820545;
        public static int google_api_key = 2131820684;
        public static int GAME_URL_ERR = 2131820546;
        public static int rastar_ironsource_app_key = 2131820882;
        public static int app_name = 2131820578;
        public static int ironsource_facebook_is_mixed_audience = 2131820706;
        public static int ironsource_facebook_is_cache_flag = 2131820705;
        private string() {}
    }
    public static final class xml {
        public static int network_security_config = 2132017157;
        private xml() {}
    }
}
