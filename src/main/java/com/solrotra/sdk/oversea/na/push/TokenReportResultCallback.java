/*
 * Second stage of the token upload, handling the response to the report request that
 * TokenReportCallback sent. Success, meaning HTTP 200 and body code 200, is only logged. Any other
 * response or a transport failure restarts the whole chain through the parent's owner with the
 * parent's attempt count plus one. Each retry therefore asks for a new server token.
 */
package com.solrotra.sdk.oversea.na.push;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

class TokenReportResultCallback extends ApiCallback {

    /**
     * Supplies the owner, context, role and attempt count used for the retry.
     */
    final TokenReportCallback parent;

    TokenReportResultCallback(TokenReportCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(final int httpCode, final ResponseData mResponseData) {
        if (200 == httpCode && 200 == mResponseData.getCode()) {
            LogUtils.d("Upload firebase token success: " + mResponseData.toString());
            return;
        }
        LogUtils.e(String.format("Upload firebase token failed in times %d: %s", parent.times, mResponseData.toString()));
        parent.owner.reportFirebaseToken(parent.context, parent.roleInfo, parent.times + 1);
    }

    @Override
    public void onFailure(Throwable exception) {
        LogUtils.e(String.format("Upload firebase token failed in times %d: %s", parent.times, exception.getMessage()));
        parent.owner.reportFirebaseToken(parent.context, parent.roleInfo, parent.times + 1);
    }

}
