/*
 * Takes a base URL and appends fixed query parameters read from RastarSdkCore, SDKDeviceUtils and
 * SDKUtils, then the uid and access token from the given account when present. Uri.Builder encodes
 * each value and keeps any query the base already had.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

/**
 * Builds the URLs of the SDK's web pages: the page address plus the app, device and (when logged
 * in) account parameters as a query string.
 */
public class SDKWebUtils {

    private SDKWebUtils() {
    }

    public static String buildWebUrlWithParams(Context context, String baseUrl, AccountInfo accountInfo) {
        // A null or empty base yields "" rather than a URL made of parameters alone.
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        RastarSdkCore core = RastarSdkCore.getInstance();
        // Without a context the device id is sent as an empty value, not left out.
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("app_id", core.getAppID())
                .appendQueryParameter("cch_id", core.getCCHID())
                .appendQueryParameter("md_id", core.getMDID())
                .appendQueryParameter("device_id", context == null ? "" : SDKDeviceUtils.getSDKDeviceId(context))
                .appendQueryParameter("sys_language", SDKUtils.getLanguageCode())
                .appendQueryParameter("sdk_version", core.getSDKVersion())
                .appendQueryParameter("tm", String.valueOf(SDKUtils.getTimeStamp()));
        // A null account, an empty uid or an empty token each leave that parameter out, which
        // gives the logged-out URL.
        if (accountInfo != null) {
            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null && !TextUtils.isEmpty(userDetail.getUid())) {
                builder.appendQueryParameter("uid", userDetail.getUid());
            }
            if (!TextUtils.isEmpty(accountInfo.getAccess_token())) {
                builder.appendQueryParameter("access_token", accountInfo.getAccess_token());
            }
        }
        return builder.build().toString();
    }
}
