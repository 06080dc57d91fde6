/*
 * Drives the account login flows end to end under Robolectric. Each test gets a fresh SDK from
 * SdkTestEnv, opens RSLoginActivity the same way the proxy's userLogin does, clicks its buttons
 * and fills its fields, then polls with SdkTestEnv.waitUntil until the StubServer's answers have
 * arrived. Success is read from the global callback results by code, chiefly 2001 after a sign-in,
 * and from RastarSdkUser state. The server side is seeded and inspected through UserEndpoints:
 * accounts, mailed codes, and the frozen and closed-registration flags. setUp must run before any
 * helper because every helper reads env, and tearDown stops the server so the next test starts on
 * a new one.
 */
package com.solrotra.sdk.oversea.hk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.stub.UserEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountsLoginTest {

    /**
     * Rebuilt for every test; it holds the activity the SDK was initialised on and every result
     * the global callback recorded.
     */
    private SdkTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = SdkTestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** userLogin from the proxy opens the login screen; returns it started. */
    private RSLoginActivity openLogin() {
        RastarSDKProxy.getInstance().userLogin();
        // Draining the main looper lets any start that userLogin posted run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(env.activity).getNextStartedActivity();
        // Checks the component so the screen built below is the login screen and not some other
        // activity the proxy started.
        assertEquals(RSLoginActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents and does not launch them, so the screen is
        // built from the same Intent to keep its extras; setup takes it through create, start and
        // resume.
        return Robolectric.buildActivity(RSLoginActivity.class, intent).setup().get();
    }

    /**
     * Clicks, then drains the main looper so handlers queued by the click, such as page switches,
     * have run before the next findViewById; server replies that arrive later still need
     * waitUntil.
     */
    private static void tap(RSLoginActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the account/email page and signs in with a password. */
    private static void signInWithPassword(RSLoginActivity activity, String account, String pwd) {
        // The account and password fields live on the email page, so that page must be opened
        // before they can be found.
        tap(activity, R.id.rs_btn_login_email);
        ((EditText) activity.findViewById(R.id.rs_et_account_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.rs_et_account_login_pwd)).setText(pwd);
        tap(activity, R.id.rs_btn_account_login_sign_in);
    }

    private String uidOf(RastarResult result) throws Exception {
        // result.data is a JSON string; getString throws if it has no uid, which fails the test.
        return new JSONObject(result.data).getString("uid");
    }

    @Test
    public void guestLoginThroughTheScreen() throws Exception {
        RSLoginActivity login = openLogin();
        tap(login, R.id.rs_btn_login_guest);
        // The guest request is answered by the server after a single idle has already returned, so
        // waitUntil keeps looping until a 2001 result is recorded or 10 s pass.
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);

        JSONObject data = new JSONObject(env.findResult(2001).data);
        // The token handed to the game must be one the server issued, so byToken finds the account
        // behind it.
        assertNotNull(UserEndpoints.byToken(data.getString("accessToken")));
        assertTrue(RastarSdkUser.getInstance().hadLogin());
        assertTrue(RastarSdkUser.getInstance().isVisitor());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emailLoginThroughTheScreens() throws Exception {
        // The account is seeded on the server first so that the password check can pass.
        UserEndpoints.Account account = UserEndpoints.addEmailAccount("amy@example.com", "secret1");
        RSLoginActivity login = openLogin();
        signInWithPassword(login, "amy@example.com", "secret1");
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);

        assertEquals(account.uid, uidOf(env.findResult(2001)));
        // After sign-in, the account data matches the seeded email account: bound type 4 and a
        // password marked as set.
        assertTrue(RastarSdkUser.getInstance().hadBoundAccount(4));
        assertEquals(1, RastarSdkUser.getInstance().getAccountInfo().getIsPasswordSet());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerWithTheMailedCodeSignsIn() throws Exception {
        RSLoginActivity login = openLogin();
        tap(login, R.id.rs_btn_login_email);
        tap(login, R.id.rs_btn_account_login_register_account);
        ((EditText) login.findViewById(R.id.rs_et_register_email)).setText("bo@example.com");
        tap(login, R.id.rs_btn_register_send);
        // The code exists only once the server has handled the send request; lastCode returns null
        // until then, so this wait keeps the next line from reading a missing code.
        SdkTestEnv.waitUntil(() -> UserEndpoints.lastCode("bo@example.com") != null);
        ((EditText) login.findViewById(R.id.rs_et_register_vcode)).setText(UserEndpoints.lastCode("bo@example.com"));
        ((EditText) login.findViewById(R.id.rs_et_register_pwd)).setText("secret1");
        tap(login, R.id.rs_btn_register_submit);
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);

        // findByEmail shows that the submit created the account, since this test seeded none.
        assertEquals(UserEndpoints.findByEmail("bo@example.com").uid, uidOf(env.findResult(2001)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        UserEndpoints.addEmailAccount("amy@example.com", "secret1");
        RSLoginActivity login = openLogin();
        signInWithPassword(login, "amy@example.com", "secret2");
        // The toast text is the only sign of the failure on screen, so the wait polls the latest
        // toast until it matches.
        SdkTestEnv.waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

        // After the failure the button is usable again for a retry, and no 2001 result, login or
        // finish may have happened.
        assertTrue(login.findViewById(R.id.rs_btn_account_login_sign_in).isEnabled());
        assertNull(env.findResult(2001));
        assertFalse(RastarSdkUser.getInstance().hadLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutGives2010() throws Exception {
        tap(openLogin(), R.id.rs_btn_login_guest);
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);

        // Logout needs a signed-in user, so the guest login is awaited first; its answer, 2010,
        // arrives through the same global callback.
        RastarSDKProxy.getInstance().userLogout();
        SdkTestEnv.waitUntil(() -> env.findResult(2010) != null);
        assertFalse(RastarSdkUser.getInstance().hadLogin());
    }

    @Test
    public void storedAccountRestoredAfterRestart() throws Exception {
        tap(openLogin(), R.id.rs_btn_login_guest);
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);
        String uid = uidOf(env.findResult(2001));

        // restart clears the results and drops the singletons but keeps the shared preferences and
        // the server, as an app relaunch would.
        env.restart();
        // read back from the encoded store, not kept as plain text
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("rs_account_data", Context.MODE_PRIVATE).getString("account_info", "");
        // The stored value must be present and must not contain the uid as plain text.
        assertFalse(stored.isEmpty() || stored.contains(uid));
        assertEquals(uid, RastarSdkUser.getInstance().getAccountInfo().getUserDetail().getUid());
        // A restored account is not a login: hadLogin stays false until the user signs in again.
        assertFalse(RastarSdkUser.getInstance().hadLogin());

        // the returning guest signs in again as the same account through the device login
        tap(openLogin(), R.id.rs_btn_login_guest);
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);
        assertEquals(uid, uidOf(env.findResult(2001)));
        // Only one request reached the silent-login path over both guest taps, so the first tap
        // took another route and only the return visit used this one.
        assertEquals(1, env.requests(ApiUrl.PATH_LOGIN_SILENT).size());
    }

    @Test
    public void newCustomerServiceMessageLightsObserversAnd9001() throws Exception {
        tap(openLogin(), R.id.rs_btn_login_guest);
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);
        // A one-element array lets the lambda store the observer's latest value.
        final boolean[] lit = {false};
        RastarSdkUser.getInstance().registerCSNoticeObserver(hasUnread -> lit[0] = hasUnread);
        // Waits for the first notice check after login; at that point nothing is unread.
        SdkTestEnv.waitUntil(() -> env.requests(ApiUrl.PATH_NOTICE_CHECK).size() == 1);
        assertFalse(RastarSdkUser.getInstance().hasCSNewMsg());

        String token = new JSONObject(env.findResult(2001).data).getString("accessToken");
        // Sets the unread flag directly on the server record of the signed-in account.
        UserEndpoints.byToken(token).unreadNotice = true;
        // the next check comes ten minutes after the last answer
        SdkTestEnv.waitUntil(() -> {
            // Each pass moves the main looper's clock forward ten minutes so the scheduled check
            // fires; the loop ends once both the 9001 result and the observer have seen the unread
            // flag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
            return env.findResult(9001) != null && lit[0];
        });
        assertTrue(RastarSdkUser.getInstance().hasCSNewMsg());
    }

    @Test
    public void frozenAccountUnfrozenFromItsDialogThenSignsIn() throws Exception {
        // Marks the seeded account as frozen on the server before sign-in is tried.
        UserEndpoints.addEmailAccount("amy@example.com", "secret1").frozen = true;
        RSLoginActivity login = openLogin();
        signInWithPassword(login, "amy@example.com", "secret1");
        SdkTestEnv.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This account is frozen", shadowOf(dialog).getMessage().toString());

        // Confirming the dialog unfreezes the account on the server and then finishes the sign-in
        // with 2001, closing the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);
        assertFalse(dialog.isShowing());
        assertFalse(UserEndpoints.findByEmail("amy@example.com").frozen);
    }

    @Test
    public void closedRegistrationShowsItsDialogAndTip() throws Exception {
        // With registration closed, the guest tap cannot create an account.
        UserEndpoints.registerClosed = true;
        RSLoginActivity login = openLogin();
        tap(login, R.id.rs_btn_login_guest);
        SdkTestEnv.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration is closed", shadowOf(dialog).getMessage().toString());

        // After the dialog is dismissed, its message stays in the tips view and the guest button
        // is enabled again, while no 2001 result has been sent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Registration is closed", ((TextView) login.findViewById(R.id.rs_tv_login_tips)).getText().toString());
        assertTrue(login.findViewById(R.id.rs_btn_login_guest).isEnabled());
        assertNull(env.findResult(2001));
    }

    @Test
    public void googleLoginThroughTheScreen() throws Exception {
        RSLoginActivity login = openLogin();
        tap(login, R.id.rs_btn_login_google);
        // The Google button starts SignInHubActivity for a result; Robolectric only records it, so
        // the hub is built from the same intent.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        ((EditText) hub.findViewById(android.R.id.edit)).setText("gina@example.com");
        // The hub is filled and confirmed as a user would do it, and receiveResult then hands its
        // result code and intent back to the login screen.
        hub.findViewById(android.R.id.button1).performClick();
        shadowOf(login).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);

        // The platform-login request carries the Google email inside its login_data JSON string;
        // bound type 2 follows from this login.
        assertEquals("gina@example.com", new JSONObject(env.requests(ApiUrl.PATH_LOGIN_PLATFORM).get(0).get("login_data")).getString("email"));
        assertTrue(RastarSdkUser.getInstance().hadBoundAccount(2));
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeLoginWithTheMailedCode() throws Exception {
        UserEndpoints.Account account = UserEndpoints.addEmailAccount("amy@example.com", "secret1");
        RSLoginActivity login = openLogin();
        tap(login, R.id.rs_btn_login_email);
        // change_type switches the email page from password entry to code entry, which brings up
        // the get-code button and the vcode field.
        tap(login, R.id.rs_btn_account_login_change_type);
        ((EditText) login.findViewById(R.id.rs_et_account_login_account)).setText("amy@example.com");
        tap(login, R.id.rs_btn_account_login_get_vcode);
        SdkTestEnv.waitUntil(() -> UserEndpoints.lastCode("amy@example.com") != null);
        ((EditText) login.findViewById(R.id.rs_et_account_login_vcode)).setText(UserEndpoints.lastCode("amy@example.com"));
        // The same sign-in button now submits the code instead of a password.
        tap(login, R.id.rs_btn_account_login_sign_in);
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);

        assertEquals(account.uid, uidOf(env.findResult(2001)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordResetThenSignsIn() throws Exception {
        UserEndpoints.Account account = UserEndpoints.addEmailAccount("amy@example.com", "secret1");
        RSLoginActivity login = openLogin();
        tap(login, R.id.rs_btn_login_email);
        tap(login, R.id.rs_btn_account_login_forget_pwd);
        ((EditText) login.findViewById(R.id.rs_et_reset_email)).setText("amy@example.com");
        tap(login, R.id.rs_btn_reset_send);
        SdkTestEnv.waitUntil(() -> UserEndpoints.lastCode("amy@example.com") != null);
        ((EditText) login.findViewById(R.id.rs_et_reset_vcode)).setText(UserEndpoints.lastCode("amy@example.com"));
        // next moves on to the new-password step; the password field is only looked up after this
        // tap.
        tap(login, R.id.rs_btn_reset_next);
        ((EditText) login.findViewById(R.id.rs_et_reset_pwd)).setText("newpass9");
        tap(login, R.id.rs_btn_reset_submit);
        // done, the sign-in page is back
        SdkTestEnv.waitUntil(() -> login.findViewById(R.id.rs_btn_account_login_sign_in) != null);
        // account.pwd is the server record itself, so the reset changed it in place.
        assertEquals("newpass9", account.pwd);

        ((EditText) login.findViewById(R.id.rs_et_account_login_account)).setText("amy@example.com");
        ((EditText) login.findViewById(R.id.rs_et_account_login_pwd)).setText("newpass9");
        tap(login, R.id.rs_btn_account_login_sign_in);
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);
        assertEquals(account.uid, uidOf(env.findResult(2001)));
    }

    @Test
    public void switchAccountGives2004() throws Exception {
        tap(openLogin(), R.id.rs_btn_login_guest);
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);
        // The second account is seeded after the guest login, so it can only be reached by
        // switching.
        UserEndpoints.Account other = UserEndpoints.addEmailAccount("amy@example.com", "secret1");

        // Switching opens the login screen from env.activity just as userLogin does, but a sign-in
        // there answers 2004 and replaces the stored account.
        RastarSDKProxy.getInstance().userSwitchAccount();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(env.activity).getNextStartedActivity();
        RSLoginActivity login = Robolectric.buildActivity(RSLoginActivity.class, intent).setup().get();
        signInWithPassword(login, "amy@example.com", "secret1");
        SdkTestEnv.waitUntil(() -> env.findResult(2004) != null);

        assertEquals(other.uid, uidOf(env.findResult(2004)));
        assertEquals(other.uid, RastarSdkUser.getInstance().getAccountInfo().getUserDetail().getUid());
        assertTrue(login.isFinishing());
    }

    @Test
    public void bindInfoUntilTheUserIsInvalid() throws Exception {
        UserEndpoints.addEmailAccount("amy@example.com", "secret1");
        signInWithPassword(openLogin(), "amy@example.com", "secret1");
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);
        // checkBindInfo maps each bind kind to whether it is bound; after an email login, email is
        // true and mobile is false.
        Map<String, Boolean> bound = RastarSDKProxy.getInstance().checkBindInfo();
        assertTrue(bound.get("email"));
        assertFalse(bound.get("mobile"));

        // After userInvalid the map is empty, not filled with false values.
        RastarSDKProxy.getInstance().userInvalid();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RastarSdkUser.getInstance().hadLogin());
        assertTrue(RastarSDKProxy.getInstance().checkBindInfo().isEmpty());
    }
}
