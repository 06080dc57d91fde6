/*
 * Checks the proxy calls a game makes outside login, against a fresh SDK from SdkTestEnv: the exit
 * dialog and userExit, the queue-up config and custom view answers, the float ball under lifecycle
 * and show/hide calls, role level-up timing, online and offline reports, and the Naver Cafe
 * callback codes. Answers come from the env's recorded global results or from lists passed in as
 * callbacks, and server traffic is read through env.requests.
 */
package com.solrotra.sdk.oversea.na.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreGameCallsTest {

    private SdkTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = SdkTestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void exitDialogConfirmAnswers1003() {
        RastarSDKProxy.getInstance().showExitDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Showing the dialog alone must not answer 1003; only the confirm does.
        assertNull(env.findResult(1003));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(env.findResult(1003));

        // userExit answers 1003 without asking
        env.results.clear();
        RastarSDKProxy.getInstance().userExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(env.findResult(1003));
    }

    @Test
    public void queueConfigFollowsTheSettingAndCustomViewHasNoWindow() throws Exception {
        List<RastarResult> got = new ArrayList<>();
        RastarSDKProxy.getInstance().getGameQueueUpConfig(got::add);
        // With queue-up not enabled, the answer 9004 comes back synchronously, so it is read
        // without waiting.
        assertEquals(9004, got.get(0).code);

        RSProperties.getInstance().set("game_queue_up_enabled", "true");
        // Once the property is true, the config comes from the server and arrives later, so it is
        // waited for.
        RastarSDKProxy.getInstance().getGameQueueUpConfig(got::add);
        SdkTestEnv.waitUntil(() -> got.size() == 2);
        assertEquals(200, got.get(1).code);
        assertEquals(1, new JSONObject(got.get(1).data).getInt("queue_up"));

        // openCustomView answers at once with 400 in this setup, so it too is read without
        // waiting.
        RastarSDKProxy.getInstance().openCustomView("account", new Bundle(), got::add);
        assertEquals(400, got.get(2).code);
        assertEquals("No custom window to open in current channel", got.get(2).msg);
    }

    @Test
    public void floatBallFollowsLifecycleAndShowHideCalls() {
        // The ball is awaited after a guest sign-in, since it is not showing right after init.
        env.loginAsGuest();
        SdkTestEnv.waitUntil(() -> FloatManager.getInstance().isFloatBallShowing());
        RastarSDKProxy proxy = RastarSDKProxy.getInstance();

        // onPause and onResume change the ball immediately, while hideFloatBall and showFloatBall
        // below need a looper drain before the check.
        proxy.onPause();
        assertFalse(FloatManager.getInstance().isFloatBallShowing());
        proxy.onResume();
        assertTrue(FloatManager.getInstance().isFloatBallShowing());
        proxy.hideFloatBall();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatManager.getInstance().isFloatBallShowing());
        proxy.showFloatBall();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatManager.getInstance().isFloatBallShowing());

        // The ball image's parent is kept so its visibility can be checked after onDestroy, which
        // leaves it in place but GONE.
        View ball = (View) env.activity.findViewById(com.solrotra.sdk.oversea.hk.R.id.rs_iv_float_ball).getParent();
        proxy.onDestroy();
        // onDestroy also clears the init success flag.
        assertFalse(RastarSdkCore.getInstance().isInitSuccess());
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void levelUpOfAnExistingRoleTakesTheTime() {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r3");
        // An existing create time must survive the upgrade, while the level-up time is set to now
        // in seconds; the 60 s margin allows for slow runs.
        role.setTimeCreate(1700000000L);
        RastarSDKProxy.getInstance().roleUpgrade(role);
        assertEquals(1700000000L, role.getTimeCreate());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - role.getTimeLevelUp()) < 60);
    }

    @Test
    public void gameOnlineAndOfflineReachTheServer() {
        RastarSDKProxy.getInstance().gameOnline();
        SdkTestEnv.waitUntil(() -> env.requests(ApiUrl.PATH_ONLINE).size() == 1);
        RastarSDKProxy.getInstance().gameOffline();
        SdkTestEnv.waitUntil(() -> env.requests(ApiUrl.PATH_ONLINE).size() == 2);

        // Both calls use the same path and are told apart by the action field, in call order.
        assertEquals("online", env.requests(ApiUrl.PATH_ONLINE).get(0).get("action"));
        assertEquals("offline", env.requests(ApiUrl.PATH_ONLINE).get(1).get("action"));
    }

    @Test
    public void naverCafeAnswers6004To6007() {
        RastarSDKProxy proxy = RastarSDKProxy.getInstance();
        // Naver answers go into env.results so that findResult can read them.
        proxy.setNaverCallback(env.results::add);
        // A stop before the run, followed by clearing, leaves only the answers of the calls below.
        proxy.stopNaver(env.activity);
        shadowOf(Looper.getMainLooper()).idle();
        env.results.clear();

        proxy.startNaverHome(env.activity);
        proxy.startNaverImageWrite(env.activity, "file:///shot.png");
        proxy.startNaverVideoWrite(env.activity, "file:///clip.mp4");
        proxy.stopNaver(env.activity);
        shadowOf(Looper.getMainLooper()).idle();

        // Each start and stop call answers with its own code, and the write calls echo their file
        // path in data.
        assertNotNull(env.findResult(6004));
        assertEquals("file:///shot.png", env.findResult(6006).data);
        assertEquals("file:///clip.mp4", env.findResult(6007).data);
        assertNotNull(env.findResult(6005));
    }
}
