/*
 * Turns role milestones and free-form game events into Firebase Analytics events. init stores a
 * FirebaseAnalytics handle in a static field. Every logging path then goes through logEvent, which
 * drops the event with an error log while that handle is missing. Role events carry a fixed set of
 * string parameters, while eventTracking converts arbitrary map values into typed Bundle entries.
 */
package com.solrotra.sdk.oversea.firebase.track;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.track.RSAbsTrack;

import java.util.Map;

/**
 * The TRACK "FIREBASE" component: role reports and channel events become Firebase Analytics
 * events. It works once init has given it an activity (RSFirebaseCore and the core both call it).
 */
public class RSFirebaseTrack extends RSAbsTrack {

    /**
     * Static, so once any instance has run init, every instance logs.
     */
    private static FirebaseAnalytics analytics;

    @Override
    public void init(Activity activity) {
        // The application context keeps the handle from holding on to the activity.
        analytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
    }

    @Override
    public void dispose() {

    }

    @Override
    public void roleCreate(RoleInfo roleInfo) {
        logEvent("role_create", roleParams(roleInfo));
    }

    @Override
    public void roleEnterGame(RoleInfo roleInfo) {
        logEvent("role_enter_game", roleParams(roleInfo));
    }

    @Override
    public void roleUpgrade(RoleInfo roleInfo) {
        logEvent("role_upgrade", roleParams(roleInfo));
    }

    @Override
    public void eventTracking(Context context, String eventName, Map<String, Object> eventData) {
        Bundle params = new Bundle();
        if (eventData != null) {
            for (Map.Entry<String, Object> entry : eventData.entrySet()) {
                Object value = entry.getValue();
                // Integer and Long go in as long, other Numbers such as Double, Float or Short go
                // in as double, anything else goes in as its string, and null values are left out;
                // e.g. {lvl=3, rate=1.5, vip=true} gives long 3, double 1.5 and string "true".
                if (value instanceof Integer || value instanceof Long) {
                    params.putLong(entry.getKey(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    params.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else if (value != null) {
                    params.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        // A null map still logs the event, with no parameters.
        logEvent(eventName, params);
    }

    private Bundle roleParams(RoleInfo roleInfo) {
        Bundle params = new Bundle();
        params.putString("role_id", roleInfo.getRoleId());
        params.putString("role_name", roleInfo.getRoleName());
        params.putString("role_level", roleInfo.getRoleLevel());
        params.putString("server_id", roleInfo.getServerId());
        params.putString("server_name", roleInfo.getServerName());
        return params;
    }

    private void logEvent(String eventName, Bundle params) {
        if (analytics == null) {
            LogUtils.e("Firebase track not initialized, event dropped: " + eventName);
            return;
        }
        analytics.logEvent(eventName, params);
    }
}
