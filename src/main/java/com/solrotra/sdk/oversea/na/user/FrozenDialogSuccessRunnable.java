/*
 * Reports 2095, with the unfreeze answer's own message and data, to the callback of the
 * SilentLoginRetryListener behind owner. When that listener's loginType is 5, this runnable
 * reports nothing.
 */
package com.solrotra.sdk.oversea.na.user;

import com.solrotra.sdk.oversea.na.api.RastarResult;

/**
 * This device's account is unfrozen. A silent login signs in again by itself (FrozenDialogCallback);
 * any other login caller gets 2095, so it can sign in again.
 */
class FrozenDialogSuccessRunnable implements Runnable {
    final FrozenDialogCallback owner;
    final RastarResult rastarResult;

    FrozenDialogSuccessRunnable(final FrozenDialogCallback owner, final RastarResult rastarResult) {
        this.owner = owner;
        this.rastarResult = rastarResult;
    }

    @Override
    public void run() {
        if (5 != owner.listener.loginType) {
            RastarResult.onResult(owner.listener.callback, 2095, rastarResult.msg, rastarResult.data);
        }
    }
}
