package com.solrotra.sdk.oversea.na.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.framework.activity.FullWebViewActivity;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceCenterTest {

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
    public void serviceCenterOpensWithItsUrl() {
        RastarSDKProxy.getInstance().openServiceCenter(env.activity);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(env.activity).getNextStartedActivityForResult();
        assertEquals(FullWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        String url = started.intent.getStringExtra("url");
        Uri uri = Uri.parse(url);
        assertTrue(url.startsWith(ApiUrl.API_SERVICE_CENTER + "?"));
        assertEquals(SdkTestEnv.APP_ID, uri.getQueryParameter("app_id"));
        assertEquals(SdkTestEnv.CCH_ID, uri.getQueryParameter("cch_id"));

        FullWebViewActivity page = Robolectric.buildActivity(FullWebViewActivity.class, started.intent).setup().get();
        WebView webView = page.findViewById(R.id.rastar_sdk_service_center_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // closing the page hands its result back through the SDK
        page.findViewById(R.id.rastar_sdk_ibtn_service_center_close).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(RastarSDKProxy.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent()));
        assertFalse(RastarSDKProxy.getInstance().onActivityResult(started.requestCode + 100, Activity.RESULT_OK, null));
    }
}
