package com.solrotra.sdk.oversea.na.api;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** Push topics and channel tracking from RastarSDKProxy, reaching the Firebase and AppsFlyer components. */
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
        RastarResult[] results = new RastarResult[2];
        RastarSDKProxy.getInstance().subscribePushTopic("FIREBASE", "news", r -> results[0] = r);
        RastarSDKProxy.getInstance().subscribePushTopic("FIREBASE", "", r -> results[1] = r);
        SdkTestEnv.waitUntil(() -> results[0] != null && results[1] != null);

        assertEquals(200, results[0].code);
        assertEquals("Topic(news) Subscribed", results[0].msg);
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
        RastarSDKProxy.getInstance().roleCreate(role);
        RastarSDKProxy.getInstance().eventTracking("tutorial_done", Collections.<String, Object>singletonMap("step", 3));

        List<FirebaseAnalytics.Event> analytics = FirebaseAnalytics.getInstance(env.activity).getLoggedEvents();
        FirebaseAnalytics.Event created = analytics.get(analytics.size() - 2);
        assertEquals("role_create", created.name);
        assertEquals("r9", created.params.getString("role_id"));
        assertEquals(3L, analytics.get(analytics.size() - 1).params.getLong("step"));
        assertEquals("tutorial_done", analytics.get(analytics.size() - 1).name);

        List<AppsFlyerLib.Event> appsFlyer = AppsFlyerLib.getInstance().getLoggedEvents();
        assertEquals("role_create", appsFlyer.get(appsFlyer.size() - 2).name);
        assertEquals("Maple", appsFlyer.get(appsFlyer.size() - 2).values.get("server_name"));
        assertEquals("tutorial_done", appsFlyer.get(appsFlyer.size() - 1).name);
        assertEquals(3, appsFlyer.get(appsFlyer.size() - 1).values.get("step"));
    }
}
