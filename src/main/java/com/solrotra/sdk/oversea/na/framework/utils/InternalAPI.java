/*
 * Static facade for SDK modules: each method forwards to a singleton of the core, user, track or
 * HTTP layer, or to DebugDialog, and adds no logic beyond fixed tracking arguments. Callers reach
 * the main activity, the UI thread, the global callback, the current account and tracking without
 * holding those singletons.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.utils.AccountInfoConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's internal calls for its modules, handed on to the core, tracking, user and HTTP parts.
 */
public class InternalAPI {

    private InternalAPI() {
    }

    public static void runOnUIThread(Runnable runnable) {
        // Whether the runnable runs at once or later is decided by RastarSdkCore.
        RastarSdkCore.getInstance().runOnUIThread(runnable);
    }

    public static Activity getMainActivity() {
        return RastarSdkCore.getInstance().getActivity();
    }

    /**
     * Sends a result to the game's global callback.
     */
    public static void globalCallback(int code, String msg, String data) {
        // The callback is fetched on every call, so results go to whichever global callback the
        // core holds at that moment.
        RastarResult.onResult(RastarSdkCore.getInstance().getGlobalCallback(), code, msg, data);
    }

    public static AccountInfo getCurrentAccountInfo() {
        return RastarSdkUser.getInstance().getAccountInfo();
    }

    /**
     * The account as the JSON text login and bind results carry.
     */
    public static String makeUserOperateResult(AccountInfo accountInfo) {
        // The conversion is done entirely by AccountInfoConverter, including what a null account
        // yields.
        return AccountInfoConverter.toJson(accountInfo);
    }

    public static void showDebugDialog(Activity activity, String tag, String info) {
        // Always logs, and shows a dialog only when DebugDialog's own checks pass.
        DebugDialog.showDebugDialog(activity, tag, info);
    }

    public static void trackSdkDot(String dotName) {
        RastarSdkTrack.getInstance().trackSdkDot(dotName);
    }

    public static void trackingAction(String category, String subCategory, String action, String label) {
        RastarSdkTrack.getInstance().trackingAction(category, subCategory, action, label);
    }

    public static void trackingError(String category, String subCategory, String action, String msg, String errorType,
                                     String requestUrl, String requestParams, String responseCode, String responseData) {
        // All nine values are passed through in the same order.
        RastarSdkTrack.getInstance().trackingError(category, subCategory, action, msg, errorType,
                requestUrl, requestParams, responseCode, responseData);
    }

    public static void trackApiRequestError(String category, String subCategory, String action, String errorType,
                                            String url, Map<String, String> params, boolean isGet, int timeout,
                                            int times, int code, String msg, String data) {
        // Forwards to trackApiHttpPostError for GET and POST alike; isGet travels along as an
        // argument.
        RastarSdkTrack.getInstance().trackApiHttpPostError(category, subCategory, action, errorType, url, params,
                isGet, timeout, times, code, msg, data);
    }

    /**
     * Posts to a full URL (such as a delivery notify URL) with only the given params.
     */
    public static void postRequestNoCommonParams(String url, HashMap<String, String> params, ApiCallback callback) {
        // The URL is used as given and the params are passed unchanged, with nothing added here.
        ApiHttpClient.getInstance().post(url, params, callback);
    }

    /**
     * Records a delivered order for tracking.
     */
    public static void addPaySuccessOrderId(String orderId) {
        // Recorded as a tracking action: category "pay", no subcategory, action "pay-delivered",
        // and the order id as label.
        RastarSdkTrack.getInstance().trackingAction("pay", null, "pay-delivered", orderId);
    }
}
