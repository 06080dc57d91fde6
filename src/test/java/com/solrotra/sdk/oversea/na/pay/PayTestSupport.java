/*
 * Provides shared steps for the pay tests. start resets PlayBilling before SdkTestEnv starts the
 * SDK. pay turns payJson's output into a PayInfo through DataTransform and hands it to
 * RastarSDKProxy.userPay. awaitPayResult polls the results SdkTestEnv collects from the global
 * callback.
 */
package com.solrotra.sdk.oversea.na.pay;

import com.android.billingclient.api.PlayBilling;
import com.dorverio.sdk.wrapper.sdk.DataTransform;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import org.json.JSONObject;

/**
 * Shared steps of the pay tests: a fresh store and SDK, and a payment asked as the game page asks
 * it (its JSON through DataTransform to RastarSDKProxy.userPay).
 */
final class PayTestSupport {

    private PayTestSupport() {
    }

    /** A fresh store and SDK. */
    static SdkTestEnv start() throws Exception {
        PlayBilling.reset();
        return SdkTestEnv.start();
    }

    /** A payment's JSON as the game page sends it. */
    static String payJson(String roleId, String amount) throws Exception {
        JSONObject json = new JSONObject();
        json.put("subject", "Crystals " + amount);
        json.put("amt", amount);
        // nanoTime gives each call its own game order number, so two payments in one test never
        // share one.
        json.put("orderNo", "G" + System.nanoTime());
        json.put("extra", "ext-" + roleId);
        json.put("roleId", roleId);
        json.put("roleName", "Hero");
        json.put("roleLevel", "12");
        json.put("channel", "s1");
        json.put("channelName", "Server 1");
        return json.toString();
    }

    /**
     * Returns the same PayInfo it passed on, so a test can read the extras the SDK writes into it.
     */
    static PayInfo pay(String roleId, String amount) throws Exception {
        PayInfo payInfo = DataTransform.transformPayData(payJson(roleId, amount));
        RastarSDKProxy.getInstance().userPay(payInfo);
        return payInfo;
    }

    /** Waits for a pay result (5001..5007) on the global callback and returns it. */
    static RastarResult awaitPayResult(SdkTestEnv env) {
        SdkTestEnv.waitUntil(() -> payResult(env) != null);
        // The lookup is repeated after the wait to return the match that ended it.
        return payResult(env);
    }

    private static RastarResult payResult(SdkTestEnv env) {
        // The scan runs under the list's lock because the callback adds to it from other threads.
        // The first result with a code from 5001 to 5007 wins, so a later pay result in the same
        // test is never returned.
        synchronized (env.results) {
            for (RastarResult result : env.results) {
                if (result.code >= 5001 && result.code <= 5007) {
                    return result;
                }
            }
        }
        return null;
    }
}
