/*
 * Forwards a channel result to UserAccountManager.dispatchChannelLoginResult, using the manager,
 * activity and callback held on the given ChannelLoginRunnable, where 2001 is verified and 2010
 * logs out.
 */
package com.solrotra.sdk.oversea.na.user;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

class UserLoginCallback implements RastarCallback {
    final ChannelLoginRunnable runnable;

    UserLoginCallback(final ChannelLoginRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onResult(RastarResult rastarResult) {
        UserAccountManager.dispatchChannelLoginResult(runnable.manager, runnable.activity, rastarResult, runnable.callback);
    }
}
