/*
 * Singleton that posts a scene plus app, channel, device and time parameters to ApiUrl.API_CAPTCHA
 * through ApiHttpClient, and maps the reply onto CaptchaCallback. The reply picks the callback
 * method: a ticket, the server's error, or a generic failure.
 */
package com.solrotra.sdk.oversea.na.module.captcha;

import android.app.Activity;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

import java.util.HashMap;

/**
 * Gets a captcha ticket for a scene (sms_bind, sms_change_bind, sms_up_pwd...) from the SDK
 * server; the ticket then goes with the code request. Results come on the main thread.
 */
public class CaptchaManager {

    private static volatile CaptchaManager instance;

    private CaptchaManager() {
    }

    /**
     * Double-checked lock on the class, with a volatile field.
     */
    public static CaptchaManager getInstance() {
        if (instance == null) {
            synchronized (CaptchaManager.class) {
                if (instance == null) {
                    instance = new CaptchaManager();
                }
            }
        }
        return instance;
    }

    public void captchaVerify(final Activity activity, String scene, final CaptchaCallback<String> callback) {
        // A missing or finishing activity is reported as a cancel, and no request is sent.
        if (activity == null || activity.isFinishing()) {
            callback.onCanceled();
            return;
        }
        RastarSdkCore core = RastarSdkCore.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("scene", scene);
        params.put("app_id", core.getAppID());
        params.put("cch_id", core.getCCHID());
        params.put("device_id", core.getSDKDeviceId());
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        // onStart needs nothing, because no progress is shown here.
        ApiHttpClient.getInstance().sendRequest(ApiUrl.API_CAPTCHA, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // A 200 with empty data still counts as a failure and is reported with code 200
                // and the server message.
                if (200 == responseData.getCode() && !TextUtils.isEmpty(responseData.getData())) {
                    callback.onSuccess(responseData.getData());
                } else {
                    callback.onFailed(responseData.getCode(), responseData.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Transport failures become code 500 with the core's generic error text for this
                // activity, not the exception message.
                callback.onFailed(500, RastarSdkCore.getInstance().getCommonErrorMsg(activity));
            }
        });
    }
}
