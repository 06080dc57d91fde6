/*
 * Closes the frozen-account dialog first, then passes 2095 to the login callback reached through
 * owner.parent. The callback gets the unfreeze answer's message but the data of the original
 * frozen-login result.
 */
package com.solrotra.sdk.oversea.na.user;

import com.solrotra.sdk.oversea.na.api.RastarResult;

/**
 * The account is unfrozen: the dialog closes and the login caller gets 2095, so it can sign in
 * again.
 */
class FrozenAccountSuccessRunnable implements Runnable {
    final FrozenAccountCallback owner;
    final RastarResult rastarResult;

    FrozenAccountSuccessRunnable(final FrozenAccountCallback owner, final RastarResult rastarResult) {
        this.owner = owner;
        this.rastarResult = rastarResult;
    }

    @Override
    public void run() {
        owner.dialog.dismiss();
        RastarResult.onResult(owner.parent.callback, 2095, rastarResult.msg, owner.parent.rastarResult.data);
    }
}
