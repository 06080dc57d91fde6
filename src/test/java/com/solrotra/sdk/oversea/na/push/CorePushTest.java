package com.solrotra.sdk.oversea.na.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, notifications.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Notification posted = notifications.getNotification("", 7);
        assertNotNull(posted);
        assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", posted.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notifications.getNotification("", 8));
        assertEquals(1, notifications.size());
    }
}
