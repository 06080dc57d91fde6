/*
 * A runnable that posts the platform's login bundle to the server as a bind of owner.bindType. It
 * reads the activity, manager and caller callback from the BindResultCallback that created it.
 */
package com.solrotra.sdk.oversea.na.user;

import android.os.Bundle;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.utils.AccountInfoConverter;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

/**
 * Sends the platform's login data to the server to bind it to the current account. On success the
 * account is stored (2007 to the init-time callback) and the caller gets 2007; otherwise 2008.
 */
class BindRequestRunnable implements Runnable {
    final BindResultCallback owner;
    final Bundle bundle;

    BindRequestRunnable(final BindResultCallback owner, final Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        UserApiUtils.requestBindPlatform(owner.activity, owner.bindType, bundle, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                // Only a 200 answer whose data parses into an account counts as success. Both a
                // 200 with unreadable data and any other code become 2008 with the server's
                // message.
                AccountInfo info = 200 == rastarResult.code ? AccountInfoConverter.fromJson(rastarResult.data) : null;
                if (null == info) {
                    RastarResult.onResult(owner.callback, 2008, rastarResult.msg, null);
                    return;
                }
                // The account is stored before the caller hears 2007, so a caller that reads the
                // account on 2007 already sees the bound one.
                owner.manager.handleBindSuccess(owner.activity, info, owner.bindType);
                RastarResult.onResult(owner.callback, 2007, "bind account success", AccountInfoConverter.toJson(info));
            }
        });
    }
}
