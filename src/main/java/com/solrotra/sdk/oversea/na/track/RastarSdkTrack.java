/*
 * Sends the SDK's tracking to three places. Role events and entering the game become RSEvent rows
 * in EventCache. Actions, errors, API errors and dots become RSEventV2 rows in EventCacheV2
 * through log. Role and channel events are also passed to every TRACK component returned by
 * RastarSdkCore. All events carry common fields built from RastarSdkCore and the logged-in
 * account. The role cache and the app version need the app context, so calls made before it exists
 * skip them.
 */
package com.solrotra.sdk.oversea.na.track;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;
import com.solrotra.sdk.oversea.na.track.cache.EventCache;
import com.solrotra.sdk.oversea.na.track.cache.EventCacheV2;
import com.solrotra.sdk.oversea.na.track.entity.RSEvent;
import com.solrotra.sdk.oversea.na.track.entity.RSEventV2;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.RoleInfoCache;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tracking: role reports and entering the game go to the SDK's track server as RSEvent (through
 * EventCache); actions, errors and dots go to its log server as RSEventV2 (through EventCacheV2);
 * channel events go to the TRACK components.
 */
public class RastarSdkTrack {

    private static volatile RastarSdkTrack instance;

    /**
     * One random id per process, because the singleton lives for the whole process. Every V2 event
     * of the run carries it.
     */
    private final String sessionId = UUID.randomUUID().toString();

    /**
     * Created on first use once the app context exists; stays null before that.
     */
    private RoleInfoCache roleInfoCache;

    private RastarSdkTrack() {
    }

    public static RastarSdkTrack getInstance() {
        if (instance == null) {
            synchronized (RastarSdkTrack.class) {
                if (instance == null) {
                    instance = new RastarSdkTrack();
                }
            }
        }
        return instance;
    }

    /******************************* roles *******************************/

    public void roleCreate(RoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        // The cache records the time before the event is built, so later events can report it
        // through the role's time fields.
        RoleInfoCache cache = getRoleInfoCache();
        if (cache != null) {
            cache.saveRoleNewCreateTime(roleInfo);
        }
        reportRole("role_create", roleInfo);
        for (RSAbsTrack track : getTrackComponents()) {
            track.roleCreate(roleInfo);
        }
    }

    public void roleUpgrade(RoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        RoleInfoCache cache = getRoleInfoCache();
        if (cache != null) {
            cache.saveRoleUpdateLevelUpTime(roleInfo);
        }
        reportRole("role_upgrade", roleInfo);
        for (RSAbsTrack track : getTrackComponents()) {
            track.roleUpgrade(roleInfo);
        }
    }

    public void roleEnterGame(RoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        RoleInfoCache cache = getRoleInfoCache();
        if (cache != null) {
            cache.saveRoleKeepCreateTime(roleInfo);
        }
        reportRole("role_enter_game", roleInfo);
        for (RSAbsTrack track : getTrackComponents()) {
            track.roleEnterGame(roleInfo);
        }
        // Only entering the game also informs the pay module and reports the push token.
        RastarSdkPay.getInstance().onRoleEnterGame(roleInfo);
        Context context = RastarSdkCore.getInstance().getAppContext();
        // The push token report is skipped while the app context is still unknown.
        if (context != null) {
            RastarSdkPush.getInstance().reportFirebaseToken(context, roleInfo, 0);
        }
    }

    /**
     * The account entered the game (after login).
     */
    public void collectEnterGame() {
        // Unlike the role methods, this always reports. It adds the role fields only when the
        // cache knows a current role.
        HashMap<String, Object> values = baseValues("enter_game");
        RoleInfoCache cache = getRoleInfoCache();
        RoleInfo role = cache == null ? null : cache.getCurrentRole();
        if (role != null) {
            putRole(values, role);
        }
        EventCache.getInstance().addEvent(new RSEvent(values), true);
    }

    private void reportRole(String type, RoleInfo roleInfo) {
        HashMap<String, Object> values = baseValues(type);
        putRole(values, roleInfo);
        EventCache.getInstance().addEvent(new RSEvent(values), true);
    }

    /**
     * Copies the role's values as they are; null values stay in the map.
     */
    private void putRole(HashMap<String, Object> values, RoleInfo roleInfo) {
        values.put("role_id", roleInfo.getRoleId());
        values.put("role_name", roleInfo.getRoleName());
        values.put("role_level", roleInfo.getRoleLevel());
        values.put("server_id", roleInfo.getServerId());
        values.put("server_name", roleInfo.getServerName());
        values.put("vip", roleInfo.getVip());
        values.put("party_name", roleInfo.getPartyName());
        values.put("balance", roleInfo.getBalance());
        values.put("time_create", roleInfo.getTimeCreate());
        values.put("time_level_up", roleInfo.getTimeLevelUp());
    }

