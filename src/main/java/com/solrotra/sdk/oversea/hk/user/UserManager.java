package com.solrotra.sdk.oversea.hk.user;

import android.app.Activity;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * What the account screens do around a login: sign out, and the float ball after a login.
 */
public class UserManager {

    private static UserManager instance;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (null == instance) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Logs out and answers 2010.
     */
    public void signOut(Activity activity, String msg, RastarCallback callback) {
        RastarSdkUser.getInstance().logout();
        RastarResult.onResult(callback, 2010, TextUtils.isEmpty(msg) ? "User Logout" : msg, null);
    }

    /**
     * Builds the float ball on the game's activity and shows it where allowed.
     */
    public void onLoginSuccess() {
        Activity activity = RastarSdkCore.getInstance().getActivity();
        if (null == activity) {
            return;
        }
        RastarSdkUser.getInstance().loadFloatMenu(activity);
        FloatManager.getInstance().init3(activity);
        if (RSProperties.getInstance().getBoolean("autoShowFlowBall", true)) {
            FloatManager.getInstance().showFloatBall2();
        }
    }
}
