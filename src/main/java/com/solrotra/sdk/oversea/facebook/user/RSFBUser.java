/*
 * Facebook user component that holds no fields and forwards each call to the FacebookUserImpl
 * singleton.
 */
package com.solrotra.sdk.oversea.facebook.user;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

/**
 * The USER "FACEBOOK" component: hands login and logout on to FacebookUserImpl. Facebook login
 * takes no extra info, so extInfo is not used.
 */
public class RSFBUser extends RSAbsUser {

    @Override
    public void login(Activity activity, String extInfo, RastarCallback callback) {
        FacebookUserImpl.getInstance().login(activity, callback);
    }

    @Override
    public void logout(Activity activity) {
        // The activity is not passed on, because this logout takes no arguments.
        FacebookUserImpl.getInstance().logout();
    }

    @Override
    public void dispose() {
        // Disposing any instance disposes the one shared singleton.
        FacebookUserImpl.getInstance().dispose();
    }
}
