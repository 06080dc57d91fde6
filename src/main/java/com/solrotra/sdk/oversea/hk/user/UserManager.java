/*
 * Holds a process-wide singleton that tracks which account the float ball was set up for.
 * onLoginSuccess reads the current activity and account and skips work already done for that
 * account. Otherwise it initialises FloatManager and loads the float menu, showing the ball in the
 * loader's completion callback. signOut logs out and reports through RastarResult.
 */
package com.solrotra.sdk.oversea.hk.user;

import android.app.Activity;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

/**
 * What the account screens do around a login: sign out, and the float ball after a login.
 */
public class UserManager {

    private static UserManager instance;

    /**
     * Compared by reference, so only the same AccountInfo object counts as already handled.
     */
    private AccountInfo floatBallAccount;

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
        // An empty or null msg is replaced by a default text.
        RastarResult.onResult(callback, 2010, TextUtils.isEmpty(msg) ? "User Logout" : msg, null);
    }

    /**
     * Builds the float ball on the game's activity and, once the float menu has answered, shows it
     * where allowed. Both RastarSdkCore and the login screen's presenter call this for one login;
     * it runs once for each login's account.
     */
    public void onLoginSuccess() {
        Activity activity = RastarSdkCore.getInstance().getActivity();
        AccountInfo account = RastarSdkUser.getInstance().getAccountInfo();
        if (null == activity || account == floatBallAccount) {
            // With no activity the account is not recorded, so a later call for the same login can
            // still set the ball up.
            return;
        }
        floatBallAccount = account;
        FloatManager.getInstance().init(activity);
        RastarSdkUser.getInstance().loadFloatMenu(activity, new Runnable() {
            @Override
            public void run() {
                // The property defaults to true; when it is false the ball is prepared but left
                // hidden.
                if (RSProperties.getInstance().getBoolean("autoShowFlowBall", true)) {
                    FloatManager.getInstance().showFloatBall();
                }
            }
        });
    }
}
