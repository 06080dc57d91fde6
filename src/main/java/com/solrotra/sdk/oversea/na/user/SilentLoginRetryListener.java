/*
 * Holds the parameters of the device login that met a frozen device, so FrozenDialogCallback and
 * its runnables can act on the same login after the unfreeze. They read the activity, loginType
 * and callback through these package-visible fields.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

/**
 * The unfreeze button of the dialog for a frozen device (6002): asks the server to unfreeze this
 * device's account; FrozenDialogCallback then signs in again.
 */
class SilentLoginRetryListener implements DialogInterface.OnClickListener {
    final UserAccountManager manager;
    final Activity activity;
    final int loginType;
    final Bundle extraData;
    final boolean isLogin;
    final boolean isSecondRequest;
    final RastarCallback callback;

    SilentLoginRetryListener(final UserAccountManager manager, final Activity activity, final int loginType, final Bundle extraData, final boolean isLogin, final boolean isSecondRequest, final RastarCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.loginType = loginType;
        this.extraData = extraData;
        this.isLogin = isLogin;
        this.isSecondRequest = isSecondRequest;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null uinfo names no account, so the request is for this device's account. There is no
        // guard here, so each tap sends a new request with a new FrozenDialogCallback.
        UserApiUtils.requestUnfreeze(activity, null, new FrozenDialogCallback(this, dialog));
    }
}
