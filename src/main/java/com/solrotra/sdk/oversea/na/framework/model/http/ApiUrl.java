/*
 * Holds the full request addresses as mutable static strings. The PATH_ constants are fixed, and
 * init joins them onto two bases: one for the SDK server and one for the translation service.
 * Callers read the API_ fields directly, so init must run before any request. Until then each
 * field is an empty string, and a request to it fails inside ApiHttpClient because no URL can be
 * built from it. Adding an endpoint takes three matching edits: a PATH_ constant, an API_ field
 * and its line in init.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

/**
 * Server addresses. Every field is empty until init fills it as a base URL plus its path; the
 * PATH_ constants are the paths, so the loopback stand-in can route the same ones.
 */
public class ApiUrl {

    /**
     * This block mixes /page/ paths with /api/ ones. Each path must start with "/", because init
     * joins it straight onto a base whose trailing slash was removed.
     */
    public static final String PATH_GIFT_CENTER = "/page/gift_center";
    public static final String PATH_SERVICE_CENTER = "/page/service_center";
    public static final String PATH_LANG_LIST = "/api/lang/list";
    public static final String PATH_REPORT_FIREBASE_TOKEN = "/api/push/report_token";
    public static final String PATH_PAY_ORDER = "/api/pay/order";
    public static final String PATH_PAY_CURRENCY_LIMIT = "/api/pay/currency_limit";

    /**
     * Tracking, online-state and account-management paths; each _BACKUP path is a separate
     * endpoint with its own API_ field.
     */
    public static final String PATH_TRACK_EVENT = "/api/track/event";
    public static final String PATH_TRACK_EVENT_BACKUP = "/api/track/event_backup";
    public static final String PATH_TRACK_LOG = "/api/track/log";
    public static final String PATH_TRACK_LOG_BACKUP = "/api/track/log_backup";
    public static final String PATH_ONLINE = "/api/online";
    public static final String PATH_MOBILE_AREA_CODE = "/api/mobile/area_code";
    public static final String PATH_DELETE_ACCOUNT = "/page/delete_account";
    public static final String PATH_CAPTCHA = "/api/captcha/ticket";
    public static final String PATH_SEND_MOBILE_CODE = "/api/user/send_mobile_code";
    public static final String PATH_SEND_BIND_EMAIL_CODE = "/api/user/send_bind_email_code";
    public static final String PATH_VERIFY_CODE = "/api/user/verify_code";
    public static final String PATH_BIND_STATE = "/api/user/bind_state";
    public static final String PATH_BIND_ACCOUNT = "/api/user/bind_account";
    public static final String PATH_CHANGE_BIND = "/api/user/change_bind";
    public static final String PATH_SET_PASSWORD = "/api/user/set_password";
    public static final String PATH_CHANGE_PASSWORD = "/api/user/change_password";
    public static final String PATH_AUTH_DEVICES = "/api/user/auth_devices";
    public static final String PATH_REVOKE_AUTH = "/api/user/revoke_auth";
    public static final String PATH_FLOAT_MENU = "/api/user/float_menu";

    /**
     * Login, registration and token paths; all of them join the SDK base, like the blocks above.
     */
    public static final String PATH_LOGIN_GUEST = "/api/user/login/guest";
    public static final String PATH_LOGIN_SILENT = "/api/user/login/silent";
    public static final String PATH_LOGIN_ACCOUNT = "/api/user/login/account";
    public static final String PATH_LOGIN_EMAIL = "/api/user/login/email";
    public static final String PATH_LOGIN_PLATFORM = "/api/user/login/platform";
    public static final String PATH_LOGIN_CHANNEL_VERIFY = "/api/user/login/channel_verify";
    public static final String PATH_REGISTER_EMAIL = "/api/user/register/email";
    public static final String PATH_SEND_CODE = "/api/user/code/send";
    public static final String PATH_RESET_PASSWORD = "/api/user/password/reset";
    public static final String PATH_UNFREEZE = "/api/user/unfreeze";
    public static final String PATH_BIND_PLATFORM = "/api/user/bind/platform";
    public static final String PATH_ACCESS_TOKEN = "/api/user/access_token";
    public static final String PATH_TOKEN = "/api/user/token";
    /**
     * PATH_COMMON_TOKEN lies under /api/pay/ although it sits among the user paths; only the
     * string itself matters for the request.
     */
    public static final String PATH_COMMON_TOKEN = "/api/pay/token";
    public static final String PATH_NOTICE_CHECK = "/api/user/notice/check";
    public static final String PATH_GAME_QUEUE = "/api/game/queue";

