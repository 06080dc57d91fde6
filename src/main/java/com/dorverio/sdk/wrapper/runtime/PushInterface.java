/*
 * Lazily created singleton whose onAppStart logs and hands the given activity to RastarSdkPush's
 * init.
 */
package com.dorverio.sdk.wrapper.runtime;

import com.dorverio.sdk.wrapper.utils.LogUtils;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;

/**
 * The game's link to the SDK push: on app start the SDK push service is bound (again) for this
 * activity, so client push events can be set and cancelled.
 */
public class PushInterface {
    public static PushInterface sInterface = null;
    private RuntimeActivity mainActivity = null;

    public static PushInterface getInstance() {
        if (sInterface == null) {
            sInterface = new PushInterface();
        }
        return sInterface;
    }

    public void setMainActiviy(RuntimeActivity activity) {
        this.mainActivity = activity;
    }

    public void onAppStart(RuntimeActivity activity) {
        LogUtils.log("PushInterface --> onAppStart");
        // Nothing here guards a second call, so every onAppStart reaches init with the activity
        // passed in.
        RastarSdkPush.getInstance().init(activity);
    }
}
