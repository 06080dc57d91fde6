/*
 * First stage of the token upload started by reportFirebaseToken; it receives the response to the
 * server-token request. On success it builds the report from SDK core settings, the device, the
 * role and the account's user detail with the Firebase token added. It sends that with a
 * TokenReportResultCallback pointing back here. Any failure logs the attempt number and calls
 * owner.reportFirebaseToken with times + 1. That restarts from the token request and stops past
 * three.
 */
package com.solrotra.sdk.oversea.na.push;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.HashMap;

import org.json.JSONObject;

class TokenReportCallback extends ApiCallback {

    /**
     * These fields are also read by TokenReportResultCallback to retry with the same owner,
     * context, role and count.
     */
    final RastarSdkPush owner;

    final Context context;

    final RoleInfo roleInfo;

    final String firebaseToken;

    /**
     * Attempt number of this upload; each retry passes times + 1.
     */
    final int times;

    TokenReportCallback(final RastarSdkPush mSDKPush, final Context mSDKContext, final RoleInfo mRoleInfo, final String mFirebaseToken, final int mUploadTimes) {
        this.owner = mSDKPush;
        this.context = mSDKContext;
        this.roleInfo = mRoleInfo;
        this.firebaseToken = mFirebaseToken;
        this.times = mUploadTimes;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(final int httpCode, final ResponseData mResponseData) {
        // Without a context nothing is retried either, and the chain ends silently.
        if (context == null) {
            return;
        }
        // Both the HTTP status and the body's own code must be 200; anything else counts as a
        // failed attempt and retries.
        if (200 == httpCode && 200 == mResponseData.getCode()) {
            String regionalToken = mResponseData.getData();
            HashMap<String, String> params = new HashMap<>();
            // "token" is the server-issued token from the response data; the Firebase token goes
            // inside uinfo instead.
            params.put("token", regionalToken);
            params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
            params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
            params.put("app_id", RastarSdkCore.getInstance().getAppID());
            params.put("md_id", RastarSdkCore.getInstance().getMDID());
            params.put("sys_language", RastarSdkCore.getInstance().getLanguageCode());
            params.put("time_zone", SDKUtils.getTimeZoneID());
            params.put("device_id", SDKDeviceUtils.getSDKDeviceId(context));
            params.put("role_id", roleInfo.getRoleId());
            params.put("server_id", roleInfo.getServerId());
            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
            JSONObject userDetail;
            try {
                if (accountInfo != null && accountInfo.getUserDetail() != null) {
                    // Builds a new JSONObject from the detail's string form, so the token added
                    // below goes into this new object.
                    userDetail = new JSONObject(accountInfo.getUserDetail().toString());
                } else {
                    userDetail = new JSONObject();
                }
                userDetail.put("token", firebaseToken);
            } catch (Exception ex) {
                LogUtils.e(String.format("Upload firebase token failed in times %d: %s", times, ex.getMessage()));
                owner.reportFirebaseToken(context, roleInfo, times + 1);
                return;
            }
            // uinfo is the user-detail JSON, with "token" set to the Firebase token, passed
            // through SDKUtils.encodeSpecial.
            params.put("uinfo", SDKUtils.encodeSpecial(userDetail.toString()));
            ApiHttpClient.getInstance().sendRequest(ApiUrl.API_REPORT_FIREBASE_TOKEN, params, new TokenReportResultCallback(this));
            return;
        }
        LogUtils.e(String.format("Upload firebase token failed in times %d: %s", times, mResponseData.toString()));
        owner.reportFirebaseToken(context, roleInfo, times + 1);
    }

    @Override
    public void onFailure(Throwable exception) {
        LogUtils.e(String.format("Upload firebase token failed in times %d: %s", times, exception.getMessage()));
        owner.reportFirebaseToken(context, roleInfo, times + 1);
    }

}
