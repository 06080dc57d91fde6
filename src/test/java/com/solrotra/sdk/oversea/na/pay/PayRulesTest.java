/*
 * Each test starts a fresh store and SDK through PayTestSupport.start, asks for a payment as the
 * game page would, and reads pay results 5001 to 5007 from the SDK's global callback list.
 * PayEndpoints sets the server's behaviour for each test: refusals, age checks, web pay and
 * delivery. env.requests shows which API paths were called. Dialogs are found through
 * ShadowAlertDialog, and every click is followed by idling the main looper so that its handlers
 * run before the asserts.
 */
package com.solrotra.sdk.oversea.na.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.PlayBilling;
import com.appsflyer.AppsFlyerLib;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.dialog.PayWebDialog;
import com.solrotra.stub.PayEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/**
 * From RastarSDKProxy: the rules a payment passes (login, the 3 s guard, the server's refusals, the
 * order's age) and a failed delivery retried after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    private SdkTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = PayTestSupport.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** Waits until a server refusal shows its dialog, and returns it. */
    private AlertDialog awaitDialog() {
        // Both checks are needed, because the latest dialog can be one that has already been
        // dismissed.
        SdkTestEnv.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the click's queued work, so any result it posts is there for the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notLoggedInEndsWith5002() throws Exception {
        PayTestSupport.pay("r1", "30");
        assertEquals(5002, PayTestSupport.awaitPayResult(env).code);
        // The login check comes before any order request, so none reaches the server.
        assertTrue(env.requests(ApiUrl.PATH_PAY_ORDER).isEmpty());
    }

    @Test
    public void secondOrderWithin3sEndsWith5004() throws Exception {
        env.loginAsGuest();
        PayTestSupport.pay("r1", "30");
        // The second call arrives at once, inside the 3 s guard, so it gets 5004. The first
        // payment carries on and later ends with 5003, which is why the server sees only one order
        // request.
        PayTestSupport.pay("r1", "60");
        assertEquals(5004, PayTestSupport.awaitPayResult(env).code);
        SdkTestEnv.waitUntil(() -> env.findResult(5003) != null);
        assertEquals(1, env.requests(ApiUrl.PATH_PAY_ORDER).size());
        // the currency limit is fetched once and kept
        SdkTestEnv.waitUntil(() -> !RSProperties.getInstance().getString("pay_currency_limit_data", "").isEmpty());
        assertEquals(1, env.requests(ApiUrl.PATH_PAY_CURRENCY_LIMIT).size());
    }

    @Test
    public void googleSkuDetailsAndAnUnknownPlatform() throws Exception {
        RastarResult[] results = new RastarResult[2];
        RastarSDKProxy.getInstance().queryGoogleSkuDetailsAsync(Arrays.asList("twd_150"), r -> results[0] = r);
        // The test expects 400 for a platform the proxy does not handle, while the Google query
        // answers 200 with one item per product.
        RastarSDKProxy.getInstance().queryProductDetailsAsync("HUAWEI", Arrays.asList("twd_150"), r -> results[1] = r);
        SdkTestEnv.waitUntil(() -> results[0] != null && results[1] != null);

        assertEquals(200, results[0].code);
        assertEquals("twd_150", new JSONArray(results[0].data).getJSONObject(0).getString("productId"));
        assertEquals(400, results[1].code);
    }

    @Test
    public void forbiddenPayShowsDialogThenEndsWith5002() throws Exception {
        env.loginAsGuest();
        PayEndpoints.forbidPay("r1");
        PayTestSupport.pay("r1", "30");
        AlertDialog dialog = awaitDialog();
        // The 5002 is held back until the dialog is dismissed.
        assertNull(env.findResult(5002));

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        RastarResult result = env.findResult(5002);
        assertEquals("Payment is not available for this role.", result.msg);
        assertTrue(PayEndpoints.orders.isEmpty());
    }

    @Test
    public void forbiddenPayWithNoDialogShownEndsWith5002() throws Exception {
        env.loginAsGuest();
        PayEndpoints.forbidPay("r1");
        // With the activity finished there is nowhere to show the refusal dialog, and the test
        // expects 5002 to come back directly.
        env.activity.finish();
        PayTestSupport.pay("r1", "30");

        assertEquals(5002, PayTestSupport.awaitPayResult(env).code);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void orderFieldsReachThePayExtras() throws Exception {
        env.loginAsGuest();
        PayInfo payInfo = PayTestSupport.pay("r1", "30");
        assertEquals(5003, PayTestSupport.awaitPayResult(env).code);

        // The server's order number and the product JSON are written back into the PayInfo the
        // caller passed in.
        assertEquals(PayEndpoints.orders.keySet().iterator().next(), payInfo.getStringExtra("r_order_no"));
        assertEquals("twd_30", new JSONObject(payInfo.getStringExtra("cch_data")).getString("product_id"));
    }

    @Test
    public void ageConfirmedPaysAgain() throws Exception {
        env.loginAsGuest();
        PayEndpoints.requireAgeConfirm("r1");
        PayTestSupport.pay("r1", "30");
        AlertDialog dialog = awaitDialog();

        // Item 2 of the age dialog's list lets the payment go on. The order is then requested a
        // second time, yet the server keeps a single order.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(5003, PayTestSupport.awaitPayResult(env).code);
        assertEquals(2, env.requests(ApiUrl.PATH_PAY_ORDER).size());
        assertEquals(1, PayEndpoints.orders.size());
    }

    @Test
    public void amountOverTheLimitShowsDialogThenEndsWith5002() throws Exception {
        env.loginAsGuest();
        // 20000 is over the currency limit the SDK fetched, so a dialog is shown and no order is
        // created.
        PayTestSupport.pay("r1", "20000");
        AlertDialog dialog = awaitDialog();

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(5002, PayTestSupport.awaitPayResult(env).code);
        assertTrue(PayEndpoints.orders.isEmpty());
    }

    @Test
    public void outOfDatePurchaseIsConsumedWithoutDelivery() throws Exception {
        env.loginAsGuest();
        PlayBilling.setPurchasesPaid(true);
        // The purchase is made 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms (4 days) old. The test
        // expects it to be consumed without a notify call and reported as 5007.
        PlayBilling.setPurchaseAge(4L * 24 * 60 * 60 * 1000);
        PayTestSupport.pay("r1", "30");

        assertEquals(5007, PayTestSupport.awaitPayResult(env).code);
        assertTrue(env.requests(PayEndpoints.PATH_NOTIFY).isEmpty());
        assertFalse(PayEndpoints.orders.values().iterator().next().delivered);
        assertTrue(PlayBilling.getOwnedPurchases().isEmpty());
    }

    @Test
    public void failedNotifyIsRetriedFromStorageAfterRestart() throws Exception {
        env.loginAsGuest();
        PlayBilling.setPurchasesPaid(true);
        // With delivery closed the notify call fails, so the store keeps the purchase and the
        // order stays undelivered. The caller still gets 5007.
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
            // The supplement delivery is nudged until a second notify call has been made, the
            // failed one plus the retry. Polling continues until the order is delivered and the
            // purchase consumed.
            if (env.requests(PayEndpoints.PATH_NOTIFY).size() < 2) {
                RastarSdkPay.getInstance().notifySupplementDelivery();
            }
            return order.delivered && PlayBilling.getOwnedPurchases().isEmpty();
        });
        // The retry reuses the stored order and does not create a new one.
        assertEquals(1, env.requests(ApiUrl.PATH_PAY_ORDER).size());
    }

    @Test
    public void closingTheSelectorCancelsThePaymentOnce() throws Exception {
        env.loginAsGuest();
        PayEndpoints.setWebPay(true);
        PayTestSupport.pay("r1", "30");
        AlertDialog selector = awaitDialog();

        // The negative button closes the selector. The count below checks that the cancel is
        // reported exactly once among all pay results.
        tap(selector, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5003, PayTestSupport.awaitPayResult(env).code);
        assertFalse(selector.isShowing());
        assertEquals(1, env.results.stream().filter(r -> r.code >= 5001 && r.code <= 5007).count());
    }

    @Test
    public void webTopUpChosenInTheSelectorReportsThePageResult() throws Exception {
        env.loginAsGuest();
        PayEndpoints.setWebPay(true);
        PayTestSupport.pay("r1", "30");
        AlertDialog selector = awaitDialog();

        // Item 1 of the selector opens the web top-up page in a PayWebDialog.
        shadowOf(selector).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof PayWebDialog && web.isShowing());
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.rs_ppid_webview));
        // The page URL is the server base plus the web pay path, with a query that carries the
        // order number and the AppsFlyer UID.
        assertTrue(page.getLastLoadedUrl().startsWith(env.server.baseUrl() + PayEndpoints.PATH_WEB_PAY + "?"));
        assertTrue(page.getLastLoadedUrl().contains("r_order_no=" + PayEndpoints.orders.keySet().iterator().next()));
        assertTrue(page.getLastLoadedUrl().contains("af_uid=" + AppsFlyerLib.getInstance().getAppsFlyerUID(env.activity)));

        ((PayWebDialog.PayWebScript) page.getJavascriptInterface(PayWebDialog.JS_OBJECT_NAME)).paySuccess();
        // The page's paySuccess call through the JavaScript interface ends the payment with 5001
        // and closes the dialog.
        assertEquals(5001, PayTestSupport.awaitPayResult(env).code);
        assertFalse(web.isShowing());
    }
}
