/*
 * Process-wide entry point for push features. It binds to RSPushService through serviceConnection
 * and forwards notification calls once connected. While not connected, those calls only start a
 * bind, and the request itself is not carried out. LiveOps calls go to whatever ComponentLoader
 * returns for "LIVEOPS"/"PUSH" and do nothing when that is absent. reportFirebaseToken starts a
 * two-request upload run by TokenReportCallback and TokenReportResultCallback. On any failure they
 * call it again with a higher retry count.
 */
package com.solrotra.sdk.oversea.na.push;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

public class RastarSdkPush {

    private static volatile RastarSdkPush instance = null;

    /**
     * Set by init or by showNotification. The bind helpers, setNormalClientPushEvent and
     * cancelNormalClientPushEvent all dereference it, so one of those two must run first.
     */
    private Context appContext;

    private RSPushService pushService = null;

    private boolean serviceBound = false;

    /**
     * serviceBound and pushService change only in these callbacks and in dispose, which run on the
     * main thread.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another type makes the cast throw; serviceBound then goes back to false
            // and pushService keeps its old value.
            try {
                serviceBound = true;
                pushService = ((RSPushService.PushBinder) service).getService();
            } catch (Exception ex) {
                serviceBound = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service connection was lost, so state is cleared and a new bind starts right
            // away.
            serviceBound = false;
            pushService = null;
            ensureServiceBound();
        }
    };

    private RastarSdkPush() {
    }

    /**
     * Every call takes the class lock, even after the instance exists.
     */
    public static RastarSdkPush getInstance() {
        synchronized (RastarSdkPush.class) {
            if (instance == null) {
                instance = new RastarSdkPush();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the argument, so the singleton doesn't hold on
        // to an Activity passed in.
        this.appContext = context.getApplicationContext();
        ensureServiceBound();
    }

    /**
     * Unbinds only while connected; exceptions from unbinding are ignored. The service is dropped,
     * so the next init binds again.
     */
    public void dispose() {
        if (appContext != null) {
            try {
                if (serviceBound) {
                    appContext.unbindService(serviceConnection);
                }
            } catch (Exception ignore) {
            }
            serviceBound = false;
            pushService = null;
        }
    }

    private void ensureServiceBound() {
        // Binds only when no service is held; a bind already in flight isn't tracked, so calling
        // again before connection issues another bindService.
        if (pushService == null) {
            // No service connected yet, try to bind.
            Intent serviceIntent = new Intent(appContext, RSPushService.class);
            appContext.bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
        }
    }

    public void reportFirebaseToken(Context mContext, RoleInfo mRoleInfo, int mRetryTimes) {
        // Stops past three retries, when no user is logged in, or with no role. Starting at 0,
        // attempts run with 0, 1, 2 and 3, and the call with 4 returns, so at most four attempts.
        if (mRetryTimes > 3 || !RastarSdkUser.getInstance().hadLogin() || mRoleInfo == null) {
            return;
        }
        // Each retry re-reads the stored token, so a token cleared in the meantime ends the chain
        // here.
        String deviceToken = SPHelper.newInstance(mContext, "rs_sdk_config").getString("firebase_token", "");
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }
        // Asks the server for a token first; TokenReportCallback then sends the actual report.
        UserApiUtils.requestToken(new TokenReportCallback(this, mContext, mRoleInfo, deviceToken, mRetryTimes));
    }

    public void setTargetUserDate(Context mContext, String mUserKey, String mUserData) {
        // All the LiveOps setters below follow this pattern: look up the component on each call
        // and skip silently when it isn't loaded.
        RSAbsPush liveOpsPush = (RSAbsPush) ComponentLoader.getComponent("LIVEOPS", "PUSH");
        if (liveOpsPush != null) {
            liveOpsPush.setLiveOpsTargetUserDate(mContext, mUserKey, mUserData);
        }
    }

    public void setNotificationOption(Context mContext, int mPriority, int mVisibility) {
        RSAbsPush liveOpsPush = (RSAbsPush) ComponentLoader.getComponent("LIVEOPS", "PUSH");
        if (liveOpsPush != null) {
            liveOpsPush.setLiveOpsNotificationOption(mContext, mPriority, mVisibility);
        }
    }

    public void setLiveOpsNormalClientPushEvent(Context mContext, int mTime, String mMsg, int mEventId, boolean mIsShowForeground) {
        RSAbsPush liveOpsPush = (RSAbsPush) ComponentLoader.getComponent("LIVEOPS", "PUSH");
        if (liveOpsPush != null) {
            liveOpsPush.setLiveOpsNormalClientPushEvent(mContext, mTime, mMsg, mEventId, mIsShowForeground);
        }
    }

    public void enableService(Context mContext, boolean mEnable) {
        RSAbsPush liveOpsPush = (RSAbsPush) ComponentLoader.getComponent("LIVEOPS", "PUSH");
        if (liveOpsPush != null) {
            liveOpsPush.enableLiveOpsService(mContext, mEnable);
        }
    }

    public void requestPopupResources(Context mContext, RastarCallback mCallback) {
        RSAbsPush liveOpsPush = (RSAbsPush) ComponentLoader.getComponent("LIVEOPS", "PUSH");
        if (liveOpsPush != null) {
            liveOpsPush.requestLiveOpsPopupResources(mContext, mCallback);
        }
    }

    public void subscribePushTopic(String sdkChannel, String mTopic, RastarCallback callback) {
        RSAbsPush absPush = (RSAbsPush) ComponentLoader.getComponent(sdkChannel, "PUSH");
        // Unlike the LiveOps calls, a missing component is reported to the callback with code 400
        // and the message "<sdkChannel>-PUSH not supported".
        if (absPush == null) {
            RastarResult.onResult(callback, 400, String.format("%s-PUSH not supported", sdkChannel), null);
            return;
        }
        absPush.subscribeToTopic(mTopic, callback);
    }

    public void showNotification(Context mContext, String tag, String channel, int id, String title, String body) {
        // When connected, the notification is posted directly and exceptions from posting are
        // swallowed. Otherwise the code only starts binding, and this notification is not shown.
        if (serviceBound && pushService != null) {
            try {
                pushService.postNotification(mContext, tag, channel, id, title, body);
            } catch (Exception ignore) {
            }
        } else {
            // Refreshes appContext from the argument, so this path can bind even if init never
            // ran.
            this.appContext = mContext.getApplicationContext();
            Intent serviceIntent = new Intent(appContext, RSPushService.class);
            appContext.bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
        }
    }

    public void setNormalClientPushEvent(int mEventId, String mChannelId, String mTitle, String mMsg, int mDelayTime, boolean mIsShowForeground) {
        if (serviceBound && pushService != null) {
            try {
                pushService.addEvent(mEventId, mChannelId, mTitle, mMsg, mDelayTime, mIsShowForeground);
            } catch (Exception ignore) {
            }
        } else {
            // Uses appContext without refreshing it, so init or an earlier showNotification must
            // have set it.
            Intent serviceIntent = new Intent(appContext, RSPushService.class);
            appContext.bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
        }
    }

    public void cancelNormalClientPushEvent(int mEventId) {
        if (serviceBound && pushService != null) {
            // Unlike the two calls above, exceptions from the service reach the caller here.
            pushService.cancelEvent(mEventId);
        } else {
            Intent serviceIntent = new Intent(appContext, RSPushService.class);
            appContext.bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
        }
    }

}
