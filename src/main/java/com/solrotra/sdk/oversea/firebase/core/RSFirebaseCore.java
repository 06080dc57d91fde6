/*
 * Connects Firebase to the SDK core. init starts the tracking helper and turns on messaging
 * auto-init and analytics collection, retrying after an explicit FirebaseApp start if the first
 * attempt throws. It then tags Crashlytics reports with device id, language and module versions.
 * After login, the Crashlytics user id is set to the account's openid. getFirebaseToken passes the
 * messaging token to a callback with code 200, or reports 400 when no token can be obtained.
 */
package com.solrotra.sdk.oversea.firebase.core;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.firebase.track.RSFirebaseTrack;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

/**
 * scope: firebase
 */
public class RSFirebaseCore extends RSAbsCore {
    @Override
    public void getFirebaseToken(RastarCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed task reports 400 with the task's exception in the message and no data.
                if (!task.isSuccessful()) {
                    String err = "Get firebase token failed: " + task.getException();
                    LogUtils.e(err);
                    RastarResult.onResult(callback, 400, err, null);
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                // isEmpty covers both null and "", so either one gives 400 rather than a success
                // with no token.
                if (TextUtils.isEmpty(token)) {
                    String tip = "Get firebase token failed: token is null";
                    LogUtils.e(tip);
                    RastarResult.onResult(callback, 400, tip, null);
                } else {
                    LogUtils.d("Get firebase token success: " + token);
                    RastarResult.onResult(callback, 200, "Get firebase token success", token);
                }
            }
        });
    }

    @Override
    public void dispose() {

    }


    @Override
    public void init(Activity activity, String gameId, RastarCallback callback) {
        // Runs before and outside the try, so messaging or analytics failures below do not stop
        // it.
        new RSFirebaseTrack().init(activity);
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
        } catch (Exception e) {
            // Reached only when the first setup throws. initializeApp returns null when no
            // Firebase options can be loaded, and in that case the first error is logged and
            // tracked instead.
            if (FirebaseApp.initializeApp(activity.getApplicationContext()) != null) {
                try {
                    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                    FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
                } catch (Exception ex) {
                    // The second attempt failed too: the error is tracked and logged, and init
                    // still goes on to set the Crashlytics keys.
                    InternalAPI.trackingError("init", null, "init-platform", "FirebaseMessaging初始化失败（影响Firebase相关功能）: " + ex.getMessage(), "parameter-error", null, null, null, null);
                    LogUtils.e("FirebaseMessaging init failed: " + ex.getMessage());
                }
            } else {
                LogUtils.e("FirebaseMessaging init failed: " + e.getMessage());
                InternalAPI.trackingError("init", null, "init-platform", "FirebaseMessaging初始化失败（影响Firebase相关功能）: " + e.getMessage(), "parameter-error", null, null, null, null);
            }
        }
        // sdk_ver holds the Gson JSON of all module versions as a single string value.
        CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
                .putString("device_id", RastarSdkCore.getInstance().getSDKDeviceId())
                .putString("sys_language", SDKUtils.getLanguageCode())
                .putString("sdk_ver", new Gson().toJson(RastarSdkCore.getInstance().getAllModelVersions()))
                .build();
        FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues);
    }


    @Override
    public void onLoginSuccess(final AccountInfo accountInfo) {
        // With no account or no user detail, the Crashlytics user id is left as it was.
        if (accountInfo != null) {
            UserDetail userDetail = accountInfo.getUserDetail();
            if (userDetail != null) {
                FirebaseCrashlytics.getInstance().setUserId(userDetail.getOpenid());
            }
        }
    }
}
