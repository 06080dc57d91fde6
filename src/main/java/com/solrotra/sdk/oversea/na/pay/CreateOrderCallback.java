/*
 * Handles the server reply to the order request that RastarSdkPay.createOrder posts. A non-200
 * code either ends in a 5002 result or, for 1524, 6004 and 6005, in a dialog from the model bridge
 * whose listener decides later. A 200 reply is parsed into OrderData. The order then goes to the
 * only-channel payment if configured, to the web payment selection if the decoded device data
 * names the matching id and a URL, and otherwise to the Google channel. The listeners and
 * ShowPaymentSelectRunnable keep this object to reach its pay, activity, payInfo and callback.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSModelBridge;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.entity.OrderData;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CreateOrderCallback extends ApiCallback {

    /**
     * These values are the context needed to continue or restart the payment after a dialog click.
     */
    final RastarSdkPay pay;
    final RastarCallback callback;
    final Activity activity;
    final PayInfo payInfo;
    /**
     * The request parameters, used here only as data for the error-tracking calls.
     */
    final HashMap params;

    CreateOrderCallback(final RastarSdkPay pay, final RastarCallback callback, final Activity activity, final PayInfo payInfo, final HashMap params) {
        this.pay = pay;
        this.callback = callback;
        this.activity = activity;
        this.payInfo = payInfo;
        this.params = params;
    }


    @Override
    public void onStart() {
    }


    @Override
    public void onSuccess(int statusCode, final ResponseData response) {
        RSModelBridge modelBridge = RastarSdkCore.getInstance().getModelBridge();
        if (response.getCode() != 200) {
            // For each of the three dialog codes, a missing model bridge or a null return from the
            // dialog call reports 5002 with the server message at once. When the call returns a
            // dialog, the result is left to its listener, for example AgeConfirmListener for 6004.
            if (1524 == response.getCode()) {
                //禁止支付
                if (modelBridge == null) {
                    RastarResult.onResult(callback, 5002, response.getMsg(), null);
                } else if (modelBridge.showForbidPayDialog(activity, response.getMsg(), new ForbidPayListener(this, response)) == null) {
                    RastarResult.onResult(callback, 5002, response.getMsg(), null);
                }
            } else if (6004 == response.getCode()) {
                //支付年龄确认
                if (modelBridge == null) {
                    RastarResult.onResult(callback, 5002, response.getMsg(), null);
                } else if (modelBridge.showPaymentAgeConfirmDialog(activity, new AgeConfirmListener(this, response), callback) == null) {
                    RastarResult.onResult(callback, 5002, response.getMsg(), null);
                }

            } else if (6005 == response.getCode()) {
                //充值限额提示
                if (modelBridge == null) {
                    // When a bridge is present, the 6005 case reuses the forbid-pay dialog but
                    // passes the fixed string "pay_amount_limit" in place of the server message.
                    RastarResult.onResult(callback, 5002, response.getMsg(), null);
                } else if (modelBridge.showForbidPayDialog(activity, "pay_amount_limit", new AmountLimitListener(this, response)) == null) {
                    RastarResult.onResult(callback, 5002, response.getMsg(), null);
                }
            } else {
                // Any other code is reported before the debug dialog and the tracking call. For
                // example, code 500 with msg "x" gives the text "code : 500," then "msg : x" on
                // the next line.
                RastarResult.onResult(callback, 5002, response.getMsg(), null);
                //在这里弹对话框
                String errorInfo = String.format("code : %d,\nmsg : %s", response.getCode(), response.getMsg());
                DebugDialog.showDebugDialog(activity, "error_pay", errorInfo);
                RastarSdkTrack.getInstance().trackApiHttpPostError("pay", null, "pay-rastar-createOrder", "respdata-code-invalid", ApiUrl.API_PAY_ORDER, params, false, 15, 1, response.getCode(), response.getMsg(), response.getData());
            }
            return;
        }
        //拿到创建订单返回的数据回来
        OrderData orderData = null;
        try {
            // Gson throws JsonSyntaxException on malformed data. In that case a fixed message is
            // reported and the failure is tracked as respdata-error.
            orderData = new Gson().fromJson(response.getData(), OrderData.class);
        } catch (JsonSyntaxException e) {
            LogUtils.d("handle create order data exception -> " + e.toString());
            RastarResult.onResult(callback, 5002, "create order data parse exception.", null);
            RastarSdkTrack.getInstance().trackApiHttpPostError("pay", null, "pay-rastar-createOrder", "respdata-error", ApiUrl.API_PAY_ORDER, params, false, 15, 1, response.getCode(), response.getMsg(), response.getData());
            return;
        }
        if (orderData != null) {
            SDKChannelConfig channelConfig = RastarSdkCore.getInstance().getChannelConfig();
            // A channel config flagged as only-channel-pay sends the order straight to that
            // channel, which skips the device check and the web payment.
            if (channelConfig != null && channelConfig.isOnlyChannelPay()) {
                pay.channelPay(activity, channelConfig.getChannelName(), payInfo, orderData, callback);
                return;
            }
            //透传过来的device参数，若含有指定id及rs_url，则拼接第三方支付链接
            if (!TextUtils.isEmpty(orderData.getDevice())) {
                // The device text is decoded with SDKUtils.decodeSpecial before it is parsed as
                // JSON. A JSONException is only printed, and the flow then falls through to the
                // Google payment.
                String reDevice = SDKUtils.decodeSpecial(orderData.getDevice());
                LogUtils.d("create order. trueDevice --> " + reDevice);
                try {
                    JSONObject deviceParams = new JSONObject(reDevice);
                    String id = deviceParams.optString("id", "");
                    String rsUrl = deviceParams.optString("rs_url", "");
                    String other_pay = deviceParams.optString("other_pay", "");
                    // other_pay is stored as other_pay_title before the id check, even when empty.
                    // It is therefore set on payInfo whichever route the order then takes.
                    payInfo.putStringExtra("other_pay_title", other_pay);
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(rsUrl)) {
                        // Only this exact id, together with a non-empty rs_url, opens the
                        // web-payment route. Any other id falls through to the Google payment.
                        if (id.equals("0FGX3kuc")) {
                            // The order's own trade data map is changed in place with user info,
                            // SDK region and SDK version. buildPayUrl then adds more keys and
                            // turns the map into the URL query.
                            Map<String, String> tradeData = orderData.getTrade_data();
                            AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
                            String uinfo = accountInfo != null ? accountInfo.getUinfo() : "";
                            if (!TextUtils.isEmpty(uinfo)) {
                                tradeData.put("uinfo", uinfo);
                            }
                            if (modelBridge != null) {
                                tradeData.put("sdk_type", modelBridge.getSdkRegion());
                            }
                            tradeData.put("sdk_ver", RastarSdkCore.getInstance().getSDKVersion());
                            final String payWebUrl = pay.buildPayUrl(activity, rsUrl, tradeData);
                            // The selection is shown on the UI thread through runOnUIThread, and
                            // the return skips the Google fallback below.
                            RastarSdkCore.getInstance().runOnUIThread(new ShowPaymentSelectRunnable(this, payWebUrl, orderData));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //否则默认走google支付
            pay.channelPay(activity, "GOOGLE", payInfo, orderData, callback);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        LogUtils.d("create order fail -> " + throwable.toString());
        // A network failure is reported through the pay instance's pendingCallback, not this
        // object's callback field. It is tracked with code -1 and the exception message.
        if (pay.pendingCallback != null) {
            pay.pendingCallback.onResult(new RastarResult(5002, null, throwable.toString()));
        }
        RastarSdkTrack.getInstance().trackApiHttpPostError("pay", null, "pay-rastar-createOrder", "net-req-error", ApiUrl.API_PAY_ORDER, params, false, 15, 1, -1, throwable.getMessage(), throwable.getMessage());
    }
}
