/*
 * Handles the currency-limit reply requested by CommonTokenCallback. A 200 code stores the data in
 * RSProperties and ends the query. Any other code, or a network failure, retries the
 * token-then-query sequence through scheduleTokenRetry after three seconds, using the owner's
 * attempt count.
 */
package com.solrotra.sdk.oversea.na.pay;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

class CurrencyLimitCallback extends ApiCallback {

    final CommonTokenCallback owner;

    CurrencyLimitCallback(final CommonTokenCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(int statusCode, ResponseData response) {
        if (200 == response.getCode()) {
            String binary = response.getData();
            LogUtils.d("queryPayCurrencyLimitRequest success -- 解密数据：" + SDKUtils.decodeSpecial(binary));
            // The data is stored still encoded and is decoded here only for the log.
            // queryCurrencyLimitIfNeeded skips the query for as long as this property is
            // non-empty.
            RSProperties.getInstance().set("pay_currency_limit_data", binary);
            owner.pay.isQueryingCurrencyLimit = false;
        } else {
            LogUtils.w(String.format("queryPayCurrencyLimitRequest -- get currency limit data error: code = %d, msg = %s", response.getCode(), response.getMsg()));
            // A non-200 code counts as a failed attempt, just like a network error.
            owner.pay.scheduleTokenRetry(owner.times, 3000L);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        LogUtils.w("queryPayCurrencyLimitRequest -- get currency limit data failed: " + throwable.getMessage());
        owner.pay.scheduleTokenRetry(owner.times, 3000L);
    }
}
