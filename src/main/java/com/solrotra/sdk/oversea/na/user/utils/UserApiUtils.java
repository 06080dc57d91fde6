/*
 * Builds and sends every account request to the SDK server. Each public method starts from
 * commonParams, which stamps the time, app and channel ids, SDK version, language, device id and,
 * when a user is signed in, the access token; it then adds its own fields and hands the map to
 * post, or to ApiHttpClient directly for the token calls. post turns the reply into one
 * RastarResult call, whether the request succeeded or failed. Optional extra data travels as one
 * JSON string under extra_params, and platform login data as JSON under login_data.
 */
package com.solrotra.sdk.oversea.na.user.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account requests to the SDK server. Each answers its RastarCallback with the server's code,
 * data and message (a request that gets no answer gives 400 with the common error message), or
 * hands the ApiCallback the server's reply.
 */
public class UserApiUtils {

    private UserApiUtils() {
    }

    /**
     * Maps a bind/platform account type to the login type: 2 Google -> 1, 3 Facebook -> 2,
     * 4 email -> 3, 5 Twitter -> 8, 7 Line -> 9, 8 mobile -> 10; others (325 Huawei) stay.
     */
    public static int getLoginType(int accountType) {
        // Values not listed, e.g. 1, 6 or 325, come back unchanged; getLoginType(5) gives 8.
        switch (accountType) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 8;
            case 7:
                return 9;
            case 8:
                return 10;
            default:
                return accountType;
        }
    }

    /**
     * is_login goes as "1" or "0"; userName and pwd are put as given, with no empty-string
     * substitute for null, unlike requestEmailLogin.
     */
    public static void requestAccountLogin(Activity activity, String userName, String pwd, boolean isLogin, RastarCallback callback) {
        HashMap<String, String> params = commonParams(activity);
        params.put("account", userName);
        params.put("pwd", pwd);
        params.put("is_login", isLogin ? "1" : "0");
        post(activity, ApiUrl.API_LOGIN_ACCOUNT, params, callback);
    }

    /**
     * Same endpoint as requestAccountLogin but with no is_login field; extraParams are added only
     * when non-empty.
     */
    public static void requestAccountLoginWithParams(Activity activity, String userName, String pwd, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = commonParams(activity);
        params.put("account", userName);
        params.put("pwd", pwd);
        putExtra(params, extraParams);
        post(activity, ApiUrl.API_LOGIN_ACCOUNT, params, callback);
    }

    /**
     * Null name, code and pwd are sent as empty strings so each field is always present; email is
     * put as given.
     */
    public static void requestEmailLogin(Activity activity, String userName, String email, String code, String pwd, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = commonParams(activity);
        params.put("account", null == userName ? "" : userName);
        params.put("email", email);
        params.put("vcode", null == code ? "" : code);
        params.put("pwd", null == pwd ? "" : pwd);
        putExtra(params, extraParams);
        post(activity, ApiUrl.API_LOGIN_EMAIL, params, callback);
    }

    /**
     * Only the account name gets a null-to-empty substitute here; email, vCode and pwd go as
     * given.
     */
    public static void requestEmailRegister(Activity activity, String accountName, String email, String vCode, String pwd, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = commonParams(activity);
        params.put("account", null == accountName ? "" : accountName);
        params.put("email", email);
        params.put("vcode", vCode);
        params.put("pwd", pwd);
        putExtra(params, extraParams);
        post(activity, ApiUrl.API_REGISTER_EMAIL, params, callback);
    }

    /**
     * A login code to the account's email.
     */
    public static void sendAccountCode(Context context, String userName, RastarCallback callback) {
        // The user name is sent in the email field, with action "login".
        sendEmailCode(context, userName, "login", callback);
    }

    /**
     * A code to the email for the action ("login", "register", "forget_pwd").
     */
    public static void sendEmailCode(Context context, String email, String action, RastarCallback callback) {
        HashMap<String, String> params = commonParams(context);
        params.put("email", email);
        params.put("action", action);
        post(context, ApiUrl.API_SEND_CODE, params, callback);
    }

    /**
     * All three values are put as given, with no substitute for null.
     */
    public static void requestResetPassword(Context context, String email, String vcode, String pwd, RastarCallback callback) {
        HashMap<String, String> params = commonParams(context);
        params.put("email", email);
        params.put("vcode", vcode);
        params.put("pwd", pwd);
        post(context, ApiUrl.API_RESET_PASSWORD, params, callback);
    }

    /**
     * Guest and silent login send the same fields and differ only in the endpoint.
     */
    public static void requestGuestLogin(Activity activity, boolean isLogin, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = commonParams(activity);
        params.put("is_login", isLogin ? "1" : "0");
        putExtra(params, extraParams);
        post(activity, ApiUrl.API_LOGIN_GUEST, params, callback);
    }

    /**
     * Signs in again as the stored account of this device.
     */
    public static void requestSilentLogin(Activity activity, boolean isLogin, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = commonParams(activity);
        params.put("is_login", isLogin ? "1" : "0");
        putExtra(params, extraParams);
        post(activity, ApiUrl.API_LOGIN_SILENT, params, callback);
    }

    /**
     * accountType is sent as given, not passed through getLoginType; loginData becomes a JSON
     * object of its string values under login_data.
     */
    public static void requestPlatformLogin(Activity activity, int accountType, Bundle loginData, boolean isLogin, HashMap<String, String> extraParams, RastarCallback callback) {
        HashMap<String, String> params = commonParams(activity);
        params.put("account_type", String.valueOf(accountType));
        params.put("login_data", bundleToJson(loginData));
        params.put("is_login", isLogin ? "1" : "0");
        putExtra(params, extraParams);
        post(activity, ApiUrl.API_LOGIN_PLATFORM, params, callback);
    }

    public static void requestChannelLoginVerify(Activity activity, Map<String, String> channelLoginData, RastarCallback callback) {
        HashMap<String, String> params = commonParams(activity);
        // channelLoginData is copied over the common fields, so a key such as app_id in it
        // replaces the common value; a null map throws from putAll.
        params.putAll(channelLoginData);
        post(activity, ApiUrl.API_LOGIN_CHANNEL_VERIFY, params, callback);
    }

    /**
     * Binds the platform account in loginData to the signed-in account; 200 answers the account.
     */
    public static void requestBindPlatform(Context context, int bindType, Bundle loginData, RastarCallback callback) {
        // Same login_data encoding as requestPlatformLogin, keyed by bind_type instead of
        // account_type.
        HashMap<String, String> params = commonParams(context);
        params.put("bind_type", String.valueOf(bindType));
        params.put("login_data", bundleToJson(loginData));
        post(context, ApiUrl.API_BIND_PLATFORM, params, callback);
    }

    /**
     * Asks to unfreeze the account of uinfo, or this device's account when uinfo is null.
     */
    public static void requestUnfreeze(Context context, String uinfo, RastarCallback callback) {
        HashMap<String, String> params = commonParams(context);
        // uinfo is left out, not sent empty, when it is null.
        if (null != uinfo) {
            params.put("uinfo", uinfo);
        }
        post(context, ApiUrl.API_UNFREEZE, params, callback);
    }

    /**
     * The three token calls take a raw ApiCallback, so the caller reads ResponseData itself and a
     * network failure reaches its onFailure instead of becoming a 400 result.
     */
    public static void requestAccessToken(ApiCallback callback) {
        ApiHttpClient.getInstance().post(ApiUrl.API_ACCESS_TOKEN, commonParams(null), callback);
    }

    public static void getCommonToken(ApiCallback callback) {
        ApiHttpClient.getInstance().post(ApiUrl.API_COMMON_TOKEN, commonParams(null), callback);
    }

    public static void requestToken(ApiCallback callback) {
        ApiHttpClient.getInstance().post(ApiUrl.API_TOKEN, commonParams(null), callback);
    }

    /**
     * 200 means new customer-service messages.
     */
    public static void checkNewMessage(RastarCallback callback) {
        // Sent with no context, so on failure the error text is looked up with the app context.
        post(null, ApiUrl.API_NOTICE_CHECK, commonParams(null), callback);
    }

    public static void requestGameQueue(RastarCallback callback) {
        post(null, ApiUrl.API_GAME_QUEUE, commonParams(null), callback);
    }

    //-----------------------------------------------------------------------------
    // account centre

    /**
     * 200 answers {"device_list":[{"pf_type":...}]}, the devices the account has authorised.
     */
    public static void requestAuthDevices(Context context, RastarCallback callback) {
        post(context, ApiUrl.API_AUTH_DEVICES, commonParams(context), callback);
    }

    /**
     * Revokes the devices of the platform (clientId, e.g. "pc"); 200 answers
     * {"cancel_auth_state":bool}.
     */
    public static void requestRevokeAuth(Context context, String clientId, String appId, RastarCallback callback) {
        // client_id is always put; auth_app_id only when appId is not null.
        HashMap<String, String> params = commonParams(context);
        params.put("client_id", clientId);
        if (null != appId) {
            params.put("auth_app_id", appId);
        }
        post(context, ApiUrl.API_REVOKE_AUTH, params, callback);
    }

    /**
     * A code to an email that is to be bound to the signed-in account (the email must be free).
     */
    public static void sendBindEmailCode(Context context, String email, RastarCallback callback) {
        HashMap<String, String> params = commonParams(context);
        params.put("email", email);
        post(context, ApiUrl.API_SEND_BIND_EMAIL_CODE, params, callback);
    }

    /**
     * The float window's menus and switches for the signed-in account.
     */
    public static void requestFloatMenu(Context context, RastarCallback callback) {
        post(context, ApiUrl.API_FLOAT_MENU, commonParams(context), callback);
    }

    /**
     * A null captcha ticket goes as an empty ticket field, so the field is always present.
     */
    public static void sendMobileCode(Context context, String areaCode, String mobile, String action, String captchaTicket, RastarCallback callback) {
        HashMap<String, String> params = commonParams(context);
        params.put("area_code", areaCode);
        params.put("mobile", mobile);
        params.put("action", action);
        params.put("ticket", null == captchaTicket ? "" : captchaTicket);
        post(context, ApiUrl.API_SEND_MOBILE_CODE, params, callback);
    }

    /**
     * All values go as given; bindType is sent as its decimal text.
     */
    public static void requestBindState(Context context, String bindValue, String action, int bindType, RastarCallback callback) {
        HashMap<String, String> params = commonParams(context);
        params.put("bind_v", bindValue);
        params.put("action", action);
        params.put("bind_type", String.valueOf(bindType));
        post(context, ApiUrl.API_BIND_STATE, params, callback);
    }

    public static void requestVerifyCode(Context context, String bindValue, String action, String vcode, int bindType, RastarCallback callback) {
        HashMap<String, String> params = commonParams(context);
        // Only bindValue gets a null-to-empty substitute; action and vcode go as given.
        params.put("bind_v", null == bindValue ? "" : bindValue);
        params.put("action", action);
        params.put("vcode", vcode);
        params.put("bind_type", String.valueOf(bindType));
        post(context, ApiUrl.API_VERIFY_CODE, params, callback);
    }

    /**
     * Binds the email or phone in bindData to the signed-in account; 200 answers the account.
     */
    public static void requestBindAccount(Context context, Bundle bindData, int bindType, RastarCallback callback) {
        // requestBindAccount and requestChangeBind send the same fields from bindParams and differ
        // only in the endpoint.
        post(context, ApiUrl.API_BIND_ACCOUNT, bindParams(context, bindData, bindType), callback);
    }

    public static void requestChangeBind(Context context, Bundle bindData, int bindType, RastarCallback callback) {
        post(context, ApiUrl.API_CHANGE_BIND, bindParams(context, bindData, bindType), callback);
    }

    public static void requestSetPassword(Context context, String email, String pwd, String action, RastarCallback callback) {
        HashMap<String, String> params = commonParams(context);
        // A null email becomes an empty field; pwd and action go as given.
        params.put("email", null == email ? "" : email);
        params.put("pwd", pwd);
        params.put("action", action);
        post(context, ApiUrl.API_SET_PASSWORD, params, callback);
    }

    public static void requestChangePassword(Context context, String oldPwd, String pwd, RastarCallback callback) {
        HashMap<String, String> params = commonParams(context);
        params.put("old_pwd", oldPwd);
        params.put("pwd", pwd);
        post(context, ApiUrl.API_CHANGE_PASSWORD, params, callback);
    }

    /**
     * Copies every string entry of bindData, skipping keys whose value is null or not a String,
     * after the common fields, so a bundle key such as access_token overrides the common one.
     * bind_type is set last, so it wins over a bind_type key in the bundle.
     */
    private static HashMap<String, String> bindParams(Context context, Bundle bindData, int bindType) {
        HashMap<String, String> params = commonParams(context);
        if (null != bindData) {
            for (String key : bindData.keySet()) {
                String value = bindData.getString(key);
                if (null != value) {
                    params.put(key, value);
                }
            }
        }
        params.put("bind_type", String.valueOf(bindType));
        return params;
    }

    //-----------------------------------------------------------------------------

    private static HashMap<String, String> commonParams(Context context) {
        // A fresh map on each call, so callers may add fields freely; tm is read when the map is
        // built.
        RastarSdkCore core = RastarSdkCore.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        params.put("app_id", core.getAppID());
        params.put("cch_id", core.getCCHID());
        params.put("md_id", core.getMDID());
        params.put("sdk_ver", core.getSDKVersion());
        params.put("sys_language", core.getLanguageCode());
        params.put("device_id", core.getSDKDeviceId());
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // The token is added only when an account with a non-null token is held, so requests
        // before sign-in go without it.
        if (null != accountInfo && null != accountInfo.getAccess_token()) {
            params.put("access_token", accountInfo.getAccess_token());
        }
        return params;
    }

    private static void putExtra(HashMap<String, String> params, HashMap<String, String> extraParams) {
        // A null or empty map adds nothing, so the server never sees an empty extra_params;
        // {"k":"v"} is sent as that JSON text.
        if (null != extraParams && !extraParams.isEmpty()) {
            params.put("extra_params", new JSONObject(extraParams).toString());
        }
    }

    private static String bundleToJson(Bundle bundle) {
        // A null bundle gives "{}". Values are read with getString, so a non-string value comes
        // out null, and JSONObject.put drops a key whose value is null.
        JSONObject json = new JSONObject();
        if (null != bundle) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.getString(key));
                } catch (Exception ignore) {
                }
            }
        }
        return json.toString();
    }

    /**
     * Adapts ApiCallback to RastarCallback: onStart does nothing, a reply passes the server's
     * code, message and data on, and a transport failure becomes code 400 with the shared error
     * text.
     */
    private static void post(final Context context, String url, HashMap<String, String> params, final RastarCallback callback) {
        ApiHttpClient.getInstance().post(url, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // statusCode is not consulted; the code in the reply body decides the result.
                RastarResult.onResult(callback, responseData.getCode(), responseData.getMsg(), responseData.getData());
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The error text is looked up with the given context, or the app context when none
                // was given.
                Context ctx = null != context ? context : RastarSdkCore.getInstance().getAppContext();
                RastarResult.onResult(callback, 400, RastarSdkCore.getInstance().getCommonErrorMsg(ctx), null);
            }
        });
    }
}
