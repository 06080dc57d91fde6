/*
 * Coordinates the SDK. init loads RSProperties and turns its component.* keys into a per-module
 * table. It then has ComponentLoader build each module's components and starts the translate,
 * language, event cache, user, pay, CORE, tracking, push and ad parts before answering the game on
 * the main thread. The stored global callback, activity and application context then serve the
 * lifecycle, login, exit and area-code methods. Several of these, such as the float window calls
 * and onDestroy, act only after a successful init. The table is copied out under its own lock, so
 * callers never iterate the shared map. onDestroy tears down what init started and clears
 * initSuccess.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.hk.HkModelBridge;
import com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.hk.user.UserManager;
import com.solrotra.sdk.oversea.na.ad.RSAbsAd;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.common.LangManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionManager;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.translate.TranslateManager;
import com.solrotra.sdk.oversea.na.pay.RastarSdkPay;
import com.solrotra.sdk.oversea.na.push.RSAbsPush;
import com.solrotra.sdk.oversea.na.push.RastarSdkPush;
import com.solrotra.sdk.oversea.na.track.RSAbsTrack;
import com.solrotra.sdk.oversea.na.track.cache.EventCache;
import com.solrotra.sdk.oversea.na.track.cache.EventCacheV2;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The SDK core: settings, components, the global callback, lifecycle and the calls the public API
 * hands on.
 */
public class RastarSdkCore {

    /**
     * Sent in the init result and reported as the version of every component by
     * getAllModelVersions.
     */
    public static final String SDK_VERSION = "3.2.0";

    /** Prefix of the component table keys in the settings: component.MODULE.PLATFORM=class. */
    private static final String COMPONENT_KEY_PREFIX = "component.";

    /**
     * Only these modules appear in getAllModelVersions. A table module outside this list is still
     * loaded but not reported.
     */
    private static final String[] MODULES = {"CORE", "USER", "PAY", "SHARE", "PUSH", "TRACK", "AD"};

    private static volatile RastarSdkCore instance;

    /**
     * Bound to the main looper. answerInit and onLoginSuccess post through it even when they
     * already run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps module name to platform key to entry. Both levels are TreeMaps, so a module's
     * components start in key order and toString stays stable for the change check in
     * buildComponents. This map is guarded by its own monitor.
     */
    private final Map<String, SortedMap<String, ComponentInfo>> components = new TreeMap<>();

    /**
     * Filled by addGameInitPermissions and requested once near the end of init. It is never
     * cleared, so a second init requests the same list again.
     */
    private final List<RSPermissionWrapper> gameInitPermissions = new ArrayList<>();

    private Activity activity;

    private Context appContext;

    private RastarCallback globalCallback;

    /**
     * Set only at the end of a full init and cleared by onDestroy. The float window calls and
     * onDestroy check it.
     */
    private volatile boolean initSuccess = false;

    private SDKChannelConfig channelConfig;

    private RSModelBridge modelBridge;

    private MobileAreaCodeData mobileAreaCodeData;

    private RastarSdkCore() {
    }

