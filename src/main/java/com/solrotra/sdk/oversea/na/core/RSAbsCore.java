/*
 * Defines the hooks RastarSdkCore drives on every CORE component: init, getGoogleAdvertisingID and
 * getFirebaseToken during SDK init, onLoginSuccess after a login, and dispose on destroy. The
 * default hooks answer the callback with a failure code through RastarResult, so callers always
 * get an answer even from a platform without the feature.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

/**
 * Base of the CORE components. Subclasses implement init and dispose; every other hook has a
 * default for platforms that don't offer it.
 */
public abstract class RSAbsCore {

    public abstract void init(Activity activity, String appId, RastarCallback callback);

    public abstract void dispose();

    /**
     * Does nothing by default, and is called for every CORE component after each login.
     */
    public void onLoginSuccess(AccountInfo accountInfo) {
    }

    /**
     * Opens a platform page of the given type; false when this platform has none.
     */
    public boolean openCustomView(String viewType, Bundle data, RastarCallback callback) {
        return false;
    }

    public void showGoogleReviewFlow(RastarCallback callback) {
        RastarResult.onResult(callback, 9003, "Show google play review flow error: not supported", null);
    }

    public boolean isGooglePlayServiceAvailable(Context context) {
        return false;
    }

    public void getGoogleAdvertisingID(Context context, RastarCallback callback) {
        RastarResult.onResult(callback, 400, "Advertising id not supported", null);
    }

    public void getFirebaseToken(RastarCallback callback) {
        // RastarSdkCore keeps only a 200 token, so this default answer is only logged and never
        // stored.
        RastarResult.onResult(callback, 400, "Firebase token not supported", null);
    }
}
