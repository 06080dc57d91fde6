/*
 * Handles the result of a retry made from the frozen-account dialog that is shown for login
 * failure 6002. On code 200 it closes the dialog, posts a success runnable and, for login type 5,
 * runs silent login again with the arguments the SilentLoginRetryListener kept. On any other code
 * it posts a failure runnable and leaves the dialog open.
 */
package com.solrotra.sdk.oversea.na.user;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

import java.util.HashMap;

class FrozenDialogCallback implements RastarCallback{
    final SilentLoginRetryListener listener;
    final DialogInterface dialog;

    FrozenDialogCallback(final SilentLoginRetryListener listener, final DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onResult(final RastarResult rastarResult) {
        if (200 == rastarResult.code) {
            // The dialog is closed only on success; on failure it stays up so the user can try
            // again.
            dialog.dismiss();
            InternalAPI.runOnUIThread(new FrozenDialogSuccessRunnable(this,rastarResult));
            // Only type 5 restarts a login here, with retryTime 2 and the listener's original
            // isLogin, isSecondRequest and callback; for other types the success runnable is the
            // only follow-up.
            if (5 == listener.loginType) {
                HashMap<String, String> extraParams = null;
                Bundle bundle = listener.extraData;
                if (bundle != null && bundle.containsKey("extra_params")) {
                    // The login methods in UserAccountManager store extra_params as a HashMap of
                    // strings and only when it is non-empty, so a missing key leaves extraParams
                    // null.
                    extraParams = (HashMap<String, String>) listener.extraData.getSerializable("extra_params");
                }
                listener.manager.silentLogin(listener.activity, listener.isLogin, 2, extraParams, listener.isSecondRequest, listener.callback);
            }
        } else {
            InternalAPI.runOnUIThread(new FrozenDialogFailureRunnable(this,rastarResult));
        }
    }
}
