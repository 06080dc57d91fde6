/*
 * Shared base for the Facebook login and share helpers: one callback manager, the permissions a
 * login asks for, and a check for a live token.
 */
package com.solrotra.sdk.oversea.facebook.core;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

/**
 * Base of the Facebook login and share helpers: the callbackManager they share (each registers
 * its own request code in it), the read permissions a login asks for, and the login state.
 */
public abstract class FacebookAbsUser {

    /**
     * Static, so every subclass and every instance feeds this same manager.
     */
    protected static final CallbackManager callbackManager = CallbackManager.Factory.create();

    protected final String[] permissions = {"public_profile"};

    /**
     * True while a Facebook access token exists and has not expired.
     */
    protected boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }
}
