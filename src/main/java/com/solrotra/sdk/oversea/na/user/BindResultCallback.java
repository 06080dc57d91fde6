/*
 * Turns the result of a platform component's login, started for binding, into a bind request or a
 * bind failure for the caller. Code 2001 carries a JSON object of string pairs; these are copied
 * into a Bundle and handed, together with this callback, to BindRequestRunnable on the UI thread.
 * Code 2003 becomes 2009 with the "user canceled" resource text. Any other code, or data that is
 * not valid JSON, becomes 2008 with the common error message.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

import java.util.Map;

//绑定
class BindResultCallback implements RastarCallback {
    /**
     * Kept together with activity, bindType and callback so that this instance can be handed whole
     * to BindRequestRunnable.
     */
    final UserAccountManager manager;
    final Activity activity;
    final int bindType;
    final RastarCallback callback;

    BindResultCallback(final UserAccountManager manager, final Activity activity, final int bindType, final RastarCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.bindType = bindType;
        this.callback = callback;
    }

    @Override
    public void onResult(RastarResult rastarResult) {
        // The codes come from the platform component's login; they are not server codes, so 2001
        // here means the platform authorised the user.
        switch (rastarResult.code) {
            case 2001: {
                try {
                    // Malformed JSON, or values that cannot be read as strings, throws
                    // JsonSyntaxException and ends in the 2008 report below.
                    Map<String, String> loginDataMap = new Gson().fromJson(rastarResult.data, new BindDataTypeToken().getType());
                    final Bundle bundle = new Bundle();
                    for (Map.Entry<String, String> entry : loginDataMap.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    // The bind request is not sent from here; it is posted to the UI thread
                    // together with the collected pairs.
                    RastarSdkCore.getInstance().runOnUIThread(new BindRequestRunnable(this,bundle));
                } catch (JsonSyntaxException e) {
                    RastarResult.onResult(callback, 2008, RastarSdkCore.getInstance().getCommonErrorMsg(activity), null);
                }
            }
            break;
            case 2003: {
                // A cancel is reported as 2009 rather than passed on as 2003, so callers of a bind
                // can tell it apart from a canceled login.
                RastarResult.onResult(callback, 2009, ResourcesUtils.getString("rastar_sdk_user_canceled", activity), null);
            }
            break;
            default: {
                RastarResult.onResult(callback, 2008, RastarSdkCore.getInstance().getCommonErrorMsg(activity), null);
            }
            break;
        }
    }
}