    public static RastarSdkCore getInstance() {
        if (instance == null) {
            synchronized (RastarSdkCore.class) {
                if (instance == null) {
                    instance = new RastarSdkCore();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the settings, builds the components and starts every part; the callback becomes the
     * global callback and gets 1001 (or 1002) on the main thread.
     */
    public void init(final Activity activity, final String initData, final RastarCallback callback) {
        // Stored before any check, so even a failed init reaches the game through this callback.
        this.globalCallback = callback;
        if (activity == null) {
            answerInit(1002, "SDK init failed: activity is null", null);
            return;
        }
        this.activity = activity;
        this.appContext = activity.getApplicationContext();

        RSProperties properties = RSProperties.getInstance();
        // The load result is ignored. A missing file shows up as an empty app_id below, unless an
        // earlier load or set() supplied one.
        properties.load(appContext);
        if (TextUtils.isEmpty(properties.getString("app_id", ""))) {
            answerInit(1002, "SDK init failed: app_id not configured", null);
            return;
        }
        ApiUrl.init(properties.getString("sdk_base_url", ""), properties.getString("translate_base_url", ""));
        // The table must be filled before the component loops below ask for CORE, TRACK, PUSH and
        // AD entries.
        buildComponents(properties);
        channelConfig = new SDKChannelConfig(properties.getString("channel_name", ""),
                properties.getBoolean("only_channel_login", false),
                properties.getBoolean("only_channel_pay", false),
                properties.getBoolean("has_custom_window", false),
                properties.getBoolean("show_rs_flow_ball", true));
        modelBridge = new HkModelBridge();

        TranslateManager.getInstance().init(appContext);
        LangManager.getInstance().init(appContext);
        EventCache.getInstance().initialize(appContext);
        EventCacheV2.getInstance().initialize(appContext);

        // User and pay start before the CORE components, and pay receives the game's callback
        // directly.
        RastarSdkUser.getInstance().init(activity);
        RastarSdkPay.getInstance().initialize(activity, callback);

        String appId = getAppID();
        // Each CORE component is initialised, asked for the advertising ID and asked for a
        // Firebase token. Its init and advertising ID answers only reach the log.
        for (RSAbsCore core : getComponents("CORE", RSAbsCore.class)) {
            core.init(activity, appId, componentCallback("CORE " + core.getClass().getSimpleName()));
            core.getGoogleAdvertisingID(appContext, componentCallback("Advertising id " + core.getClass().getSimpleName()));
            requestFirebaseToken(core);
        }
        for (RSAbsTrack track : getComponents("TRACK", RSAbsTrack.class)) {
            track.init(activity);
        }
        for (RSAbsPush push : getComponents("PUSH", RSAbsPush.class)) {
            push.init(activity);
        }
        // Only the first AD entry in key order is started. For example, with AD keys ALPHA and
        // BETA only ALPHA is initialised.
        SortedMap<String, ComponentInfo> ads = getComponentsByModule("AD");
        if (!ads.isEmpty()) {
            RSAbsAd ad = (RSAbsAd) ComponentLoader.loadComponent(ads.firstKey(), "AD");
            if (ad != null) {
                ad.initialize(activity);
            }
        }
        RastarSdkPush.getInstance().init(appContext);

        // Permissions added before init are requested here with no callback, so their results
        // don't reach the game.
        if (!gameInitPermissions.isEmpty()) {
            RSPermissionManager.getInstance().requestPermissions(activity, null,
                    gameInitPermissions.toArray(new RSPermissionWrapper[0]));
        }

        initSuccess = true;
        LogUtils.d("SDK init success, version " + SDK_VERSION);
        answerInit(1001, "SDK init success", initResultData());
    }

    private void answerInit(final int code, final String msg, final String data) {
        // Only failures are logged as errors; the success message goes to the debug log a step
        // earlier.
        if (code != 1001) {
            LogUtils.e(msg);
        }
        // Posting keeps the answer on the main thread. When init runs there, the game gets the
        // answer only after init has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RastarResult.onResult(globalCallback, code, msg, data);
            }
        });
    }

    private String initResultData() {
        // A LinkedHashMap keeps the JSON keys in insertion order: app_id, cch_id, md_id, then
        // sdk_version set to 3.2.0.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("app_id", getAppID());
        data.put("cch_id", getCCHID());
        data.put("md_id", getMDID());
        data.put("sdk_version", SDK_VERSION);
        return new Gson().toJson(data);
    }

    /**
     * Gives each component call a callback whose result is only logged under the given label, such
     * as CORE followed by the class's simple name.
     */
    private RastarCallback componentCallback(final String component) {
        return new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                LogUtils.d(component + " init result: " + result);
            }
        };
    }

    /**
     * Keeps the Firebase token a CORE component gives for the token report, and tells the game.
     */
    private void requestFirebaseToken(RSAbsCore core) {
        core.getFirebaseToken(new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // A failed or empty token is dropped silently. A good one is saved under
                // firebase_token in the rs_sdk_config store before 9002 reaches the game.
                if (200 == result.code && !TextUtils.isEmpty(result.data) && appContext != null) {
                    SPHelper.newInstance(appContext, "rs_sdk_config").put("firebase_token", result.data);
                    RastarResult.onResult(globalCallback, 9002, "Firebase token refreshed", result.data);
                }
            }
        });
    }

    /**
     * Reads the component table (component.MODULE.PLATFORM=class). A class missing at run time is
     * skipped with a log. Built instances are kept while the table stays the same.
     */
    private void buildComponents(RSProperties properties) {
        // Built in a new map first, so readers of components never see a half-filled table.
        Map<String, SortedMap<String, ComponentInfo>> table = new TreeMap<>();
        for (Map.Entry<String, String> entry : properties.getAll().entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(COMPONENT_KEY_PREFIX)) {
                continue;
            }
            // The key component.PAY.GOOGLE splits into PAY and GOOGLE. A key with more or fewer
            // parts, such as component.PAY, is logged and skipped.
            String[] parts = key.substring(COMPONENT_KEY_PREFIX.length()).split("\\.");
            String className = entry.getValue();
            if (parts.length != 2 || TextUtils.isEmpty(className)) {
                LogUtils.w("Bad component entry: " + key);
                continue;
            }
            try {
                // Only checks that the class can be found. Instances are created later by
                // ComponentLoader.
                Class.forName(className);
            } catch (Throwable e) {
                LogUtils.w(String.format("Component %s/%s skipped: class %s not found", parts[0], parts[1], className));
                continue;
            }
            SortedMap<String, ComponentInfo> module = table.get(parts[0]);
            if (module == null) {
                module = new TreeMap<>();
                table.put(parts[0], module);
            }
            module.put(parts[1], new ComponentInfo(parts[0], parts[1], className));
        }
        synchronized (components) {
            // Compares the tables through toString, which lists module, platform key and class in
            // key order. When the table is unchanged, cached instances survive a re-init or the
            // call from onApplicationCreate.
            if (!table.toString().equals(components.toString())) {
                ComponentLoader.clear();
                components.clear();
                components.putAll(table);
            }
        }
    }

    public SortedMap<String, ComponentInfo> getComponentsByModule(String module) {
        synchronized (components) {
            SortedMap<String, ComponentInfo> map = components.get(module);
            // Returns a copy, so callers can iterate while another thread rebuilds the table. An
            // unknown module gives an empty map.
            return map == null ? new TreeMap<String, ComponentInfo>() : new TreeMap<>(map);
        }
    }

    /**
     * The components of a module that are of the given type, each created once; one that fails to
     * load is left out.
     */
    public <T> List<T> getComponents(String module, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (String name : getComponentsByModule(module).keySet()) {
            Object component = ComponentLoader.loadComponent(name, module);
            // isInstance is false for null, so a component whose construction failed is left out,
            // as is one of another type.
            if (type.isInstance(component)) {
                list.add(type.cast(component));
            }
        }
        return list;
    }

    /**
     * Checks only that the platform key is listed, not that its class can be built.
     */
    public boolean isComponentSupported(String name, String module) {
        return getComponentsByModule(module).containsKey(name);
    }

    /**
     * Version of the SDK and of each component it runs (they ship together).
     */
    public Map<String, String> getAllModelVersions() {
        // With CORE.GOOGLE and PAY.GOOGLE in the table, this gives the keys SDK, CORE_GOOGLE and
        // PAY_GOOGLE, each mapped to 3.2.0.
        Map<String, String> versions = new TreeMap<>();
        versions.put("SDK", SDK_VERSION);
        for (String module : MODULES) {
            for (String name : getComponentsByModule(module).keySet()) {
                versions.put(module + "_" + name, SDK_VERSION);
            }
        }
        return versions;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public RastarCallback getGlobalCallback() {
        return globalCallback;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getAppContext() {
        return appContext;
    }

    public SDKChannelConfig getChannelConfig() {
        return channelConfig;
    }

    public RSModelBridge getModelBridge() {
        return modelBridge;
    }

    public String getSdkRegion() {
        return modelBridge == null ? "" : modelBridge.getSdkRegion();
    }

    public String getAppID() {
        // Read on every call, so a value given with RSProperties.set after init is seen here.
        return RSProperties.getInstance().getString("app_id", "");
    }

    public String getCCHID() {
        return RSProperties.getInstance().getString("cch_id", "");
    }

    public String getMDID() {
        return RSProperties.getInstance().getString("md_id", "");
    }

    public String getAppKey() {
        return RSProperties.getInstance().getString("app_key", "");
    }

    public String getSDKDeviceId() {
        // Empty before init or onApplicationCreate has set a context.
        return appContext == null ? "" : SDKDeviceUtils.getSDKDeviceId(appContext);
    }

    public String getLanguageCode() {
        return SDKUtils.getLanguageCode();
    }

    public String getCommonErrorMsg(Context context) {
        String msg = ResourcesUtils.getString("rastar_sdk_common_error_msg", context);
        // Falls back to a built-in English text when the resource is missing or empty.
        return TextUtils.isEmpty(msg) ? "Network error, please try again later." : msg;
    }

    public void runOnUIThread(Runnable runnable) {
        // Runs inline on the main thread and posts from any other, so the runnable always runs on
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /******************************* lifecycle *******************************/

    public void onApplicationCreate(Application application) {
        // Keeps a context already set by init.
        if (appContext == null) {
            appContext = application.getApplicationContext();
        }
        RSProperties properties = RSProperties.getInstance();
        properties.load(application);
        // Builds the table here only when no CORE component is listed yet, so tracking components
        // get onApplicationCreate even before init runs.
        if (getComponentsByModule("CORE").isEmpty()) {
            buildComponents(properties);
        }
        for (RSAbsTrack track : getComponents("TRACK", RSAbsTrack.class)) {
            track.onApplicationCreate(application);
        }
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
        if (initSuccess) {
            FloatManager.getInstance().onResume();
        }
    }

    public void onPause() {
        if (initSuccess) {
            FloatManager.getInstance().onPause();
        }
    }

    public void onStop() {
    }

    /**
     * Stops the float window, push and pay first, then disposes the CORE components, then releases
     * the event caches. appContext, the global callback and the table are kept, so a later init
     * reuses cached instances when the table is unchanged.
     */
    public void onDestroy() {
        if (!initSuccess) {
            return;
        }
        FloatManager.getInstance().release();
        RastarSdkPush.getInstance().dispose();
        RastarSdkPay.getInstance().dispose();
        for (RSAbsCore core : getComponents("CORE", RSAbsCore.class)) {
            core.dispose();
        }
        EventCache.getInstance().release();
        EventCacheV2.getInstance().release();
        initSuccess = false;
        activity = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Hands the result to the callback registered for its request code; true when one took it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /******************************* permissions *******************************/

    public void addGameInitPermissions(RSPermissionWrapper... permissionList) {
        if (permissionList != null) {
            // Duplicates are not filtered; every entry added is passed on when init requests
            // permissions.
            Collections.addAll(gameInitPermissions, permissionList);
        }
    }

    public void checkSelfPermissions(Activity activity, RastarCallback callback, RSPermissionWrapper... permissionList) {
        RSPermissionManager.getInstance().requestPermissions(activity, callback, permissionList);
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RSPermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /******************************* login *******************************/

    public void onLoginSuccess(AccountInfo accountInfo) {
        // CORE and then TRACK components hear of the login in key order, on the calling thread.
        for (RSAbsCore core : getComponents("CORE", RSAbsCore.class)) {
            core.onLoginSuccess(accountInfo);
        }
        for (RSAbsTrack track : getComponents("TRACK", RSAbsTrack.class)) {
            track.onLoginSuccess(accountInfo);
        }
        // Posted, so the float ball starts once the login is done (hadLogin true), also when
        // this runs on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserManager.getInstance().onLoginSuccess();
            }
        });
    }

    public void onUserLogout() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance().hideFloatBall();
            }
        });
    }

    /******************************* exit *******************************/

    public void userExit(RastarCallback callback) {
        // 1003 goes only to the callback passed in; showExitDialog passes the global one.
        RastarResult.onResult(callback, 1003, "Exit game", null);
    }

    /**
     * Asks the player to confirm leaving; confirming answers 1003 on the global callback.
     */
    public void showExitDialog() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // activity is null before init and after onDestroy, so the dialog is skipped with
                // a log.
                if (activity == null) {
                    LogUtils.e("Show exit dialog failed: sdk not init");
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(ResourcesUtils.getString("rastar_sdk_exit_title", activity))
                        .setMessage(ResourcesUtils.getString("rastar_sdk_exit_message", activity))
                        .setPositiveButton(ResourcesUtils.getString("rastar_sdk_exit_confirm", activity), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                userExit(globalCallback);
                            }
                        })
                        .setNegativeButton(ResourcesUtils.getString("rastar_sdk_exit_cancel", activity), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /******************************* translate *******************************/

    public void detectText(String text, RastarCallback callback) {
        TranslateManager.getInstance().detectTextLanguage(text, callback);
    }

    public void translateText(String text, String srcLang, String destLang, RastarCallback callback) {
        TranslateManager.getInstance().translateText(text, srcLang, destLang, callback);
    }

    public void supportLanguage(RastarCallback callback) {
        TranslateManager.getInstance().getSupportedLanguage(callback);
    }

    /******************************* mobile area codes *******************************/

    public MobileAreaCodeData getMobileAreaCodeData() {
        return mobileAreaCodeData;
    }

    /**
     * Fetches the mobile area codes from the SDK server and keeps them; 200 when stored, else the
     * failure code and message.
     */
    public void requestMobileAreaCodeData(final Context context, final String language, final RastarCallback callback) {
        // A token is fetched first, and the area-code request is sent only after the token request
        // succeeds.
        UserApiUtils.requestToken(new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // A refused token request hands its code and message straight to the caller.
                if (200 != responseData.getCode()) {
                    RastarResult.onResult(callback, responseData.getCode(), responseData.getMsg(), null);
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("token", responseData.getData());
                params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
                params.put("app_id", getAppID());
                params.put("cch_id", getCCHID());
                // An empty language falls back to the device language code.
                params.put("sys_language", TextUtils.isEmpty(language) ? getLanguageCode() : language);
                ApiHttpClient.getInstance().sendRequest(ApiUrl.API_MOBILE_AREA_CODE, params, new ApiCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData response) {
                        if (200 == response.getCode()) {
                            try {
                                // Gson gives null for empty data, which falls through to the 500
                                // answer below.
                                MobileAreaCodeData data = new Gson().fromJson(response.getData(), MobileAreaCodeData.class);
                                if (data != null) {
                                    // Stored only when parsing yields an object, and the raw JSON
                                    // is passed to the callback as well.
                                    mobileAreaCodeData = data;
                                    RastarResult.onResult(callback, 200, response.getMsg(), response.getData());
                                    return;
                                }
                            } catch (Exception e) {
                                LogUtils.e("Parse mobile area codes failed: " + e.getMessage());
                            }
                            // A 200 reply whose data is empty or can't be parsed reaches the
                            // caller as 500 with the common error text.
                            RastarResult.onResult(callback, 500, getCommonErrorMsg(context), null);
                        } else {
                            RastarResult.onResult(callback, response.getCode(), response.getMsg(), null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed transport on either request is answered as 500 with the
                        // localised common error text.
                        RastarResult.onResult(callback, 500, getCommonErrorMsg(context), null);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                RastarResult.onResult(callback, 500, getCommonErrorMsg(context), null);
            }
        });
    }
}
