package com.solrotra.sdk.oversea.na.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayBilling;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.stub.PayEndpoints;
import com.solrotra.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pay jobs from RastarSDKProxy: Google Play purchase, delivery, product details. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    private SdkTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = PayTestSupport.start();
        PayTestSupport.loginAsGuest(env);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void unpaidPurchaseEndsCancelled() throws Exception {
        PayTestSupport.pay("r1", "30");
        RastarResult result = PayTestSupport.awaitPayResult(env);

        assertEquals(5003, result.code);
        assertEquals(1, PayEndpoints.orders.size());
        assertTrue(env.requests(PayEndpoints.PATH_NOTIFY).isEmpty());
        assertTrue(PlayBilling.getOwnedPurchases().isEmpty());
    }

    @Test
    public void paidPurchaseIsConfirmedThenConsumed() throws Exception {
        PlayBilling.setPurchasesPaid(true);
        PayTestSupport.pay("r1", "30");
        RastarResult result = PayTestSupport.awaitPayResult(env);

        assertEquals(5001, result.code);
        PayEndpoints.Order order = PayEndpoints.orders.values().iterator().next();
        assertTrue(order.delivered);
        StubServer.Request notify = env.requests(PayEndpoints.PATH_NOTIFY).get(0);
        assertEquals(order.orderNo, notify.get("r_order_no"));
        assertEquals("twd_30", notify.get("product_id"));
        assertTrue(PlayBilling.getOwnedPurchases().isEmpty());
        assertEquals(1, PlayBilling.getConsumedTokens().size());
    }

    @Test
    public void productDetailsForEachIdAsked() throws Exception {
        final List<RastarResult> results = new ArrayList<>();
        RastarSDKProxy.getInstance().queryProductDetailsAsync("GOOGLE", Arrays.asList("twd_30", "twd_150"), results::add);
        SdkTestEnv.waitUntil(() -> !results.isEmpty());

        assertEquals(200, results.get(0).code);
        JSONArray products = new JSONArray(results.get(0).data);
        assertEquals(2, products.length());
        JSONObject second = products.getJSONObject(1);
        assertEquals("twd_150", second.getString("productId"));
        assertEquals("150000000", second.getString("price_amount_micros"));
        for (String key : new String[]{"price", "title", "description", "price_currency_code"}) {
            assertFalse(second.getString(key).isEmpty());
        }
    }

    @Test
    public void failedNotifyIsRetriedFromStorageAfterRestart() throws Exception {
        PlayBilling.setPurchasesPaid(true);
        PayEndpoints.setDeliveryOpen(false);
        PayTestSupport.pay("r1", "30");
        assertEquals(5007, PayTestSupport.awaitPayResult(env).code);
        final PayEndpoints.Order order = PayEndpoints.orders.values().iterator().next();
        assertFalse(order.delivered);
        assertEquals(1, PlayBilling.getOwnedPurchases().size());

        PayEndpoints.setDeliveryOpen(true);
        RastarSDKProxy.getInstance().onDestroy();
        env.restart();
        // The store still owns the item; the restarted SDK matches it to its stored queue.
        SdkTestEnv.waitUntil(() -> {
            if (env.requests(PayEndpoints.PATH_NOTIFY).size() < 2) {
                RastarSdkPay.getInstance().notifySupplementDelivery();
            }
            return order.delivered && PlayBilling.getOwnedPurchases().isEmpty();
        });
        assertEquals(1, env.requests(ApiUrl.PATH_PAY_ORDER).size());
    }
}
