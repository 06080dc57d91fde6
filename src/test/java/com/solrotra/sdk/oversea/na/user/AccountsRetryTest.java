/*
 * Drives RastarSdkUser and UserAccountManager against the routes in UserEndpoints. The first test
 * signs in as a guest, makes the next three silent-login requests fail, and expects one error
 * dialog whose positive button signs in with the same extra params. The second test feeds a
 * channel login result through dispatchChannelLoginResult and then clears the account. Each test
 * starts its own SdkTestEnv, and tearDown stops it.
 */
package com.solrotra.sdk.oversea.na.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.stub.StubServer;
import com.solrotra.stub.UserEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsRetryTest {

    private SdkTestEnv env;

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void silentLoginRetriesWithItsParamsThenOffersRetryDialog() throws Exception {
        env = SdkTestEnv.start();
        final List<RastarResult> results = new ArrayList<>();
        // The guest login gives a signed-in account first and is answered with 2001.
        RastarSdkUser.getInstance().guestRegisterLogin(env.activity, true, null, false, results::add);
        SdkTestEnv.waitUntil(() -> results.size() == 1);
        assertEquals(2001, results.get(0).code);

        // the first try and both retries fail; the error dialog's retry signs in
        UserEndpoints.failNext(ApiUrl.PATH_LOGIN_SILENT, 3);
        // Three failures cover the first try and two retries, so the fourth request, made from the
        // dialog, succeeds. Every one of the 4 requests must carry s7.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("server_id", "s7");
        RastarSdkUser.getInstance().deviceSilentLogin(env.activity, true, extra, true, results::add);
        SdkTestEnv.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // There is no new result yet, because the failed silent login waits on the dialog instead
        // of answering the callback.
        assertEquals(1, results.size());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestEnv.waitUntil(() -> results.size() == 2);
        assertEquals(2001, results.get(1).code);

        List<StubServer.Request> requests = env.requests(ApiUrl.PATH_LOGIN_SILENT);
        assertEquals(4, requests.size());
        for (StubServer.Request request : requests) {
            assertTrue(request.get("extra_params").contains("s7"));
        }
    }

    @Test
    public void channelLoginAnswersOnceAndClearingSignsOut() throws Exception {
        env = SdkTestEnv.start();
        final UserAccountManager manager = new UserAccountManager();
        final List<RastarResult> results = new ArrayList<>();
        UserAccountManager.dispatchChannelLoginResult(manager, env.activity,
                new RastarResult(2001, "{\"cch_login_data\":\"c1\"}", "ok"), results::add);
        // Waits for both the logged-in state and an answer, then checks that there is exactly one
        // answer.
        SdkTestEnv.waitUntil(() -> manager.isLoggedIn() && !results.isEmpty());
        assertEquals(1, results.size());
        assertEquals(2001, results.get(0).code);

        // no storage permission here: the stored file is left, the sign-in is not
        manager.clearAccountInfo(env.activity);
        assertFalse(manager.isLoggedIn());
    }
}
