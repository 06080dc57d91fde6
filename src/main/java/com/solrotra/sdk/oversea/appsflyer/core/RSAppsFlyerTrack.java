/*
 * Maps the RSAbsTrack lifecycle and role hooks onto AppsFlyerTracker and AppsFlyerLib. Application
 * creation, activity init and login go to AppsFlyerTracker. The three role hooks build one shared
 * field map and send it under a fixed event name through eventTracking. eventTracking and
 * getAppsFlyerUID check AppsFlyerTracker's enabled flag on every call, so nothing reaches
 * AppsFlyerLib while it is off.
 */
package com.solrotra.sdk.oversea.appsflyer.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.track.RSAbsTrack;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The TRACK "APPSFLYER" component: starts AppsFlyerTracker from the application's creation,
 * sets the deep-link listener at init and the customer user at login, and sends role reports and
 * channel events as AppsFlyer in-app events while tracking is enabled.
 */
public class RSAppsFlyerTrack extends RSAbsTrack {

    @Override
    public void onApplicationCreate(Application application) {
        AppsFlyerTracker.getInstance().init(application);
    }

    @Override
    public void init(Activity activity) {
        AppsFlyerTracker.getInstance().initDeepLink(activity, null, null);
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        AppsFlyerTracker.getInstance().setCustomerUser(accountInfo);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void roleCreate(RoleInfo roleInfo) {
        // Role events use the SDK core's application context, not an activity.
        eventTracking(RastarSdkCore.getInstance().getAppContext(), "role_create", roleValues(roleInfo));
    }

    @Override
    public void roleEnterGame(RoleInfo roleInfo) {
        eventTracking(RastarSdkCore.getInstance().getAppContext(), "role_enter_game", roleValues(roleInfo));
    }

    @Override
    public void roleUpgrade(RoleInfo roleInfo) {
        eventTracking(RastarSdkCore.getInstance().getAppContext(), "role_upgrade", roleValues(roleInfo));
    }

    @Override
    public void eventTracking(Context context, String eventName, Map<String, Object> eventData) {
        if (AppsFlyerTracker.getInstance().isEnabled()) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventData);
        }
    }

    @Override
    public String getAppsFlyerUID(Context context) {
        // Returns "" while tracking is off, without asking AppsFlyerLib.
        return AppsFlyerTracker.getInstance().isEnabled() ? AppsFlyerLib.getInstance().getAppsFlyerUID(context) : "";
    }

    private Map<String, Object> roleValues(RoleInfo roleInfo) {
        // Builds a new map on each call with fixed snake_case keys and values straight from the
        // RoleInfo getters, so a null field is stored as null. roleInfo itself has to be non-null,
        // since its getters are called directly.
        Map<String, Object> values = new HashMap<>();
        values.put("role_id", roleInfo.getRoleId());
        values.put("role_name", roleInfo.getRoleName());
        values.put("role_level", roleInfo.getRoleLevel());
        values.put("server_id", roleInfo.getServerId());
        values.put("server_name", roleInfo.getServerName());
        return values;
    }
}
