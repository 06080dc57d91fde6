/*
 * Each test starts SdkTestEnv, whose init has already loaded the integration components. It then
 * calls the proxy or a loaded component and reads what the fake Firebase, AppsFlyer and ad
 * libraries recorded. Callbacks may arrive later, so results are kept in small arrays or lists
 * captured by the lambdas and polled with SdkTestEnv.waitUntil. Event checks count from the end of
 * the recorded lists, so events logged earlier do not shift the indexes.
 */
package com.solrotra.sdk.oversea.na.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.ad.RSBannerAdListener;
import com.solrotra.sdk.oversea.na.ad.RSInterstitialAdListener;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RSAbsCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Push topics, tracking, the Google core and ads, from RastarSDKProxy to the integration components. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationSdkCallsTest {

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
    public void topicSubscribedAndEmptyTopicRefused() {
        // One slot per call lets both subscriptions run at once and be awaited together.
        RastarResult[] results = new RastarResult[2];
        RastarSDKProxy.getInstance().subscribePushTopic("FIREBASE", "news", r -> results[0] = r);
        RastarSDKProxy.getInstance().subscribePushTopic("FIREBASE", "", r -> results[1] = r);
        SdkTestEnv.waitUntil(() -> results[0] != null && results[1] != null);

        assertEquals(200, results[0].code);
        assertEquals("Topic(news) Subscribed", results[0].msg);
        // An empty topic is refused with 400 instead of being subscribed.
        assertEquals(400, results[1].code);
    }

    @Test
    public void roleAndCustomEventsReachFirebaseAndAppsFlyer() {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r9");
        role.setRoleName("Kai");
        role.setRoleLevel("4");
        role.setServerId("s1");
        role.setServerName("Maple");
        // roleCreate is called before eventTracking, so the role event is second to last in each
        // recorded list and the custom event is last.
        RastarSDKProxy.getInstance().roleCreate(role);
        RastarSDKProxy.getInstance().eventTracking("tutorial_done", Collections.<String, Object>singletonMap("step", 3));

        List<FirebaseAnalytics.Event> analytics = FirebaseAnalytics.getInstance(env.activity).getLoggedEvents();
        FirebaseAnalytics.Event created = analytics.get(analytics.size() - 2);
        assertEquals("role_create", created.name);
        assertEquals("r9", created.params.getString("role_id"));
        // Firebase stores the int step 3 as a long, read back as 3L, while AppsFlyer keeps it as
        // the Integer 3.
        assertEquals(3L, analytics.get(analytics.size() - 1).params.getLong("step"));
        assertEquals("tutorial_done", analytics.get(analytics.size() - 1).name);

        List<AppsFlyerLib.Event> appsFlyer = AppsFlyerLib.getInstance().getLoggedEvents();
        assertEquals("role_create", appsFlyer.get(appsFlyer.size() - 2).name);
        assertEquals("Maple", appsFlyer.get(appsFlyer.size() - 2).values.get("server_name"));
        assertEquals("tutorial_done", appsFlyer.get(appsFlyer.size() - 1).name);
        assertEquals(3, appsFlyer.get(appsFlyer.size() - 1).values.get("step"));
    }

    @Test
    public void firebaseTokenGivenAt9002() {
        // The token fetched during init is reported as result 9002, with the token as its data.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), env.findResult(9002).data);
    }

    @Test
    public void playServicesCheckAndAdvertisingIdFollowTheDevice() {
        // The Google core is loaded by name and type and called directly rather than through the
        // proxy.
        RSAbsCore google = (RSAbsCore) ComponentLoader.loadComponent("GOOGLE", "CORE");
        RastarResult[] results = new RastarResult[2];
        // With no Google Play services package installed, the check fails and the advertising-id
        // request answers 400.
        assertFalse(google.isGooglePlayServiceAvailable(env.activity));
        google.getGoogleAdvertisingID(env.activity, r -> results[0] = r);
        SdkTestEnv.waitUntil(() -> results[0] != null);
        assertEquals(400, results[0].code);

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package named com.google.android.gms is enough for the check to pass and
        // for the id request to answer 200.
        shadowOf(env.activity.getPackageManager()).installPackage(gms);
        assertTrue(google.isGooglePlayServiceAvailable(env.activity));
        google.getGoogleAdvertisingID(env.activity, r -> results[1] = r);
        SdkTestEnv.waitUntil(() -> results[1] != null);
        assertEquals(200, results[1].code);
        // The advertising id handed back is also stored under "ad_id" in the "rs_sdk_config"
        // preferences.
        assertEquals(results[1].data, new SPHelper(env.activity, "rs_sdk_config").getString("ad_id", ""));
    }

    @Test
    public void interstitialShownOnceAndBannerFilled() {
        RastarSDKProxy proxy = RastarSDKProxy.getInstance();
        List<String> events = new ArrayList<>();
        proxy.loadInterstitialAd("inter_unit", new RSInterstitialAdListener() {
            @Override
            public void onAdLoaded(String unitId, String pt) {
                events.add("loaded " + unitId);
            }

            @Override
            public void onAdLoadFailed(String unitId, int errorCode, String error) {
                events.add("load failed " + errorCode);
            }

            @Override
            public void onAdDisplayed(String unitId, String pt) {
                events.add("displayed " + pt);
            }

            @Override
            public void onAdDisplayFailed(String unitId, int errorCode, String error) {
                events.add("display failed " + errorCode);
            }
        });
        // Showing is attempted only once the load has made the unit ready and the placement is
        // confirmed as not capped.
        SdkTestEnv.waitUntil(() -> proxy.isInterstitialAdReady("inter_unit"));
        assertFalse(proxy.isInterstitialPlacementCapped("level_end"));
        proxy.showInterstitialAd(env.activity, "inter_unit", "level_end");
        // Two events are awaited here, loaded and displayed.
        SdkTestEnv.waitUntil(() -> events.size() == 2);
        // used up: a second show fails until the next load
        proxy.showInterstitialAd(env.activity, "inter_unit", "level_end");
        // The second show's failure, code 1069, is already in the list without any wait, so it is
        // reported synchronously.
        assertEquals(Arrays.asList("loaded inter_unit", "displayed level_end", "display failed 1069"), events);

        // The banner view is created with its unit and placement, and loading it reports both back
        // to onAdLoaded.
        View banner = proxy.createBannerView(env.activity, "banner_unit", "home");
        proxy.loadBannerAd(banner, new RSBannerAdListener() {
            @Override
            public void onAdLoaded(String unitId, String pt) {
                events.add("banner " + unitId + " " + pt);
            }

            @Override
            public void onAdLoadFailed(String unitId, int errorCode, String error) {
                events.add("banner failed " + errorCode);
            }
        });
        // Four events means the three interstitial events plus the banner load, so the banner's
        // event sits at index 3.
        SdkTestEnv.waitUntil(() -> events.size() == 4);
        assertEquals("banner banner_unit home", events.get(3));
        // A filled banner holds exactly one child view, and destroyBannerView removes it, leaving
        // zero.
        assertEquals(1, ((ViewGroup) banner).getChildCount());
        proxy.destroyBannerView(banner);
        assertEquals(0, ((ViewGroup) banner).getChildCount());
    }

    @Test
    public void integrationReportAndDisabledTestSuite() {
        RastarSDKProxy.getInstance().validateIntegration(env.activity);
        // the ad SDK's integration report
        assertFalse(ShadowLog.getLogsForTag("IntegrationHelper").isEmpty());
        // the test suite opens only where the game enables it
        RastarSDKProxy.getInstance().launchTestSuite(env.activity);
        assertEquals("IronSource test suite not enable!", ShadowToast.getTextOfLatestToast());
    }
}
