/*
 * A dialog button listener that starts one unfreeze request for the account in uinfo. It hands the
 * dialog to FrozenAccountCallback, whose runnables report the outcome. The fields are
 * package-visible so those runnables can reach the activity, the original frozen-login result and
 * the login callback.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;
import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

/**
 * The unfreeze button of the frozen-account dialog: asks the server to unfreeze the account of
 * uinfo. The dialog stays open until the answer (FrozenAccountCallback); taps meanwhile are
 * ignored.
 */
class AccountFrozenRetry implements DialogInterface.OnClickListener {
    final UserAccountManager manager;
    final Activity activity;
    final String uinfo;
    final RastarResult rastarResult;
    final RastarCallback callback;
    /**
     * Set before the request goes out, so a second tap while the request runs sends nothing.
     * Nothing in this class sets it back to false.
     */
    boolean retrying = false;

    AccountFrozenRetry(final UserAccountManager manager, final Activity activity, final String uinfo, final RastarResult rastarResult, final RastarCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.uinfo = uinfo;
        this.rastarResult = rastarResult;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (retrying) {
            return;
        }
        retrying = true;
        UserApiUtils.requestUnfreeze(activity, uinfo, new FrozenAccountCallback(this, dialog));
    }
}
