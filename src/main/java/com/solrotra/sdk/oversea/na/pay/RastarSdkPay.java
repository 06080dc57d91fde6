/*
 * Payment entry point, kept as a single process-wide instance, that hands channel work to
 * components loaded by ComponentLoader under the "PAY" module. pay() checks init and login,
 * fetches a common token and posts the order. CreateOrderCallback then sends the order to
 * channelPay or to the web payment dialog. A separate currency-limit query (fetchCommonToken,
 * CommonTokenCallback, CurrencyLimitCallback, scheduleTokenRetry) fills the
 * pay_currency_limit_data property when it is empty. The in-flight flags are package fields that
 * those callbacks and main-looper timers read and reset.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.StringUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.analyze.AnalyzeManager;
import com.solrotra.sdk.oversea.na.pay.dialog.PayWebDialog;
import com.solrotra.sdk.oversea.na.pay.entity.OrderData;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RastarSdkPay extends RSAbsPay {

    /**
     * Debounce stamp shared by both pay buttons of PaymentSelectListener. Its start value of 0
     * lets the first click through.
     */
    public long lastClickTime = 0;
    /**
     * Set by each pay() call that starts an order request, not by calls rejected as too soon, so
     * token and network failures are reported to the caller of the latest request.
     */
    RastarCallback pendingCallback;
    /**
     * Set while an order request is in flight. It is cleared by the three-second timer in pay() or
     * by AgeConfirmListener, and pay() calls made while it is set get 5004.
     */
    boolean isRequestingOrder = false;
    /**
     * volatile makes the instance written under the lock, or nulled by dispose(), visible to other
     * threads.
     */
    private static volatile RastarSdkPay instance;

    /**
     * Runs the three-second reset of isRequestingOrder on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Allows one product query at a time across all platforms. It is cleared when the component's
     * callback fires.
     */
    private boolean isQueryingProducts = false;
    /**
     * True from the first token fetch until limit data is stored or the retries run out. It stops
     * queryPayCurrencyLimit from starting a second sequence.
     */
    boolean isQueryingCurrencyLimit = false;


    private RastarSdkPay() {
    }

    /**
     * The whole check runs under the class lock, so concurrent first calls create only one
     * instance. After dispose(), the next call builds a fresh one with every flag reset.
     */
    public static RastarSdkPay getInstance() {
        synchronized (RastarSdkPay.class) {
            if (instance == null) {
                instance = new RastarSdkPay();
            }
        }
        return instance;
    }

    /**
     * Copies the server order into payInfo: the product id becomes the goods description, the
     * server order number the order id, and the notify URL the order extension. Each top-level
     * order field is also added as a string extra before the named component's pay is called. A
     * component that is not loaded gives 5002, for example "GOOGLE channel payment not supported".
     */
    public void channelPay(final Activity activity, String channelName, final PayInfo cpPayInfo, final OrderData data, final RastarCallback callback) {
        RSAbsPay absPay = (RSAbsPay) ComponentLoader.getComponent(channelName, "PAY");
        if (absPay == null) {
            if (callback != null) {
                callback.onResult(new RastarResult(5002, null,
                        String.format("%s channel payment not supported", channelName)));
            }
            return;
        }
        cpPayInfo.setGoodsDesc(data.getCch_data().getProduct_id());
        cpPayInfo.setOrderId(data.getR_order_no());
        cpPayInfo.setOrderExt(data.getCch_data().getNotify_url());

        String trace_ext = data.getCch_data().getTrace_ext();
        if (!TextUtils.isEmpty(trace_ext)) {
            cpPayInfo.putStringExtra("cch_trace_ext", trace_ext);
        }
        // The field copy is best effort: an exception ends it, and the channel is still called
        // with the values already set.
        try {
            Gson gson = new Gson();
            String jsonData = gson.toJson(data);
            // A round trip through JSON yields the fields under their serialized names. Primitive
            // values become their text, and nested objects or arrays become one JSON string each.
            HashMap<String, JsonElement> orderFields = gson.fromJson(jsonData, new TypeToken<HashMap<String, JsonElement>>() {
            }.getType());
            for (Map.Entry<String, JsonElement> entry : orderFields.entrySet()) {
                cpPayInfo.putStringExtra(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        } catch (Exception e) {
        }
        absPay.pay(activity, cpPayInfo, callback);
    }


    @Override
    public void dispose() {
        AnalyzeManager.getInstance().release();
        instance = null;
    }

    public void initialize(Activity activity, RastarCallback callback) {
        AnalyzeManager.getInstance().init();
    }

    @Override
    public void notifySupplementDelivery() {
        // Broadcasts to each PAY component the core lists, skipping keys whose component does not
        // load.
        Map<String, ?> componentMap = RastarSdkCore.getInstance().getComponentsByModule("PAY");
        Set<String> keys = componentMap.keySet();
        for (String key : keys) {
            RSAbsPay absPay = (RSAbsPay) ComponentLoader.getComponent(key, "PAY");
            if (absPay != null) {
                absPay.notifySupplementDelivery();
            }
        }

    }

    @Override
    public void onRoleEnterGame(RoleInfo roleInfo) {
        // Same fan-out as notifySupplementDelivery, passing the role on.
        Map<String, ?> componentMap = RastarSdkCore.getInstance().getComponentsByModule("PAY");
        Set<String> keys = componentMap.keySet();
        for (String key : keys) {
            RSAbsPay absPay = (RSAbsPay) ComponentLoader.getComponent(key, "PAY");
            if (absPay != null) {
                absPay.onRoleEnterGame(roleInfo);
            }
        }
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo, final RastarCallback callback) {
        // The order of checks matters. Init failure returns 1004 before anything else is done. The
        // currency-limit query then starts even if the login check that follows fails, and that
        // failure returns 5002.
        RastarSdkTrack.getInstance().trackingAction("pay", null, "pay-start", null);
        if (!RastarSdkCore.getInstance().isInitSuccess()) {
            LogUtils.d("user pay fail. sdk not int.");
            if (callback != null) {
                callback.onResult(new RastarResult(1004, null, "please init first."));
            }
            return;
        }
        queryCurrencyLimitIfNeeded();
        if (!RastarSdkUser.getInstance().hadLogin()) {
            LogUtils.d("user pay fail. sdk not login.");
            if (callback != null) {
                callback.onResult(new RastarResult(5002, null, "please login first."));
            }
            return;
        }
        // The flag is reset only by the timer, not by the request finishing. A call at 0 s is
        // accepted, one at 2 s gets 5004 even if the first order already came back, and one at 3.5
        // s is accepted.
        if (!isRequestingOrder) {
            this.pendingCallback = callback;
            isRequestingOrder = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRequestingOrder = false;
                }
            }, 3000L);
            // A token failure reports through pendingCallback, which a later accepted pay() may
            // have replaced. A good token creates the order with this call's own callback.
            UserApiUtils.getCommonToken(new ApiCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    if (pendingCallback != null) {
                        pendingCallback.onResult(new RastarResult(5002, null, throwable.getMessage()));
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, ResponseData response) {
                    String token = response.getData();
                    if (StringUtils.isEmpty(token)) {
                        if (pendingCallback != null) {
                            pendingCallback.onResult(new RastarResult(5002, null, "Get token failed"));
                        }
                    } else {
                        createOrder(activity, payInfo, token, callback);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(new RastarResult(5004, null, "please try again later."));
            }
        }

    }

    /**
     * Reports 400 when the GOOGLE component is not loaded. Unlike queryProductDetailsAsync, it has
     * no one-query-at-a-time guard.
     */
    public void queryGoogleSkuDetailsAsync(List<String> list, final RastarCallback callback) {
        RSAbsPay absPay = (RSAbsPay) ComponentLoader.getComponent("GOOGLE", "PAY");
        if (absPay != null) {
            absPay.querySkuDetailsAsync(list, callback);
        } else {
            RastarResult.onResult(callback, 400, "Google Channel not supported", null);
        }
    }

    /**
     * Does nothing while a sequence is running. Otherwise it starts the sequence at attempt 0.
     */
    public void queryPayCurrencyLimit() {
        if (isQueryingCurrencyLimit) {
            return;
        }
        fetchCommonToken(0);
    }

    /**
     * A call made while another query is pending gets 400 at once. The wrapped callback clears the
     * flag before forwarding the component's code, message and data.
     */
    public void queryProductDetailsAsync(final String platform, List<String> list, final RastarCallback callback) {
        if (isQueryingProducts) {
            RastarResult.onResult(callback, 400, "Another query task is running.", null);
            return;
        }
        RSAbsPay absPay = (RSAbsPay) ComponentLoader.getComponent(platform, "PAY");
        if (absPay == null) {
            isQueryingProducts = false;
            RastarResult.onResult(callback, 400, platform + " Channel not supported", null);
        } else {
            isQueryingProducts = true;
            absPay.querySkuDetailsAsync(list, new RastarCallback() {
                @Override
                public void onResult(RastarResult rastarResult) {
                    isQueryingProducts = false;
                    RastarResult.onResult(callback, rastarResult.code, rastarResult.msg, rastarResult.data);
                }
            });
        }
    }

    private void createOrder(final Activity activity, final PayInfo payInfo, String token, final RastarCallback callback) {
        RastarSdkTrack.getInstance().trackingAction("pay", null, "pay-rastar-createOrder", null);
        HashMap<String, String> param = buildOrderParams(activity, payInfo, token);
        // The same parameter map goes to CreateOrderCallback, which uses it when tracking errors.
        ApiHttpClient.getInstance().post(ApiUrl.API_PAY_ORDER, param, new CreateOrderCallback(this, callback, activity, payInfo, param));
    }

    void showPayWebDialog(final Activity activity, String payWebUrl, String r_orderno, final RastarCallback callback) {
        PayWebDialog webDialog = new PayWebDialog(activity);
        webDialog.setPayData(callback, payWebUrl);
        if (webDialog.isShowing()) {
            webDialog.dismiss();
        }
        webDialog.show();
    }

    /**
     * 创建订单 构造参数
     */
    private HashMap<String, String> buildOrderParams(Context context, PayInfo payInfo, String token) {
        // Every value is a string and is read at call time, so the timestamp and token belong to
        // this request only.
        HashMap<String, String> param = new HashMap<>();
        param.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        param.put("cch_id", RastarSdkCore.getInstance().getCCHID());
        param.put("app_id", RastarSdkCore.getInstance().getAppID());
        param.put("md_id", RastarSdkCore.getInstance().getMDID());
        param.put("sys_language", RastarSdkCore.getInstance().getLanguageCode());
        param.put("time_zone", SDKUtils.getTimeZoneID());
        param.put("device_id", SDKDeviceUtils.getSDKDeviceId(context));

        param.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());
        param.put("token", token);// 用户token

        //角色参数
        param.put("role_id", payInfo.getRoleId());
        param.put("role_name", payInfo.getRoleName());
        param.put("role_level", payInfo.getRoleLevel());
        param.put("server_id", payInfo.getServerId());
        param.put("server_name", payInfo.getServerName());

        //access_token
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // With no account, an empty access_token is sent rather than leaving the key out.
        param.put("access_token",accountInfo == null ? "" : accountInfo.getAccess_token());

        // cp 订单参数
        param.put("order_amt", payInfo.getMoney());
        // cp 订单号
        param.put("app_order_no", payInfo.getOrderId());
        // 商品名称
        param.put("app_subject", payInfo.getGoodsName());
        // 透传字段
        param.put("app_ext", payInfo.getOrderExt());
        // 货币
        param.put("currency", payInfo.getCurrency());

        // 手机型号相关
        param.put("device_brand", Build.BRAND);
        param.put("device_model", DeviceUtils.getModel());
        param.put("os", "android");
        param.put("android_id", DeviceUtils.getAndroidID(context));
        // cch_pay_data is always sent empty. ad_id is added only when the rs_sdk_config
        // preferences hold a non-empty value.
        param.put("cch_pay_data", "");
        String ad_id = new SPHelper(context, "rs_sdk_config").getString("ad_id", "");
        if (!TextUtils.isEmpty(ad_id)) {
            param.put("ad_id", ad_id);
        }
        param.put("pf_type", SDKConstants.PF_TYPE_SY_SDK);
        param.put("biz_region", RastarSdkCore.getInstance().getSdkRegion());
        return param;
    }

    /**
     * 拼接支付链接参数
     */
    String buildPayUrl(Context context, String url, Map<String, String> tradeData) {
        //头部样式
        tradeData.put("showTitlebar", "1");
        // AppsFlyer UID
        String af_uid = RastarSdkTrack.getInstance().getAppsFlyerUID(context);
        // These keys are written into the caller's map, so they stay on the order's trade data
        // after the URL is built.
        tradeData.put("af_uid", af_uid);
        tradeData.put("package_name", context.getPackageName());
        String params = buildQueryString(tradeData);
        String payUrl;
        // The joiner depends on whether the URL already has a query. Base "pay?a=1" with params
        // "x=1" gives "pay?a=1&x=1", and base "pay" gives "pay?x=1".
        if (url.contains("?")) {
            payUrl = url + "&" + params;
        } else {
            payUrl = url + "?" + params;
        }
        LogUtils.d("payUrl --> " + payUrl);
        return payUrl;
    }


    /**
     * Appends each entry as key=value followed by &, in the map's iteration order, and then
     * removes the last character. A map {a=1, b=2} gives "a=1&b=2". A null map gives null.
     */
    private String buildQueryString(Map<String, String> tradeData) {
        if (tradeData != null) {
            StringBuilder result = new StringBuilder();
            for (Map.Entry<String, String> entry : tradeData.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                result.append(key).append("=").append(value).append("&");
            }
            result.replace(result.length() - 1, result.length(), "");
            return result.toString();
        }
        return null;
    }

    /**
     * 海外币币种的配置信息为空则请求接口
     */
    private void queryCurrencyLimitIfNeeded() {
        // Checks only for stored data. A query already in progress is caught inside
        // queryPayCurrencyLimit.
        String localPayConfig = RSProperties.getInstance().getString("pay_currency_limit_data", "");
        if (TextUtils.isEmpty(localPayConfig)) {
            queryPayCurrencyLimit();
        }
    }

    private void fetchCommonToken(final int retryTimes) {
        // Set again on every attempt, retries included. It is cleared only when data is stored or
        // after the last retry fails.
        isQueryingCurrencyLimit = true;
        UserApiUtils.getCommonToken(new CommonTokenCallback(this, retryTimes));
    }

    // 最多重试 3 次，之后结束查询
    final void scheduleTokenRetry(final int retryTimes, long delayMillis) {
        // Attempts are numbered 0 to 3, so the first try gets up to three retries, each after the
        // given delay. A failure with times 2 schedules attempt 3, and a failure of attempt 3 ends
        // the query with the flag cleared.
        if (retryTimes < 3) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchCommonToken(retryTimes + 1);
                }
            }, delayMillis);
        } else {
            isQueryingCurrencyLimit = false;
        }
    }

}
