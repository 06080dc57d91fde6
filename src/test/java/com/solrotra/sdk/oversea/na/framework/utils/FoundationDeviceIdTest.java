package com.solrotra.sdk.oversea.na.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The SDK device id stays the same across calls, and comes back from the file once the preferences are gone. */
@RunWith(RobolectricTestRunner.class)
public class FoundationDeviceIdTest {

    @Test
    public void deviceIdIsStable() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();

        String id = SDKDeviceUtils.getSDKDeviceId(context);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, SDKDeviceUtils.getSDKDeviceId(context));

        context.getSharedPreferences("rs_sdk_config", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, SDKDeviceUtils.getSDKDeviceId(context));
    }
}