    /**
     * Translation v2 paths: detect and languages extend the base translate path, and these three
     * are the only ones joined onto translateBaseUrl.
     */
    public static final String PATH_GOOGLE_DETECT = "/language/translate/v2/detect";
    public static final String PATH_GOOGLE_LANGUAGE = "/language/translate/v2/languages";
    public static final String PATH_GOOGLE_TRANSLATE = "/language/translate/v2";

    /**
     * These fields are non-final so that init can set them. Every call to init overwrites all of
     * them, so calling it again with other bases re-points every address at once.
     */
    public static String API_GIFT_CENTER = "";
    public static String API_SERVICE_CENTER = "";
    public static String API_LANG_LIST = "";
    public static String API_REPORT_FIREBASE_TOKEN = "";
    public static String API_PAY_ORDER = "";
    public static String API_PAY_CURRENCY_LIMIT = "";
    public static String API_TRACK_EVENT = "";
    public static String API_TRACK_EVENT_BACKUP = "";
    public static String API_TRACK_LOG = "";
    public static String API_TRACK_LOG_BACKUP = "";
    public static String API_ONLINE = "";
    public static String API_MOBILE_AREA_CODE = "";
    public static String API_DELETE_ACCOUNT = "";
    public static String API_CAPTCHA = "";
    public static String API_SEND_MOBILE_CODE = "";
    public static String API_SEND_BIND_EMAIL_CODE = "";
    public static String API_VERIFY_CODE = "";
    public static String API_BIND_STATE = "";
    public static String API_BIND_ACCOUNT = "";
    public static String API_CHANGE_BIND = "";
    public static String API_SET_PASSWORD = "";
    public static String API_CHANGE_PASSWORD = "";
    public static String API_AUTH_DEVICES = "";
    public static String API_REVOKE_AUTH = "";
    public static String API_FLOAT_MENU = "";

    public static String API_LOGIN_GUEST = "";
    public static String API_LOGIN_SILENT = "";
    public static String API_LOGIN_ACCOUNT = "";
    public static String API_LOGIN_EMAIL = "";
    public static String API_LOGIN_PLATFORM = "";
    public static String API_LOGIN_CHANNEL_VERIFY = "";
    public static String API_REGISTER_EMAIL = "";
    public static String API_SEND_CODE = "";
    public static String API_RESET_PASSWORD = "";
    public static String API_UNFREEZE = "";
    public static String API_BIND_PLATFORM = "";
    public static String API_ACCESS_TOKEN = "";
    public static String API_TOKEN = "";
    public static String API_COMMON_TOKEN = "";
    public static String API_NOTICE_CHECK = "";
    public static String API_GAME_QUEUE = "";

    public static String API_GOOGLE_DETECT = "";
    public static String API_GOOGLE_LANGUAGE = "";
    public static String API_GOOGLE_TRANSLATE = "";

    /**
     * Private constructor: the class is used only through its static members.
     */
    private ApiUrl() {
    }

