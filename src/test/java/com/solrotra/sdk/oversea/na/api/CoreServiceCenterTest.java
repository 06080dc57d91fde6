/*
 * Covers the web pages opened from RastarSDKProxy (service centre, gift centre, freeze page) and
 * the start of a QR scan. setUp starts a fresh environment for each test. Pages are launched on
 * the test activity and read back from Robolectric's record of started activities. Each page is
 * then built as a real activity from the recorded intent, to check the URL its WebView loads. The
 * request codes used at launch are fed back to onActivityResult to confirm that the proxy claims
 * only its own codes.
 */
package com.solrotra.sdk.oversea.na.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.delete.DeleteAccountActivity;
import com.solrotra.sdk.oversea.qrcode.RsScanCore;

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
        // Idling the main looper runs any launch posted to the main thread before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(env.activity).getNextStartedActivityForResult();
        assertEquals(FullWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        String url = started.intent.getStringExtra("url");
        Uri uri = Uri.parse(url);
        // The URL is the configured service-centre address followed by a query string that carries
        // the app and channel ids.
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
        // The proxy returns true for the request code it launched with and false for any other,
        // here that code plus 100.
        assertTrue(RastarSDKProxy.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent()));
        assertFalse(RastarSDKProxy.getInstance().onActivityResult(started.requestCode + 100, Activity.RESULT_OK, null));
    }

    @Test
    public void giftCentreAndFreezePageNeedLoginAndScanStarts() {
        RastarSDKProxy proxy = RastarSDKProxy.getInstance();
        proxy.openGiftDisplay(env.activity);
        proxy.openFreezeAccountPage(env.activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a logged-in user, neither page starts anything.
        assertNull(shadowOf(env.activity).getNextStartedActivity());

        env.loginAsGuest();
        // Both page URLs must carry the uid of this guest account.
        String uid = RastarSdkUser.getInstance().getAccountInfo().getUserDetail().getUid();
        proxy.openGiftDisplay(env.activity);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gift = shadowOf(env.activity).getNextStartedActivityForResult();
        assertEquals(FullWebViewActivity.class.getName(), gift.intent.getComponent().getClassName());
        String url = gift.intent.getStringExtra("url");
        // The gift URL must end with the theme parameter, so theme comes last in its query.
        assertTrue(url, url.startsWith(ApiUrl.API_GIFT_CENTER + "?") && url.endsWith("&theme=light"));
        assertEquals(uid, Uri.parse(url).getQueryParameter("uid"));
        assertTrue(proxy.onActivityResult(gift.requestCode, Activity.RESULT_OK, null));

        proxy.openFreezeAccountPage(env.activity);
        // The freeze page is started without a request code, so it is read with
        // getNextStartedActivity; the gift intent was already taken off the queue above.
        Intent freeze = shadowOf(env.activity).getNextStartedActivity();
        DeleteAccountActivity page = Robolectric.buildActivity(DeleteAccountActivity.class, freeze).setup().get();
        String pageUrl = shadowOf((WebView) page.findViewById(R.id.rastar_sdk_delete_account_webview)).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith(ApiUrl.API_DELETE_ACCOUNT + "?"));
        assertEquals(uid, Uri.parse(pageUrl).getQueryParameter("uid"));

        int scans = RsScanCore.getInstance().getScanCount();
        // RsScanCore counts each scan start, and the count is compared with its value just before,
        // so earlier scans do not matter.
        proxy.scanQRCode(env.activity);
        assertEquals(scans + 1, RsScanCore.getInstance().getScanCount());
    }
}
