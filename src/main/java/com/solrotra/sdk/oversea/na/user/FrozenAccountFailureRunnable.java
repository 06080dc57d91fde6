/*
 * Reaches the activity through owner.parent, the AccountFrozenRetry that started the request.
 * Because it creates a Toast, it is meant to be run on the UI thread.
 */
package com.solrotra.sdk.oversea.na.user;

import android.widget.Toast;

import com.solrotra.sdk.oversea.na.api.RastarResult;

/**
 * Unfreezing failed: the server's message is shown and the dialog stays for another try.
 */
class FrozenAccountFailureRunnable implements Runnable {
    final FrozenAccountCallback owner;
    final RastarResult rastarResult;

    FrozenAccountFailureRunnable(final FrozenAccountCallback owner, final RastarResult rastarResult) {
        this.owner = owner;
        this.rastarResult = rastarResult;
    }

    @Override
    public void run() {
        Toast.makeText(owner.parent.activity, rastarResult.msg, Toast.LENGTH_SHORT).show();
    }
}
