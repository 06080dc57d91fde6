/*
 * First step of the currency-limit query that RastarSdkPay.fetchCommonToken starts. When it
 * receives a common token, it posts that token to the currency-limit endpoint together with the
 * channel and app ids, language, a timestamp, a 12-character nonce and the SDK version, and
 * CurrencyLimitCallback handles the reply. An empty token or a failed token request goes to
 * scheduleTokenRetry with the current attempt count, which repeats the whole token-then-query
 * sequence.
 */
package com.solrotra.sdk.oversea.na.pay;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.StringUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

import java.util.HashMap;

class CommonTokenCallback extends ApiCallback {

    final RastarSdkPay pay;
    /**
     * Attempt number of this sequence, starting at 0. scheduleTokenRetry reads it and stops
     * retrying once it reaches 3.
     */
    final int times;

    CommonTokenCallback(final RastarSdkPay pay, final int times) {
        this.pay = pay;
        this.times = times;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(int i, ResponseData responseData) {
        String token = responseData.getData();
        if (StringUtils.isEmpty(token)) {
            LogUtils.w("queryPayCurrencyLimitRequest -- get common token failed, token is null");
            // An empty token is retried after one second, sooner than the three seconds used after
            // a failed request.
            pay.scheduleTokenRetry(times, 1000L);
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        param.put("app_id", RastarSdkCore.getInstance().getAppID());
        param.put("token", token);
        param.put("sys_language", RastarSdkCore.getInstance().getLanguageCode());
        param.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        param.put("nonce", SDKUtils.getNonce(12));
        param.put("version", RastarSdkCore.getInstance().getSDKVersion());
        String url = ApiUrl.API_PAY_CURRENCY_LIMIT;
        // CurrencyLimitCallback keeps this object so it can read pay and times for its own
        // retries.
        ApiHttpClient.getInstance().post(url, param, new CurrencyLimitCallback(this));
    }

    @Override
    public void onFailure(Throwable throwable) {
        LogUtils.w("queryPayCurrencyLimitRequest -- get common token failed: " + throwable.getMessage());
        pay.scheduleTokenRetry(times, 3000L);
    }
}
