/*
 * Checks three things: local push notifications scheduled through RastarSDKProxy, the binding of
 * RastarSdkPush to its service, and the report of the Firebase token when a role enters the game.
 * Time is moved with the main looper's idleFor, so the delays in seconds given to
 * setNormalClientPushEvent pass without real waiting. ShadowNotificationManager shows what was
 * posted, looked up by an empty tag and the event id.
 */
package com.solrotra.sdk.oversea.na.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CorePushTest {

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
    public void scheduledNotificationIsPostedAndCancelledOneIsNot() {
        RastarSDKProxy proxy = RastarSDKProxy.getInstance();
        proxy.setNormalClientPushEvent(7, "Energy full", "Come back and play", 60, true);
        proxy.setNormalClientPushEvent(8, "Event", "Cancelled soon", 60, true);
        proxy.cancelNormalClientPushEvent(8);

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // At 30 s neither 60 s event is due, so nothing has been posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, notifications.size());

        // 30 + 31 = 61 s passes the 60 s delay. Event 7 is posted, and event 8 was cancelled
        // before it was due, so it never appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Notification posted = notifications.getNotification("", 7);
        assertNotNull(posted);
        assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", posted.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notifications.getNotification("", 8));
        assertEquals(1, notifications.size());

        // set again, an event shows at its new time only
        proxy.setNormalClientPushEvent(7, "Energy full", "Again", 120, true);
        proxy.setNormalClientPushEvent(7, "Energy full", "Later", 300, true);
        // The second set for id 7 replaces the first. At 200 s the 120 s schedule would have
        // fired, yet the text is still the earlier one. At 200 + 101 = 301 s the 300 s schedule
        // has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals("Come back and play", notifications.getNotification("", 7).extras.getString(Notification.EXTRA_TEXT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        assertEquals("Later", notifications.getNotification("", 7).extras.getString(Notification.EXTRA_TEXT));

        // cancelling removes the shown notification
        proxy.cancelNormalClientPushEvent(7);
        assertEquals(0, notifications.size());
    }

    @Test
    public void pushBindsAgainAfterDisposeAndRunsWithoutMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        // The test expects dispose to leave no bound connection and init to bind exactly one
        // again.
        RastarSdkPush.getInstance().dispose();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        RastarSdkPush.getInstance().init(app);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // an app whose manifest has no meta-data
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // With metaData set to null, the service is still created and posts notification 9.
        RSPushService service = Robolectric.buildService(RSPushService.class).create().get();
        service.postNotification(app, "", null, 9, "Title", "Body");
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("", 9));
    }

    @Test
    public void firebaseTokenReportedWhenTheRoleEntersTheGame() throws Exception {
        // Result 9002 carries the token from startup. It is read before login so it can be
        // compared with what gets reported.
        String token = env.findResult(9002).data;
        env.loginAsGuest();
        RoleInfo role = new RoleInfo();
        role.setRoleId("r5");
        role.setServerId("s2");
        RastarSDKProxy.getInstance().roleEnterGame(role);
        // The report is expected once the role enters the game, carrying that role's server id.
        SdkTestEnv.waitUntil(() -> env.requests(ApiUrl.PATH_REPORT_FIREBASE_TOKEN).size() == 1);

        StubServer.Request report = env.requests(ApiUrl.PATH_REPORT_FIREBASE_TOKEN).get(0);
        assertEquals("s2", report.get("server_id"));
        // uinfo is sent encoded, and decodeSpecial turns it back into JSON holding the token and
        // the signed-in user's uid.
        JSONObject uinfo = new JSONObject(SDKUtils.decodeSpecial(report.get("uinfo")));
        assertEquals(token, uinfo.getString("token"));
        assertEquals(RastarSdkUser.getInstance().getAccountInfo().getUserDetail().getUid(), uinfo.getString("uid"));
    }
}
