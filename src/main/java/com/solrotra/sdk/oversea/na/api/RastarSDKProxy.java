/*
 * Singleton facade the game calls for login, logout, account switching and the float window. Every
 * call is posted to RastarSdkCore's UI thread. The account calls go through withActivity, which
 * fetches the SDK activity only when the task runs and drops the call with a log if there is none.
 * The float window calls skip that check and call FloatManager directly.
 */
package com.solrotra.sdk.oversea.na.api;

import android.app.Activity;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * The SDK's public API. The account calls and the float window are handed to the main thread, as
 * the game page calls them from its bridge thread.
 */
public class RastarSDKProxy extends AbsSDKProxy {

    /**
     * volatile so the double-checked getInstance below never hands another thread a partly built
     * instance.
     */
    private static volatile RastarSDKProxy instance;

    private RastarSDKProxy() {
    }

    public static RastarSDKProxy getInstance() {
        // The unlocked check keeps later calls lock-free; the second check inside the lock stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (RastarSDKProxy.class) {
                if (instance == null) {
                    instance = new RastarSDKProxy();
                }
            }
        }
        return instance;
    }

    @Override
    public void userSwitchAccount() {
        LogUtils.d("userSwitchAccount called.");
        withActivity(new ActivityTask() {
            @Override
            public void run(Activity activity) {
                RastarSdkUser.getInstance().userSwitchAccount(activity);
            }
        });
    }

    @Override
    public void userLogout() {
        LogUtils.d("userLogout called.");
        withActivity(new ActivityTask() {
            @Override
            public void run(Activity activity) {
                RastarSdkUser.getInstance().userLogout(activity);
            }
        });
    }

    @Override
    public void userLogin(final String loginData) {
        LogUtils.d("userLogin called.");
        withActivity(new ActivityTask() {
            @Override
            public void run(Activity activity) {
                RastarSdkUser.getInstance().userLogin(activity, loginData);
            }
        });
    }

    @Override
    public void userLogin() {
        LogUtils.d("userLogin called.");
        withActivity(new ActivityTask() {
            @Override
            public void run(Activity activity) {
                RastarSdkUser.getInstance().userLogin(activity);
            }
        });
    }

    /**
     * Opens the account centre on the page of the given type.
     */
    public void openFlowWindow(final RSFunctionViewType type) {
        // Does not check that the SDK is initialised, unlike the account calls.
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance().openFlowWindow(type);
            }
        });
    }

    @Override
    public void showFloatBall() {
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance().showFloatBall();
            }
        });
    }

    @Override
    public void hideFloatBall() {
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance().hideFloatBall();
            }
        });
    }

    private interface ActivityTask {
        void run(Activity activity);
    }

    /**
     * Runs the task on the main thread with the SDK's activity; before init it only logs.
     */
    private void withActivity(final ActivityTask task) {
        RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Read on the UI thread when the task runs, not when the call was made, so an
                // activity set between posting and running is used.
                Activity activity = RastarSdkCore.getInstance().getActivity();
                if (activity == null) {
                    LogUtils.e("SDK not init");
                    return;
                }
                task.run(activity);
            }
        });
    }
}
