package com.solrotra.sdk.oversea.na.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.billingclient.api.PlayBilling;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.stub.PayEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules a payment passes: login, the 3 s guard, the server's refusals, the order's age. */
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
        SdkTestEnv.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notLoggedInEndsWith5002() throws Exception {
        PayTestSupport.pay("r1", "30");
        assertEquals(5002, PayTestSupport.awaitPayResult(env).code);
        assertTrue(env.requests(ApiUrl.PATH_PAY_ORDER).isEmpty());
    }

    @Test
    public void secondOrderWithin3sEndsWith5004() throws Exception {
        PayTestSupport.loginAsGuest(env);
        PayTestSupport.pay("r1", "30");
        PayTestSupport.pay("r1", "60");
        assertEquals(5004, PayTestSupport.awaitPayResult(env).code);
        SdkTestEnv.waitUntil(() -> env.findResult(5003) != null);
        assertEquals(1, env.requests(ApiUrl.PATH_PAY_ORDER).size());
    }

    @Test
    public void forbiddenPayShowsDialogThenEndsWith5002() throws Exception {
        PayTestSupport.loginAsGuest(env);
        PayEndpoints.forbidPay("r1");
        PayTestSupport.pay("r1", "30");
        AlertDialog dialog = awaitDialog();
        assertNull(env.findResult(5002));

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        RastarResult result = env.findResult(5002);
        assertEquals("Payment is not available for this role.", result.msg);
        assertTrue(PayEndpoints.orders.isEmpty());
    }

    @Test
    public void ageConfirmedPaysAgain() throws Exception {
        PayTestSupport.loginAsGuest(env);
        PayEndpoints.requireAgeConfirm("r1");
        PayTestSupport.pay("r1", "30");
        AlertDialog dialog = awaitDialog();

        shadowOf(dialog).clickOnItem(2);
        assertEquals(5003, PayTestSupport.awaitPayResult(env).code);
        assertEquals(2, env.requests(ApiUrl.PATH_PAY_ORDER).size());
        assertEquals(1, PayEndpoints.orders.size());
    }

    @Test
    public void amountOverTheLimitShowsDialogThenEndsWith5002() throws Exception {
        PayTestSupport.loginAsGuest(env);
        PayTestSupport.pay("r1", "20000");
        AlertDialog dialog = awaitDialog();

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(5002, PayTestSupport.awaitPayResult(env).code);
        assertTrue(PayEndpoints.orders.isEmpty());
    }

    @Test
    public void outOfDatePurchaseIsConsumedWithoutDelivery() throws Exception {
        PayTestSupport.loginAsGuest(env);
        PlayBilling.setPurchasesPaid(true);
        PlayBilling.setPurchaseAge(4L * 24 * 60 * 60 * 1000);
        PayTestSupport.pay("r1", "30");

        assertEquals(5007, PayTestSupport.awaitPayResult(env).code);
        assertTrue(env.requests(PayEndpoints.PATH_NOTIFY).isEmpty());
        assertFalse(PayEndpoints.orders.values().iterator().next().delivered);
        assertTrue(PlayBilling.getOwnedPurchases().isEmpty());
    }
}
