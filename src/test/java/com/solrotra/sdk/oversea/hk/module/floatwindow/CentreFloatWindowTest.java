/*
 * Exercises the float ball and the RSFloatWindowActivity drawer under Robolectric, with requests
 * answered by the loopback server that SdkTestEnv starts and by the UserEndpoints and
 * CentreEndpoints helpers. setUp signs in as a guest through the login screen; each test then
 * opens the drawer with openFlowWindow, builds it from the recorded intent and drives it by
 * tapping views and list rows found by id or title. Server-side account state is read and changed
 * through the Account that UserEndpoints finds by the current access token, and codes sent by
 * email or SMS are read back from the endpoints. Helpers idle the main looper after each tap so
 * posted UI work runs before the next step, while server replies are awaited with waitUntil.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.hk.module.floatwindow.view.FloatBallView;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.hk.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.delete.DeleteAccountActivity;
import com.solrotra.sdk.oversea.qrcode.RsScanCore;
import com.solrotra.stub.CentreEndpoints;
import com.solrotra.stub.UserEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The account centre from its starts: the float ball after a guest login, the drawer opened by
 * openFlowWindow, and the account page's flows tapped through against the loopback stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CentreFloatWindowTest {

    private SdkTestEnv env;
    /**
     * Set by openDrawer; every page helper below acts on it, so a drawer must be opened before any
     * of them is used.
     */
    private RSFloatWindowActivity drawer;

    @Before
    public void setUp() throws Exception {
        env = SdkTestEnv.start();
        signInAsGuest();
    }

    /**
     * Also used by signInAgain, so it relies only on the 2001 result being new, which signInAgain
     * ensures by clearing the results first.
     */
    private void signInAsGuest() {
        RastarSDKProxy.getInstance().userLogin();
        idle();
        Intent intent = shadowOf(env.activity).getNextStartedActivity();
        RSLoginActivity login = Robolectric.buildActivity(RSLoginActivity.class, intent).setup().get();
        login.findViewById(com.solrotra.sdk.oversea.hk.R.id.rs_btn_login_guest).performClick();
        // Both conditions are awaited, so the sign-in's later account state is in before any
        // drawer is opened.
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null && RastarSdkUser.getInstance().isShowPCScanMenu());
    }

    /** The account gets this phone ("area-mobile") and password on the server, as bound elsewhere, and signs in anew. */
    private void signInAgainWithPhone(String phone, String pwd) {
        // Changes the server's account directly, so the client sees the phone only after signing
        // in again.
        UserEndpoints.Account account = account();
        account.visitor = false;
        account.pwd = pwd;
        account.bindInfo.put("mobile", 1);
        // For 852-91234567, the part after the first dash, 91234567, is stored as mobile and the
        // whole string as full_mobile.
        account.bindV.put("mobile", phone.substring(phone.indexOf('-') + 1));
        account.bindV.put("full_mobile", phone);
        signInAgain();
    }

    private void signInAgain() {
        // Logout reports 2010; results are cleared after it so the next sign-in's wait for 2001
        // cannot match the earlier login's result.
        RastarSDKProxy.getInstance().userLogout();
        SdkTestEnv.waitUntil(() -> env.findResult(2010) != null);
        env.results.clear();
        signInAsGuest();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static void idle() {
        // Runs every task due on the main looper, such as page changes and callbacks posted by a
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UserEndpoints.Account account() {
        // Looks the server account up by the current access token, so after a new sign-in it
        // follows the new token.
        return UserEndpoints.byToken(RastarSdkUser.getInstance().getAccountInfo().getAccess_token());
    }

    /** The page's call openAccountCenter: the drawer, started for a result from the game's activity. */
    private void openAccountCenter() {
        openDrawer(RSFunctionViewType.RSFunctionTypeAccount);
    }

    private void openDrawer(RSFunctionViewType type) {
        RastarSDKProxy.getInstance().openFlowWindow(type);
        idle();
        // Each call consumes the next start recorded on the game activity, so a start left
        // unconsumed earlier would be picked up here instead.
        Intent intent = shadowOf(env.activity).getNextStartedActivity();
        drawer = Robolectric.buildActivity(RSFloatWindowActivity.class, intent).setup().get();
    }

    /** Only the top page has a view in the drawer. */
    private boolean onPage(int viewId) {
        // Used inside waits as the sign that a reply has moved the drawer to that page.
        return null != drawer.findViewById(viewId);
    }

    private void tap(int id) {
        // Idling after the click lets the page change or request it posts run before the caller's
        // next step; server replies still need a waitUntil.
        drawer.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) drawer.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    /** Taps the account page's row with this title. */
    private void tapRow(int titleRes) {
        clickRow(titleRes);
        idle();
    }

    /** Taps the row, letting no reply in yet. */
    private void clickRow(int titleRes) {
        ListView list = drawer.findViewById(R.id.rs_lv_float_account_manager_content);
        String title = drawer.getString(titleRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds a fresh row for each position, so its title can be read without the
            // list being laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.rs_tv_item_float_account_manager_title)).getText())) {
                // Passing the position as the id too; the first matching row is clicked and the
                // search stops.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails at once when no row has the title, instead of timing out in a later wait.
        throw new AssertionError("No row " + title);
    }

    /** The row with this title, with its label. */
    private String rowLabel(int titleRes) {
        ListView list = drawer.findViewById(R.id.rs_lv_float_account_manager_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (drawer.getString(titleRes).contentEquals(((TextView) row.findViewById(R.id.rs_tv_item_float_account_manager_title)).getText())) {
                // After a bind, the Google test expects this label to read the bound string in
                // parentheses.
                return ((TextView) row.findViewById(R.id.rs_tv_item_float_account_manager_label)).getText().toString();
            }
        }
        // A missing row gives null, so an assertEquals against it fails rather than throwing.
        return null;
    }

    /** Sends the verification step's code to the account's email and goes on with it. */
    private void verifyByEmail(String email) {
        tap(R.id.rs_btn_float_verify_code_send);
        // Polls until the email endpoint holds a code for the address, then types that same code.
        SdkTestEnv.waitUntil(() -> UserEndpoints.lastCode(email) != null);
        type(R.id.rs_et_float_verify_code_vcode, UserEndpoints.lastCode(email));
        tap(R.id.rs_btn_float_verify_code_next);
    }

    /** Sends the verification step's code by SMS to the account's phone and goes on with it. */
    private void verifyByPhone(String phone) {
        tap(R.id.rs_btn_float_verify_code_send);
        SdkTestEnv.waitUntil(() -> CentreEndpoints.lastSms(phone) != null);
        type(R.id.rs_et_float_verify_code_vcode, CentreEndpoints.lastSms(phone));
        tap(R.id.rs_btn_float_verify_code_next);
    }

    /** Sends a code to a new email on the bind-email page and binds with it. */
    private void bindEmail(String email) {
        type(R.id.rs_et_float_bind_email_email, email);
        tap(R.id.rs_btn_float_bind_email_send);
        SdkTestEnv.waitUntil(() -> UserEndpoints.lastCode(email) != null);
        type(R.id.rs_et_float_bind_email_vcode, UserEndpoints.lastCode(email));
        tap(R.id.rs_btn_float_bind_email_bind);
        // Waits for the success page and leaves it with OK, which returns to the account page
        // later steps expect.
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_tv_float_bind_success_msg));
        tap(R.id.rs_btn_float_bind_success_ok);
    }

    @Test
    public void ballShowsRedDotForUnboundAccount() {
        // The ball is looked up in the game activity's own views, not in the drawer.
        View ball = env.activity.findViewById(R.id.rs_iv_float_ball);
        assertNotNull(ball);
        assertTrue(FloatManager.getInstance().isFloatBallShowing());
        assertEquals(View.VISIBLE, env.activity.findViewById(R.id.rs_view_float_ball_red_dot).getVisibility());

        // A tap on the ball opens the drawer.
        ((View) ball.getParent()).performClick();
        idle();
        assertEquals(RSFloatWindowActivity.class.getName(), shadowOf(env.activity).getNextStartedActivity().getComponent().getClassName());
    }

    private long floatMenuRequests() {
        // Counts float_menu requests over the whole test, including the one from setUp's sign-in.
        return env.server.requests.stream().filter(r -> ApiUrl.PATH_FLOAT_MENU.equals(r.path)).count();
    }

    private int ballViews() {
        ViewGroup content = env.activity.findViewById(android.R.id.content);
        int views = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Only FloatBallView children of the content view count, so a ball added twice would
            // show as 2.
            views += content.getChildAt(i) instanceof FloatBallView ? 1 : 0;
        }
        return views;
    }

    @Test
    public void eachSignInSetsBallUpOnceAsFloatMenuAnswers() {
        // The guest sign-in of setUp, through the login screen: one float_menu request, one ball.
        assertEquals(1, floatMenuRequests());
        assertEquals(1, ballViews());

        // show_float_icon=0: no ball once the answer is in.
        account().floatIcon = false;
        // Only a new sign-in makes the client read the changed flag from a fresh float_menu
        // answer.
        signInAgain();
        // Waits on the client's flag rather than on the ball, since with the flag off no ball
        // appears to wait for.
        SdkTestEnv.waitUntil(() -> !RastarSdkUser.getInstance().isShowFloatIcon());
        assertFalse(FloatManager.getInstance().isFloatBallShowing());
        assertEquals(0, ballViews());

        account().floatIcon = true;
        signInAgain();
        SdkTestEnv.waitUntil(() -> FloatManager.getInstance().isFloatBallShowing());
        assertEquals(1, ballViews());
        // Three sign-ins in all, setUp's and the two above, each with exactly one float_menu
        // request.
        assertEquals(3, floatMenuRequests());
    }

    @Test
    public void openAccountCenterShowsAccountPage() {
        openAccountCenter();

        assertTrue(onPage(R.id.rs_lv_float_account_manager_content));
        // The guest tip shows because setUp signed in as a guest.
        assertEquals(drawer.getString(R.string.rastar_sdk_guest_switch_account_tips), text(R.id.rs_tv_float_account_manager_tips));
        // Only the end of the shown text must be the server account's uname; any text before it is
        // not checked.
        assertTrue(text(R.id.rs_tv_float_account_manager_uname).endsWith(account().uname));
        // The ball hides while the drawer shows.
        assertFalse(FloatManager.getInstance().isFloatBallShowing());
        // A display cutout pads the drawer on its own sides.
        drawer.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(10, 20, 30, 40), null, null, null, null)).build());
        View root = drawer.findViewById(R.id.rs_ll_fw_root);
        // Left, top, right and bottom padding must equal the cutout's 10, 20, 30 and 40, in the
        // order Insets.of takes them.
        assertEquals(Arrays.asList(10, 20, 30, 40), Arrays.asList(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom()));
        // Close leaves the drawer, as Back does here.
        tap(RSTitleBar.CLOSE_BUTTON_ID);
        // isFinishing shows the close tap called finish on the drawer.
        assertTrue(drawer.isFinishing());
    }

    private static boolean dark(TextView view) {
        // Color.luminance runs from 0 for black to 1 for white, so under 0.3 counts as dark text.
        return Color.luminance(view.getCurrentTextColor()) < 0.3f;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerTextsAreDarkAndCodeHintFits() {
        openDrawer(RSFunctionViewType.RSFunctionTypeMore);
        ListView more = drawer.findViewById(R.id.rs_lv_float_more);
        // Row 0 of the More list is itself a TextView.
        assertTrue(dark((TextView) more.getAdapter().getView(0, null, more)));
        // Child 1 of the More title bar is taken as its title text.
        assertTrue(dark((TextView) ((ViewGroup) drawer.findViewById(R.id.rs_tb_float_more)).getChildAt(1)));

        ListView menu = drawer.findViewById(R.id.rs_lv_fw_menu);
        // Menu entry 0 moves the drawer to the account page, where the phone row lives.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        tapRow(R.string.rastar_sdk_phone_number);
        // Waits until the area-code button no longer shows the choose prompt, meaning an area code
        // has been filled in.
        SdkTestEnv.waitUntil(() -> !drawer.getString(R.string.rastar_sdk_choose_area_code).equals(text(R.id.rs_btn_float_bind_phone_area_code)));
        tap(R.id.rs_btn_float_bind_phone_area_code);
        // The area-code picker is a popup window whose content is a ListView, taken from the
        // application's latest popup.
        ListView picker = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(dark((TextView) picker.getAdapter().getView(0, null, picker)));
        EditText code = drawer.findViewById(R.id.rs_et_float_bind_phone_verification_code);
        // The hint's drawn width must fit the field's inner width, its width minus left and right
        // total padding, so the hint is not cut off.
        assertTrue(code.getPaint().measureText(code.getHint().toString()) <= code.getWidth() - code.getTotalPaddingLeft() - code.getTotalPaddingRight());
    }

    @Test
    public void bindGoogleEndsOnSuccessPageAndBoundRow() throws Exception {
        openAccountCenter();
        tapRow(R.string.rastar_sdk_google_sign_in);

        // The Google chooser, answered as the user would.
        Intent signIn = shadowOf(drawer).getNextStartedActivityForResult().intent;
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        ((EditText) hub.findViewById(android.R.id.edit)).setText("gina@example.com");
        hub.findViewById(android.R.id.button1).performClick();
        // The result goes back to the drawer, whose onActivityResult carries on the bind.
        shadowOf(drawer).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_tv_float_bind_success_msg));

        assertEquals(drawer.getString(R.string.rastar_sdk_bind_google_success), text(R.id.rs_tv_float_bind_success_msg));
        assertTrue(RastarSdkUser.getInstance().hadBoundAccount(2));
        tap(R.id.rs_btn_float_bind_success_ok);
        assertTrue(onPage(R.id.rs_lv_float_account_manager_content));
        // After OK, the Google row's label reads the bound string in parentheses.
        assertEquals("(" + drawer.getString(R.string.rastar_sdk_bound) + ")", rowLabel(R.string.rastar_sdk_google_sign_in));
    }

    @Test
    public void bindPhoneWithAreaCodeCaptchaAndCode() throws Exception {
        openAccountCenter();
        tapRow(R.string.rastar_sdk_phone_number);
        SdkTestEnv.waitUntil(() -> !drawer.getString(R.string.rastar_sdk_choose_area_code).equals(text(R.id.rs_btn_float_bind_phone_area_code)));

        // Area code from the picker.
        tap(R.id.rs_btn_float_bind_phone_area_code);
        ListView picker = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int position = 0;
        // Walks the picker's items until the one equal to 852.
        while (!"852".equals(picker.getAdapter().getItem(position))) {
            position++;
        }
        picker.performItemClick(null, position, position);
        idle();
        assertEquals("852", text(R.id.rs_btn_float_bind_phone_area_code));

        // Bind state, captcha, SMS code.
        type(R.id.rs_et_float_bind_phone_phone, "91234567");
        tap(R.id.rs_btn_float_bind_phone_send_vcode);
        // The SMS endpoint keys codes by area code, dash and number, here 852-91234567.
        SdkTestEnv.waitUntil(() -> CentreEndpoints.lastSms("852-91234567") != null);

        // No password, or a wrong code, shows its tip and leaves Bind usable.
        type(R.id.rs_et_float_bind_phone_verification_code, "000000".equals(CentreEndpoints.lastSms("852-91234567")) ? "111111" : "000000");
        tap(R.id.rs_btn_float_bind_phone_bind);
        // With no password typed, the bind stops at the password tip before the wrong code is
        // reported.
        SdkTestEnv.waitUntil(() -> drawer.getString(R.string.rastar_sdk_please_input_password).equals(text(R.id.rs_tv_float_bind_phone_tips)));
        assertTrue(drawer.findViewById(R.id.rs_btn_float_bind_phone_bind).isEnabled());
        type(R.id.rs_et_float_bind_phone_pwd, "secret1");
        tap(R.id.rs_btn_float_bind_phone_bind);
        // With a password, the wrong code is checked and its message shown in the same tip view.
        SdkTestEnv.waitUntil(() -> "Wrong verification code".equals(text(R.id.rs_tv_float_bind_phone_tips)));
        assertTrue(drawer.findViewById(R.id.rs_btn_float_bind_phone_bind).isEnabled());

        type(R.id.rs_et_float_bind_phone_verification_code, CentreEndpoints.lastSms("852-91234567"));
        tap(R.id.rs_btn_float_bind_phone_bind);
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_tv_float_bind_success_msg));

        assertEquals(drawer.getString(R.string.rastar_sdk_bind_phone_success), text(R.id.rs_tv_float_bind_success_msg));
        assertEquals("852-91234567", account().bindV.get("full_mobile"));
        assertEquals("secret1", account().pwd);
        // The game hears of the bound phone (2007 with bindInfo.mobile).
        assertTrue(new JSONObject(env.findResult(2007).data).getJSONObject("bindInfo").getBoolean("mobile"));
        tap(R.id.rs_btn_float_bind_success_ok);
        assertTrue(onPage(R.id.rs_lv_float_account_manager_content));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rs_tv_float_bind_manager_phone).getVisibility());
    }

    @Test
    public void changeEmailAndSetPasswordThroughVerification() {
        openAccountCenter();
        tapRow(R.string.rastar_sdk_email_name);
        // The password field is filled first, because bindEmail only types the email and the code.
        type(R.id.rs_et_float_bind_email_pwd, "secret1");
        bindEmail("carol.smith@example.com");
        assertEquals("carol.smith@example.com", account().email);

        // Change email: a code to the old address, then the new one is bound.
        tapRow(R.string.rastar_sdk_change_bound_email);
        // The code goes to the old, still bound address; the verification reply then opens the
        // bind-email page for the new one.
        verifyByEmail("carol.smith@example.com");
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_et_float_bind_email_email));
        bindEmail("dan.jones@example.com");
        assertTrue(onPage(R.id.rs_lv_float_account_manager_content));
        assertEquals("dan.jones@example.com", account().email);
        // The client's own record of the bind value is updated, not only the server's.
        assertEquals("dan.jones@example.com", RastarSdkUser.getInstance().getBind_v(4));
        // The email is masked as the first two characters of the local part, four stars, then @
        // and the domain.
        assertEquals(drawer.getString(R.string.rastar_sdk_email_name) + ": da****@example.com", text(R.id.rs_tv_float_bind_manager_email));

        // A new password through "forgot password" and the email code.
        tapRow(R.string.rastar_sdk_change_pwd);
        // The forget link leads to email verification instead of asking for the old password.
        tap(R.id.rs_btn_float_change_pwd_forget);
        verifyByEmail("dan.jones@example.com");
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_et_float_set_pwd_pwd));
        type(R.id.rs_et_float_set_pwd_pwd, "secret2");
        type(R.id.rs_et_float_set_pwd_confirm, "secret2");
        tap(R.id.rs_btn_float_set_pwd_submit);
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_lv_float_account_manager_content));
        assertEquals("secret2", account().pwd);
    }

    @Test
    public void phoneAccountSetsThenChangesPassword() {
        // A phone account with no password, so the account page offers to set one rather than
        // change it.
        signInAgainWithPhone("852-91234567", null);
        openAccountCenter();
        // The phone keeps its area code, dash, first two and last two digits, with four stars
        // between: 852-91234567 shows as 852-91****67.
        assertEquals(drawer.getString(R.string.rastar_sdk_phone_number) + ": 852-91****67", text(R.id.rs_tv_float_bind_manager_phone));

        // Set password: a code by SMS to the bound phone, then the new password.
        tapRow(R.string.rastar_sdk_set_pwd);
        verifyByPhone("852-91234567");
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_et_float_set_pwd_pwd));
        type(R.id.rs_et_float_set_pwd_pwd, "secret1");
        type(R.id.rs_et_float_set_pwd_confirm, "secret1");
        tap(R.id.rs_btn_float_set_pwd_submit);
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_lv_float_account_manager_content));
        assertEquals("secret1", account().pwd);

        // Change password: the row now offers it; the old password must match.
        tapRow(R.string.rastar_sdk_change_pwd);
        type(R.id.rs_et_float_change_pwd_old, "secret9");
        type(R.id.rs_et_float_change_pwd_new, "secret2");
        tap(R.id.rs_btn_float_change_pwd_submit);
        // A wrong old password keeps the page open with the server's message in its tip.
        SdkTestEnv.waitUntil(() -> "Wrong password".equals(text(R.id.rs_tv_float_change_pwd_tips)));
        type(R.id.rs_et_float_change_pwd_old, "secret1");
        // Only the old field is retyped; the new password typed before is still in its field.
        tap(R.id.rs_btn_float_change_pwd_submit);
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_lv_float_account_manager_content));
        assertEquals("secret2", account().pwd);
    }

    @Test
    public void changePhoneThroughVerificationWithCodeCountdown() {
        // This time with a password, so only the phone is changed.
        signInAgainWithPhone("852-91234567", "secret1");
        openAccountCenter();
        tapRow(R.string.rastar_sdk_change_phone);
        verifyByPhone("852-91234567");
        // The wait also needs the area-code button to read 1 before the number is typed, so the
        // SMS below is keyed 1-5551234567.
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_et_float_bind_phone_phone)
                && "1".equals(text(R.id.rs_btn_float_bind_phone_area_code)));

        type(R.id.rs_et_float_bind_phone_phone, "5551234567");
        tap(R.id.rs_btn_float_bind_phone_send_vcode);
        SdkTestEnv.waitUntil(() -> CentreEndpoints.lastSms("1-5551234567") != null);
        // The send button counts down 60 s before it can send again.
        View send = drawer.findViewById(R.id.rs_btn_float_bind_phone_send_vcode);
        // Right after sending, the button reads the resend string plus 60s and is disabled.
        assertEquals(drawer.getString(R.string.rastar_sdk_resend) + " 60s", text(R.id.rs_btn_float_bind_phone_send_vcode));
        assertFalse(send.isEnabled());
        // After 55 of the 60 seconds the countdown is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertTrue(text(R.id.rs_btn_float_bind_phone_send_vcode).startsWith(drawer.getString(R.string.rastar_sdk_resend)));
        assertFalse(send.isEnabled());
        // Six more seconds, 61 in all, run past the end, and the button is back to the send string
        // and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(drawer.getString(R.string.rastar_sdk_send), text(R.id.rs_btn_float_bind_phone_send_vcode));
        assertTrue(send.isEnabled());

        // Four stars again with a shorter middle: 1-5551234567 ends up shown as 1-55****67.
        type(R.id.rs_et_float_bind_phone_verification_code, CentreEndpoints.lastSms("1-5551234567"));
        tap(R.id.rs_btn_float_bind_phone_bind);
        SdkTestEnv.waitUntil(() -> onPage(R.id.rs_tv_float_bind_success_msg));
        assertEquals(drawer.getString(R.string.rastar_sdk_change_phone_success), text(R.id.rs_tv_float_bind_success_msg));
        tap(R.id.rs_btn_float_bind_success_ok);
        assertTrue(onPage(R.id.rs_lv_float_account_manager_content));
        assertEquals("1-5551234567", account().bindV.get("full_mobile"));
        assertEquals(drawer.getString(R.string.rastar_sdk_phone_number) + ": 1-55****67", text(R.id.rs_tv_float_bind_manager_phone));
    }

    @Test
    public void accountPageCopiesNameScansAndDeletes() {
        openAccountCenter();
        tap(R.id.rs_tv_float_account_manager_uname);
        ClipboardManager clipboard = (ClipboardManager) drawer.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the name copies the server account's uname to the clipboard.
        assertEquals(account().uname, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // QR scan starts the scan module.
        int scans = RsScanCore.getInstance().getScanCount();
        tapRow(R.string.rastar_sdk_qrcode_scan_top_txt);
        assertEquals(scans + 1, RsScanCore.getInstance().getScanCount());

        // Delete account opens the delete page and closes the drawer.
        tap(R.id.rs_ibtn_float_account_manager_delete_account);
        assertEquals(DeleteAccountActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        // Starting the delete page also finishes the drawer.
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void drawerOpensGiftAndMorePages() {
        openAccountCenter();
        ListView menu = drawer.findViewById(R.id.rs_lv_fw_menu);
        // Four entries; these tests use 0 for the account page, 1 for the gift centre and 3 for
        // More.
        assertEquals(4, menu.getAdapter().getCount());

        // Gift centre (second entry): its page with the account's parameters.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        idle();
        String gift = shadowOf((WebView) drawer.findViewById(R.id.rs_wv_float_web)).getLastLoadedUrl();
        // Only the base URL with the gift path at the start and the theme parameter at the end are
        // checked; the account parameters between are not, and the URL is the failure message.
        assertTrue(gift, gift.startsWith(env.server.baseUrl() + ApiUrl.PATH_GIFT_CENTER) && gift.endsWith("&theme=light"));

        // More (last entry): the inside menu; an entry opens its page.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        idle();
        ListView more = drawer.findViewById(R.id.rs_lv_float_more);
        assertEquals("FAQ", more.getAdapter().getItem(0));
        more.performItemClick(null, 0, 0);
        idle();
        String faq = shadowOf((WebView) drawer.findViewById(R.id.rs_wv_float_web)).getLastLoadedUrl();
        // The FAQ entry loads the service-centre path with page=faq on the same base URL.
        assertEquals(env.server.baseUrl() + ApiUrl.PATH_SERVICE_CENTER + "?page=faq", faq);
    }

    @Test
    public void drawerOpenedOnMoreSwitchesToAccountAtFirstTap() {
        openDrawer(RSFunctionViewType.RSFunctionTypeMore);
        assertTrue(onPage(R.id.rs_lv_float_more));

        ListView menu = drawer.findViewById(R.id.rs_lv_fw_menu);
        // Entry 0 brings up the account page even though the drawer opened on More.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        assertTrue(onPage(R.id.rs_lv_float_account_manager_content));
    }

    @Test
    public void revokePcDevice() {
        // Gives the server account an authorised PC device, so the device manager has one to
        // revoke.
        CentreEndpoints.authorizeDevice(account(), SDKConstants.PF_TYPE_PC);
        openAccountCenter();
        tapRow(R.string.rastar_sdk_login_device_manager);
        // The device list reply arrives asynchronously and brings up a dialog; its positive button
        // confirms the revoke.
        SdkTestEnv.waitUntil(() -> null != ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String revoked = drawer.getString(R.string.rastar_sdk_revoke_authorization_success);
        SdkTestEnv.waitUntil(() -> revoked.equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is left to revoke.
        tapRow(R.string.rastar_sdk_login_device_manager);
        String none = drawer.getString(R.string.rastar_sdk_no_device_can_revoke);
        // With the only device revoked, the second visit ends in the no-device toast.
        SdkTestEnv.waitUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user taps the drawer's entry at this position at once; the reply on this path comes in after. */
    private void openEntryBeforeReply(int position, String path) throws InterruptedException {
        ListView menu = drawer.findViewById(R.id.rs_lv_fw_menu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // Waits until the server has seen a request on path, so the request went out before the
        // reply is let in.
        SdkTestEnv.waitUntil(() -> !env.requests(path).isEmpty());
        // Sleeps in 20 ms steps, at most 50 times or about one second, while nothing is queued on
        // the main looper, normally until the reply's callback is posted; idle then runs it after
        // the tap has already left the page.
        for (int i = 0; i < 50 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        idle();
    }

    @Test
    public void deviceRepliesAfterLeavingAccountPageAreDropped() throws Exception {
        CentreEndpoints.authorizeDevice(account(), SDKConstants.PF_TYPE_PC);
        openAccountCenter();
        // Device manager, then at once the gift page (second entry).
        clickRow(R.string.rastar_sdk_login_device_manager);
        openEntryBeforeReply(1, ApiUrl.PATH_AUTH_DEVICES);
        // No dialog: the device list reply that came after leaving the account page is dropped.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back on the account page: revoke confirmed, then at once the gift page.
        openEntryBeforeReply(0, ApiUrl.PATH_AUTH_DEVICES);
        tapRow(R.string.rastar_sdk_login_device_manager);
        SdkTestEnv.waitUntil(() -> null != ShadowAlertDialog.getLatestAlertDialog());
        // The toast count is taken before the confirm, so a toast from the revoke reply would show
        // as a change.
        int toasts = ShadowToast.shownToastCount();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs just the next queued main-looper task before the gift entry is tapped, rather than
        // idling everything.
        shadowOf(Looper.getMainLooper()).runOneTask();
        openEntryBeforeReply(1, ApiUrl.PATH_REVOKE_AUTH);
        // The revoke reply arrives after leaving for the gift page and shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The late reply does not pull the drawer away from the web page.
        assertTrue(onPage(R.id.rs_wv_float_web));
    }

    @Test
    public void switchAccountLogsOutWith2010() {
        openAccountCenter();
        // Switch account asks for confirmation in a dialog first.
        tap(R.id.rs_btn_float_account_manager_switch_account);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A single idle after the positive button is enough for the 2010 result, the logout and
        // the drawer's finish.
        assertNotNull(env.findResult(2010));
        assertFalse(RastarSdkUser.getInstance().hadLogin());
        assertTrue(drawer.isFinishing());
    }
}
