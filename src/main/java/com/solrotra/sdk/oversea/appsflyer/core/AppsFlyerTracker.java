/*
 * Wraps the AppsFlyer library for the SDK. init reads a dev key, turns tracking on and starts
 * AppsFlyer with a conversion listener that only logs attribution data. initDeepLink and
 * setCustomerUser both end in setAdditionalData, which sends the app, cch and SDK device ids from
 * RastarSdkCore plus a uid. That uid is empty until an account is known. The enabled flag is the
 * only state kept here and only init writes it, so isEnabled reports false until init has found a
 * non-empty key.
 */
package com.solrotra.sdk.oversea.appsflyer.core;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Process-wide singleton. It is created eagerly, but tracking stays off until init finds a usable
 * dev key.
 */
class AppsFlyerTracker {

    /**
     * Built eagerly, so getInstance needs no locking and every caller shares the one enabled flag
     * below.
     */
    private static final AppsFlyerTracker instance = new AppsFlyerTracker();
    /**
     * Stays false unless init gets past all of its key checks; each early return in init writes
     * false again.
     */
    private boolean enabled = false;

    public static AppsFlyerTracker getInstance() {
        return instance;
    }

    private AppsFlyerTracker() {

    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Subscribes to AppsFlyer deep links and sets the additional data without a uid.
     */
    public void initDeepLink(Activity activity, String dlUrl, final RastarCallback callback) {
        // The listener only logs each deep-link result; nothing is routed further.
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                LogUtils.d("rs_sdk_na", "AppsFlyer onDeepLinking: " + deepLinkResult.toString());
            }
        });

        // Sends the ids with an empty uid; setCustomerUser later resends them with the account
        // uid.
        setAdditionalData("");
    }


    /**
     * Initializes and starts AppsFlyer when a dev key is configured.
     *
     * @param application appsFlyer need to listen in Application
     */
    public void init(Application application) {
        // The string resource wins: the config file's Appflyer_key is read only when this resource
        // is empty.
        String devKey = ResourcesUtils.getString("rastar_appsflyer_dev_key", application);
        boolean debug;

        // The config asset must open even when the resource key is set, because the debug switch
        // comes from it. If opening or loading fails, the catch disables tracking and AppsFlyer is
        // never started.
        try (InputStream config = application.getResources().getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            Properties properties = new Properties();
            properties.load(config);
            // A missing Debug_Switch gives null, which parseBoolean turns into false.
            debug = Boolean.parseBoolean(properties.getProperty("Debug_Switch"));
            if (TextUtils.isEmpty(devKey)) {
                // containsKey checks only that the key is present, so a present but empty
                // Appflyer_key passes here and is caught by the empty check below.
                if (properties.containsKey("Appflyer_key")) {
                    devKey = properties.getProperty("Appflyer_key");
                } else {
                    enabled = false;
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            enabled = false;
            return;
        }

        // Reached with an empty key only when the file holds an empty Appflyer_key; this is the
        // one disabled path that also reports a tracking error.
        if (TextUtils.isEmpty(devKey)) {
            enabled = false;
            InternalAPI.trackingError("init", null
                    , "init-platform", "AppsFlyer devKey not setting, AppsFlyer tracking is disabled"
                    , "parameter-error", null, null, null, null);
            return;
        }

        enabled = true;
        AppsFlyerLib.getInstance().setDebugLog(debug);
        // A failure reading the Android ID is only printed; setup continues without it.
        try {
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidID(application));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each callback only logs through LogUtils; no attribution data is kept or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtils.d("rs_sdk_na", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d("rs_sdk_na", "error onAttributionFailure : " + errorMessage);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.d("rs_sdk_na", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                StringBuilder builder = new StringBuilder();
                for (String key : conversionData.keySet()) {
                    builder.append(key).append(" = ").append(conversionData.get(key)).append("\n");
                }
                LogUtils.d("rs_sdk_na", "AppsFlyer onConversionDataSuccess: \n" + builder.toString());
            }
        };
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application);
        AppsFlyerLib.getInstance().start(application);
    }

    /**
     * Sets the AppsFlyer customer user id and additional data from the account's uid.
     *
     * @param accountInfo the logged-in account
     */
    public void setCustomerUser(AccountInfo accountInfo) {
        // Returns without touching AppsFlyer when there is no account, no user detail or an empty
        // uid, so null and empty uids are handled alike.
        if (accountInfo == null) {
            return;
        }
        UserDetail userDetail = accountInfo.getUserDetail();
        if (userDetail == null) {
            return;
        }
        String uid = userDetail.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        AppsFlyerLib.getInstance().setCustomerUserId(uid);

        setAdditionalData(uid);
    }

    /**
     * Sends the SDK's app, cch and device ids together with the uid as AppsFlyer additional data.
     *
     * @param uid the user id, may be empty
     */
    private void setAdditionalData(String uid) {
        // A fresh map is built on each call from RastarSdkCore's current values. For example,
        // after login it holds app_id, cch_id, device_id and the account uid, replacing the
        // empty-uid set sent by initDeepLink.
        Map<String, Object> data = new HashMap<>();
        data.put("app_id", RastarSdkCore.getInstance().getAppID());
        data.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        data.put("device_id", RastarSdkCore.getInstance().getSDKDeviceId());
        data.put("uid", uid);
        AppsFlyerLib.getInstance().setAdditionalData(data);
    }

}