    /**
     * Builds the fields every RSEvent shares; "tm" comes from SDKUtils.getTimeStamp at build time.
     */
    private HashMap<String, Object> baseValues(String type) {
        RastarSdkCore core = RastarSdkCore.getInstance();
        HashMap<String, Object> values = new HashMap<>();
        values.put("type", type);
        values.put("app_id", core.getAppID());
        values.put("cch_id", core.getCCHID());
        values.put("md_id", core.getMDID());
        values.put("device_id", core.getSDKDeviceId());
        values.put("sdk_version", core.getSDKVersion());
        values.put("sys_language", SDKUtils.getLanguageCode());
        values.put("uid", getUid());
        values.put("tm", SDKUtils.getTimeStamp());
        return values;
    }

    /**
     * Gives an empty string when there is no account, no user detail or no uid, so the uid field
     * is never null.
     */
    private String getUid() {
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (accountInfo == null || accountInfo.getUserDetail() == null) {
            return "";
        }
        String uid = accountInfo.getUserDetail().getUid();
        return uid == null ? "" : uid;
    }

    /**
     * Returns null while the app context is unknown, and tries again on the next call, so callers
     * must check for null.
     */
    private RoleInfoCache getRoleInfoCache() {
        if (roleInfoCache == null) {
            Context context = RastarSdkCore.getInstance().getAppContext();
            if (context == null) {
                return null;
            }
            roleInfoCache = new RoleInfoCache(context);
        }
        return roleInfoCache;
    }

    /******************************* channel events *******************************/

    public void channelEventTracking(String eventName, Map<String, Object> values) {
        // The context may be null here; it is passed to the components as it is.
        Context context = RastarSdkCore.getInstance().getAppContext();
        for (RSAbsTrack track : getTrackComponents()) {
            track.eventTracking(context, eventName, values);
        }
    }

    public String getAppsFlyerUID(Context context) {
        // Components are asked in list order, and the first non-empty id wins. With none, the
        // result is an empty string.
        for (RSAbsTrack track : getTrackComponents()) {
            String uid = track.getAppsFlyerUID(context);
            if (!TextUtils.isEmpty(uid)) {
                return uid;
            }
        }
        return "";
    }

    private List<RSAbsTrack> getTrackComponents() {
        return RastarSdkCore.getInstance().getComponents("TRACK", RSAbsTrack.class);
    }

    /******************************* SDK logs *******************************/

    public void trackingAction(String category, String subCategory, String action, String label) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("category", category);
        properties.put("sub_category", subCategory);
        properties.put("action", action);
        properties.put("label", label);
        // Actions go out as V2 type "action"; the label here can be a number written as text.
        log("action", properties);
    }

    public void trackingError(String category, String subCategory, String action, String msg, String errorType,
                              String requestUrl, String requestParams, String responseCode, String responseData) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("category", category);
        properties.put("sub_category", subCategory);
        properties.put("action", action);
        properties.put("msg", msg);
        properties.put("error_type", errorType);
        properties.put("request_url", requestUrl);
        properties.put("request_params", requestParams);
        properties.put("response_code", responseCode);
        properties.put("response_data", responseData);
        log("error", properties);
    }

    public void trackApiHttpPostError(String category, String subCategory, String action, String errorType,
                                      String url, Map<String, String> params, boolean isGet, int timeout,
                                      int times, int code, String msg, String data) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("category", category);
        properties.put("sub_category", subCategory);
        properties.put("action", action);
        properties.put("error_type", errorType);
        properties.put("request_url", url);
        // The parameter map is turned into a JSON string; a null map stays null.
        properties.put("request_params", params == null ? null : new JSONObject(params).toString());
        properties.put("request_method", isGet ? "GET" : "POST");
        properties.put("timeout", timeout);
        properties.put("times", times);
        properties.put("response_code", code);
        properties.put("msg", msg);
        properties.put("response_data", data);
        log("api_error", properties);
    }

    public void trackSdkDot(String dotName) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("dot", dotName);
        log("dot", properties);
    }

    /**
     * The common fields are written after the caller's values, so a caller key such as "uid" or
     * "md_id" is overwritten.
     */
    private void log(String type, Map<String, Object> properties) {
        RastarSdkCore core = RastarSdkCore.getInstance();
        properties.put("uid", getUid());
        properties.put("device_id", core.getSDKDeviceId());
        properties.put("md_id", core.getMDID());
        properties.put("sdk_version", core.getSDKVersion());
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                // A null value would remove the key in org.json, so JSONObject.NULL keeps the key
                // present with a null value.
                json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
        } catch (Exception e) {
            LogUtils.e("Build track properties failed: " + e.getMessage());
        }
        // The properties go out as one JSON string inside the RSEventV2, tagged with the session
        // id, "sdk" and the type.
        RSEventV2 event = new RSEventV2(sessionId, "sdk", core.getSDKVersion(), type, core.getCCHID(),
                core.getAppID(), getAppVersion(core.getAppContext()), json.toString());
        EventCacheV2.getInstance().addEvent(event, true);
    }

    /**
     * Gives an empty string when there is no context, no version name or the package lookup fails.
     */
    private String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
