/*
 * Handles the result of a retry made from the frozen-account dialog that AccountFrozenRetry
 * manages. It clears the parent's retrying flag, then posts a success runnable on code 200 or a
 * failure runnable otherwise; both run on the UI thread with this callback and the result.
 */
package com.solrotra.sdk.oversea.na.user;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

class FrozenAccountCallback implements RastarCallback {
    final AccountFrozenRetry parent;
    final DialogInterface dialog;

    FrozenAccountCallback(final AccountFrozenRetry parent, final DialogInterface dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onResult(final RastarResult rastarResult) {
        // The flag is cleared before either branch, so it is already false when the success or
        // failure runnable runs.
        parent.retrying = false;
        if (200 == rastarResult.code) {
            InternalAPI.runOnUIThread(new FrozenAccountSuccessRunnable(this, rastarResult));
        } else {
            InternalAPI.runOnUIThread(new FrozenAccountFailureRunnable(this, rastarResult));
        }
    }
}
