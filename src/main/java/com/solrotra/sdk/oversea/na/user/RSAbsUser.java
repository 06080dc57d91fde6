/*
 * Subclasses must implement login and answer through the callback. logout and dispose do nothing
 * here, so a component overrides them only when it has platform state to clear.
 */
package com.solrotra.sdk.oversea.na.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * Base of the USER components (third-party or channel sign-in). login answers 2001 with a JSON
 * map of strings (the platform's login data; for a channel {"cch_login_data": ...}), 2003 when the
 * user cancels, 2010 when a channel logs out, any other code on failure.
 */
public abstract class RSAbsUser {

    public abstract void login(Activity activity, String extInfo, RastarCallback callback);

    /**
     * Signs out of the platform, so the next login may pick another account.
     */
    public void logout(Activity activity) {
    }

    public void dispose() {
    }
}
