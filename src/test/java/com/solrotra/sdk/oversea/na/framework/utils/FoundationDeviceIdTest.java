/*
 * Calls SDKDeviceUtils directly with the application context. External storage is mounted so the
 * values can be written to, and recovered from, a file. Each identifier is read, the
 * "rs_sdk_config" preferences are cleared, and it is read again, so the later read must come from
 * the copy kept outside the preferences. getUniqueID is the exception: it returns a new value on
 * every call.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** SDKDeviceUtils: device id, MAC and IMEI stay the same across calls and come back from the file once the preferences are gone. */
@RunWith(RobolectricTestRunner.class)
public class FoundationDeviceIdTest {

    @Test
    public void deviceIdIsStable() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();

        String id = SDKDeviceUtils.getSDKDeviceId(context);
        // The id is 32 lowercase hex characters, and a second call returns the same string.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, SDKDeviceUtils.getSDKDeviceId(context));

        context.getSharedPreferences("rs_sdk_config", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, SDKDeviceUtils.getSDKDeviceId(context));
    }

    @Test
    public void macAndImeiFromTheSystemAreKeptAndUniqueIdIsRandom() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The MAC comes back with the colons removed, so "a4:5e:60:11:22:33" becomes
        // "a45e60112233".
        shadowOf(wifi.getConnectionInfo()).setMacAddress("a4:5e:60:11:22:33");
        shadowOf(context.getSystemService(TelephonyManager.class)).setImei("356938035643809");

        assertEquals("a45e60112233", SDKDeviceUtils.getMacAddress(context));
        // The IMEI set on the telephony shadow comes back unchanged.
        assertEquals("356938035643809", SDKDeviceUtils.getPhoneIMEI(context, false));

        // the system values change, the stored ones stay, also once the preferences are gone
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
        shadowOf(context.getSystemService(TelephonyManager.class)).setImei("");
        // Clearing the preferences after changing the system values shows that the first values
        // are read back from the file rather than fetched again.
        context.getSharedPreferences("rs_sdk_config", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("a45e60112233", SDKDeviceUtils.getMacAddress(context));
        assertEquals("356938035643809", SDKDeviceUtils.getPhoneIMEI(context, false));

        String unique = SDKDeviceUtils.getUniqueID();
        assertTrue(unique, unique.matches("[0-9a-f]{32}"));
        // Two calls give different ids, each of the same 32-hex form.
        assertNotEquals(unique, SDKDeviceUtils.getUniqueID());
    }
}
