/*
 * Drives the Facebook flows end to end under Robolectric: login from the SDK login screen, binding
 * from the float drawer's account page, and link and video shares started through RastarSDKProxy.
 * Each test gets a fresh SdkTestEnv in setUp and stops it in tearDown. When the SDK starts
 * FacebookActivity for a result, the helpers build that activity, type a name, press its button
 * and route the result back, either to the host activity's shadow or, for shares the game started,
 * through RastarSDKProxy.onActivityResult. Outcomes are read from the results and requests the
 * environment records and from the user singletons.
 */
package com.solrotra.sdk.oversea.facebook.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.hk.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Facebook login from the login screen, bind from the account page and shares from RastarSDKProxy, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationFacebookTest {

    /**
     * Fresh for each test; holds the game activity, the collected results and the recorded
     * requests.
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

    /**
     * userLogin starts the login screen from the game activity; idling the main looper lets that
     * start happen, and the recorded intent then builds RSLoginActivity through its full
     * lifecycle.
     */
    private RSLoginActivity openLogin() {
        RastarSDKProxy.getInstance().userLogin();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(env.activity).getNextStartedActivity();
        return Robolectric.buildActivity(RSLoginActivity.class, intent).setup().get();
    }

    /** Logs in as name on the Facebook screen that host opened, and hands the result back to host. */
    private static void logInOnFacebookScreen(Activity host, String name) {
        // One-slot array, so the wait lambda can store the start it finds; a local variable could
        // not be assigned inside the lambda.
        ShadowActivity.IntentForResult[] started = {null};
        // Each poll consumes the next recorded start-for-result of host, so the slot ends up
        // holding the first one seen.
        SdkTestEnv.waitUntil(() -> (started[0] = shadowOf(host).getNextStartedActivityForResult()) != null);
        assertEquals(FacebookActivity.class.getName(), started[0].intent.getComponent().getClassName());
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, started[0].intent).setup().get();
        ((EditText) screen.findViewById(android.R.id.edit)).setText(name);
        screen.findViewById(android.R.id.button1).performClick();
        // Delivers the screen's result code and intent to host as if the screen had finished,
        // which runs host's onActivityResult.
        shadowOf(host).receiveResult(started[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Answers the Facebook screen the game opened, handing the result on as the game does; returns what it showed. */
    private String answerForGame(String name) {
        ShadowActivity.IntentForResult[] started = {null};
        SdkTestEnv.waitUntil(() -> (started[0] = shadowOf(env.activity).getNextStartedActivityForResult()) != null);
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, started[0].intent).setup().get();
        // A null name leaves the field untouched, for screens that only need confirming, such as
        // the share screen.
        if (name != null) {
            ((EditText) screen.findViewById(android.R.id.edit)).setText(name);
        }
        screen.findViewById(android.R.id.button1).performClick();
        // The result is forwarded with the original request code to
        // RastarSDKProxy.onActivityResult, the way the game's own activity would pass it on.
        RastarSDKProxy.getInstance().onActivityResult(started[0].requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // String.valueOf turns a missing details extra into the text null, so callers can use
        // contains without a null check.
        return String.valueOf(started[0].intent.getStringExtra(FacebookActivity.EXTRA_DETAILS));
    }

    @Test
    public void linkSharedAfterLoginThenVideoShared() throws Exception {
        // With no Facebook session, the link share first brings up a login screen, answered with a
        // name, and only then the share screen, whose details are returned and checked.
        LoginManager.getInstance().logOut();
        // One slot per share callback; each is polled until it is set.
        RastarResult[] results = new RastarResult[2];
        RSShareLinkContent link = new RSShareLinkContent.Builder().setLinkUri(Uri.parse("https://example.com/event")).setTag("#maple").build();
        RastarSDKProxy.getInstance().share(env.activity, link, "FACEBOOK", r -> results[0] = r);
        answerForGame("Mia Chen");
        String shown = answerForGame(null);
        SdkTestEnv.waitUntil(() -> results[0] != null);
        // Both shares must report code 3001 to their callback.
        assertEquals(3001, results[0].code);
        assertTrue(shown.contains("Link: https://example.com/event") && shown.contains("#maple"));

        File video = new File(env.activity.getCacheDir(), "clip.mp4");
        // A small file is written so the video URI points at a real file; only the URI shown on
        // the screen is checked.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        RastarSDKProxy.getInstance().shareToFacebook(env.activity, Uri.fromFile(video), 3, r -> results[1] = r);
        assertTrue(answerForGame(null).contains("Video: " + Uri.fromFile(video)));
        SdkTestEnv.waitUntil(() -> results[1] != null);
        assertEquals(3001, results[1].code);
    }

    @Test
    public void loginThroughTheLoginScreen() throws Exception {
        RSLoginActivity login = openLogin();
        login.findViewById(R.id.rs_btn_login_facebook).performClick();
        logInOnFacebookScreen(login, "Mia Chen");
        // Waits until the environment has collected a result with code 2001.
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);

        // The first request to the platform-login path carries the Facebook data as a JSON string
        // in login_data; the typed full name arrives split into first and last name.
        JSONObject sent = new JSONObject(env.requests(ApiUrl.PATH_LOGIN_PLATFORM).get(0).get("login_data"));
        assertEquals("Mia", sent.getString("first_name"));
        assertEquals("Chen", sent.getString("last_name"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), sent.getString("access_token"));
        UserDetail user = RastarSdkUser.getInstance().getAccountInfo().getUserDetail();
        // The SDK user name is the literal prefix face_book followed by the id that was sent to
        // the server.
        assertEquals("face_book" + sent.getString("id"), user.getUname());
        // The login reaches the tracking components too.
        assertEquals(user.getUid(), AppsFlyerLib.getInstance().getCustomerUserId());
        assertEquals(user.getOpenid(), FirebaseCrashlytics.getInstance().getUserId());
    }

    @Test
    public void profilesWithoutALinkStillLogIn() throws Exception {
        // Built with null in its last argument, so the profile has no link.
        Profile noLink = new Profile("Mia", null, "Chen", "Mia Chen", null);
        RSLoginActivity login = openLogin();
        login.findViewById(R.id.rs_btn_login_facebook).performClick();
        Profile.setCurrentProfile(noLink); // loaded before the login answers
        logInOnFacebookScreen(login, "Mia Chen");
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);
        // Cleared so the second wait can only match the result of the second login.
        env.results.clear();
        login.findViewById(R.id.rs_btn_login_facebook).performClick();
        logInOnFacebookScreen(login, "Mia Chen");
        // Setting the profile after the result is handed back covers the other order, where the
        // profile arrives once the login is already under way.
        Profile.setCurrentProfile(noLink); // loaded after it
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null);
    }

    @Test
    public void bindThroughTheAccountPage() throws Exception {
        // Signs in as a guest first, because the bind is reached from the account page of a
        // signed-in user.
        openLogin().findViewById(R.id.rs_btn_login_guest).performClick();
        // The drawer is opened only once both the login result and isShowPCScanMenu are in.
        SdkTestEnv.waitUntil(() -> env.findResult(2001) != null && RastarSdkUser.getInstance().isShowPCScanMenu());
        RastarSDKProxy.getInstance().openFlowWindow(RSFunctionViewType.RSFunctionTypeAccount);
        shadowOf(Looper.getMainLooper()).idle();
        // openFlowWindow starts the drawer from the game activity; the recorded intent builds it.
        RSFloatWindowActivity drawer = Robolectric.buildActivity(RSFloatWindowActivity.class,
                shadowOf(env.activity).getNextStartedActivity()).setup().get();

        ListView list = drawer.findViewById(R.id.rs_lv_float_account_manager_content);
        // getView builds each row fresh, so its title can be compared without the list being laid
        // out; the matching row is clicked through the list's item listener, as a tap would be.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (drawer.getString(R.string.rastar_sdk_facebook_name).contentEquals(
                    ((TextView) row.findViewById(R.id.rs_tv_item_float_account_manager_title)).getText())) {
                list.performItemClick(row, i, i);
            }
        }
        logInOnFacebookScreen(drawer, "Leo Park");
        // The success message view exists only once the bind success page is on top.
        SdkTestEnv.waitUntil(() -> drawer.findViewById(R.id.rs_tv_float_bind_success_msg) != null);

        assertEquals(drawer.getString(R.string.rastar_sdk_bind_facebook_success),
                ((TextView) drawer.findViewById(R.id.rs_tv_float_bind_success_msg)).getText().toString());
        // The user singleton records the bind as well as the page showing it.
        assertTrue(RastarSdkUser.getInstance().hadBoundAccount(3));
    }
}
