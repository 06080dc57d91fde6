/*
 * Forwards a channel result to UserAccountManager.dispatchChannelLoginResult, using the manager,
 * activity and callback held on the given ChannelAuthRunnable, so these results get the same
 * handling as a channel login.
 */
package com.solrotra.sdk.oversea.na.user;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

class UserBindCallback implements RastarCallback {

    final ChannelAuthRunnable runnable;

    UserBindCallback(final ChannelAuthRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onResult(RastarResult rastarResult) {
        UserAccountManager.dispatchChannelLoginResult(runnable.manager, runnable.activity, rastarResult, runnable.callback);
    }
}
