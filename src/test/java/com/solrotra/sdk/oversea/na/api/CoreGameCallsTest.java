package com.solrotra.sdk.oversea.na.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
        assertNull(env.findResult(1003));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(env.findResult(1003));
    }

    @Test
    public void gameOnlineAndOfflineReachTheServer() {
        RastarSDKProxy.getInstance().gameOnline();
        SdkTestEnv.waitUntil(() -> env.requests(ApiUrl.PATH_ONLINE).size() == 1);
        RastarSDKProxy.getInstance().gameOffline();
        SdkTestEnv.waitUntil(() -> env.requests(ApiUrl.PATH_ONLINE).size() == 2);

        assertEquals("online", env.requests(ApiUrl.PATH_ONLINE).get(0).get("action"));
        assertEquals("offline", env.requests(ApiUrl.PATH_ONLINE).get(1).get("action"));
    }

    @Test
    public void naverImageAndVideoWritesAnswer6006And6007() {
        RastarSDKProxy proxy = RastarSDKProxy.getInstance();
        proxy.setNaverCallback(env.results::add);
        proxy.startNaverImageWrite(env.activity, "file:///shot.png");
        proxy.startNaverVideoWrite(env.activity, "file:///clip.mp4");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("file:///shot.png", env.findResult(6006).data);
        assertEquals("file:///clip.mp4", env.findResult(6007).data);
    }
}