    /**
     * Fills the SDK server's fields from sdkBaseUrl and the Translation v2 fields from
     * translateBaseUrl (a trailing "/" on either is dropped).
     */
    public static void init(String sdkBaseUrl, String translateBaseUrl) {
        // Both bases are trimmed once, up front, so each path joins without a doubled slash. Only
        // one trailing slash is removed, so a base ending in "//" still yields a doubled slash.
        String sdk = trimBase(sdkBaseUrl);
        String translate = trimBase(translateBaseUrl);

        // For a base "host/" this gives "host/page/gift_center". With a null base the field
        // becomes the bare path "/page/gift_center", which has no scheme and fails as a URL.
        API_GIFT_CENTER = sdk + PATH_GIFT_CENTER;
        API_SERVICE_CENTER = sdk + PATH_SERVICE_CENTER;
        API_LANG_LIST = sdk + PATH_LANG_LIST;
        API_REPORT_FIREBASE_TOKEN = sdk + PATH_REPORT_FIREBASE_TOKEN;
        API_PAY_ORDER = sdk + PATH_PAY_ORDER;
        API_PAY_CURRENCY_LIMIT = sdk + PATH_PAY_CURRENCY_LIMIT;
        API_TRACK_EVENT = sdk + PATH_TRACK_EVENT;
        API_TRACK_EVENT_BACKUP = sdk + PATH_TRACK_EVENT_BACKUP;
        API_TRACK_LOG = sdk + PATH_TRACK_LOG;
        API_TRACK_LOG_BACKUP = sdk + PATH_TRACK_LOG_BACKUP;
        API_ONLINE = sdk + PATH_ONLINE;
        API_MOBILE_AREA_CODE = sdk + PATH_MOBILE_AREA_CODE;
        API_DELETE_ACCOUNT = sdk + PATH_DELETE_ACCOUNT;
        API_CAPTCHA = sdk + PATH_CAPTCHA;
        API_SEND_MOBILE_CODE = sdk + PATH_SEND_MOBILE_CODE;
        API_SEND_BIND_EMAIL_CODE = sdk + PATH_SEND_BIND_EMAIL_CODE;
        API_VERIFY_CODE = sdk + PATH_VERIFY_CODE;
        API_BIND_STATE = sdk + PATH_BIND_STATE;
        API_BIND_ACCOUNT = sdk + PATH_BIND_ACCOUNT;
        API_CHANGE_BIND = sdk + PATH_CHANGE_BIND;
        API_SET_PASSWORD = sdk + PATH_SET_PASSWORD;
        API_CHANGE_PASSWORD = sdk + PATH_CHANGE_PASSWORD;
        API_AUTH_DEVICES = sdk + PATH_AUTH_DEVICES;
        API_REVOKE_AUTH = sdk + PATH_REVOKE_AUTH;
        API_FLOAT_MENU = sdk + PATH_FLOAT_MENU;

        API_LOGIN_GUEST = sdk + PATH_LOGIN_GUEST;
        API_LOGIN_SILENT = sdk + PATH_LOGIN_SILENT;
        API_LOGIN_ACCOUNT = sdk + PATH_LOGIN_ACCOUNT;
        API_LOGIN_EMAIL = sdk + PATH_LOGIN_EMAIL;
        API_LOGIN_PLATFORM = sdk + PATH_LOGIN_PLATFORM;
        API_LOGIN_CHANNEL_VERIFY = sdk + PATH_LOGIN_CHANNEL_VERIFY;
        API_REGISTER_EMAIL = sdk + PATH_REGISTER_EMAIL;
        API_SEND_CODE = sdk + PATH_SEND_CODE;
        API_RESET_PASSWORD = sdk + PATH_RESET_PASSWORD;
        API_UNFREEZE = sdk + PATH_UNFREEZE;
        API_BIND_PLATFORM = sdk + PATH_BIND_PLATFORM;
        API_ACCESS_TOKEN = sdk + PATH_ACCESS_TOKEN;
        API_TOKEN = sdk + PATH_TOKEN;
        API_COMMON_TOKEN = sdk + PATH_COMMON_TOKEN;
        API_NOTICE_CHECK = sdk + PATH_NOTICE_CHECK;
        API_GAME_QUEUE = sdk + PATH_GAME_QUEUE;

        // A null translateBaseUrl leaves these three as bare paths while the SDK fields above are
        // still filled, so the two bases fail independently.
        API_GOOGLE_DETECT = translate + PATH_GOOGLE_DETECT;
        API_GOOGLE_LANGUAGE = translate + PATH_GOOGLE_LANGUAGE;
        API_GOOGLE_TRANSLATE = translate + PATH_GOOGLE_TRANSLATE;
    }

    private static String trimBase(String base) {
        // Null becomes "" so that the concatenation in init never produces text starting with
        // "null".
        if (base == null) {
            return "";
        }
        // Example: "x/" becomes "x", "x" stays "x", and an empty base stays empty because endsWith
        // is false.
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
