/*
 * Runs a channel sign-in for a login. The channel component's answer goes to a UserLoginCallback
 * built over this runnable, which reads manager, activity, extInfo and callback through these
 * package-visible fields.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

//渠道登录
class ChannelLoginRunnable implements Runnable {
    final UserAccountManager manager;
    final RSAbsUser absCh;
    final Activity activity;
    final String extInfo;
    final RastarCallback callback;

    ChannelLoginRunnable(final UserAccountManager manager, final RSAbsUser absCh, final Activity activity, final String extInfo, final RastarCallback callback) {
        this.manager = manager;
        this.absCh = absCh;
        this.activity = activity;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        absCh.login(activity, extInfo, new UserLoginCallback(this));
    }
}
