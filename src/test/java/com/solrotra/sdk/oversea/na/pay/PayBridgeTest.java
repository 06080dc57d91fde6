/*
 * Makes the pay calls a game page makes through the SDKInterface bridge of a game started by
 * AppDriver, and reads the answer from the last URL loaded into the page. The respPay and
 * respSkuDetails callbacks arrive there. PlayBilling is reset before each game starts, so the paid
 * flag, owned purchases and consumed tokens do not carry over between tests. PayEndpoints.orders
 * shows the orders created on the server side.
 */
package com.solrotra.sdk.oversea.na.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayBilling;
import com.dorverio.sdk.wrapper.runtime.AppDriver;
import com.dorverio.sdk.wrapper.runtime.SDKInterface;
import com.solrotra.stub.PayEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The page's pay calls through the bridge of a started game: ChukaiPay and querySkuDetailsAsync. */
@RunWith(RobolectricTestRunner.class)
public class PayBridgeTest {

    @Rule
    public final AppDriver app = new AppDriver();
    private SDKInterface bridge;

    @Before
    public void setUp() throws Exception {
        PlayBilling.reset();
        app.startGame();
        bridge = app.bridge();
    }

    /**
     * The bridge answers the page by loading JavaScript, so this string is the latest call made
     * into the page.
     */
    private String lastJs() {
        return app.shadow().getLastLoadedUrl();
    }

    @Test
    public void unpaidPurchaseEndsCancelledWithoutRespPay() throws Exception {
        bridge.ChukaiPay(PayTestSupport.payJson("r1", "30"));
        // the store's answer, after which the 5003 goes its way at once
        AppDriver.waitUntil(() -> ShadowLog.getLogsForTag("RastarSDK").stream()
                .anyMatch(log -> log.msg.endsWith("purchases updated, code = " + PlayBilling.USER_CANCELED)));
        // Idling runs whatever the cancel path queued, so a respPay would already be loaded if one
        // were sent. The assertFalse below therefore cannot pass too early.
        AppDriver.idle();

        assertFalse(lastJs().contains("respPay"));
        assertEquals(1, PayEndpoints.orders.size());
        assertFalse(PayEndpoints.orders.values().iterator().next().delivered);
        assertTrue(PlayBilling.getOwnedPurchases().isEmpty());
    }

    @Test
    public void paidPurchaseIsConfirmedConsumedAndAnswered() throws Exception {
        // Without this flag the purchase stays unpaid and ends cancelled, as in the test above.
        PlayBilling.setPurchasesPaid(true);
        bridge.ChukaiPay(PayTestSupport.payJson("r1", "30"));
        AppDriver.waitUntil(() -> lastJs().contains("respPay("));

        assertTrue(lastJs(), lastJs().endsWith("mx.SDKMgr.getInstance().respPay(0)"));
        PayEndpoints.Order order = PayEndpoints.orders.values().iterator().next();
        assertTrue(order.delivered);
        assertEquals("twd_30", order.productId);
        assertTrue(PlayBilling.getOwnedPurchases().isEmpty());
        assertEquals(1, PlayBilling.getConsumedTokens().size());
    }

    @Test
    public void skuDetailsAnsweredForEachProduct() throws Exception {
        bridge.querySkuDetailsAsync("twd_30,twd_150", ",");
        AppDriver.waitUntil(() -> lastJs().contains("respSkuDetails("));

        String js = lastJs();
        // The argument sits between "respSkuDetails(", which is 15 characters long (hence +15),
        // and the last closing parenthesis. It is a JSON array whose items are JSON strings, so
        // each item is parsed a second time.
        JSONArray items = new JSONArray(js.substring(js.indexOf("respSkuDetails(") + 15, js.lastIndexOf(')')));
        assertEquals(2, items.length());
        JSONObject first = new JSONObject(items.getString(0));
        JSONObject second = new JSONObject(items.getString(1));
        assertEquals("twd_30", first.getString("productId"));
        assertEquals("twd_150", second.getString("productId"));
        // 150 × 1,000,000 micros = 150000000, matching twd_150.
        assertEquals("150000000", second.getString("price_amount_micros"));
        assertFalse(second.getString("amount").isEmpty());
    }
}
