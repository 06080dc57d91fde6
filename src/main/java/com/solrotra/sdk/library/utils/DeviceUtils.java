/*
 * Static readers for the build model and manufacturer, the secure Android ID and the Wi-Fi MAC
 * address; each asks the system on every call, with no caching.
 */
package com.solrotra.sdk.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts read from the system.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        // Can return null when the setting is absent; unlike getMacAddress, this does not map null
        // to "".
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Wi-Fi MAC address, or "" when the system gives none.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        // Uses the application context, since a WifiManager obtained from an activity context can
        // hold on to that activity.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }
}
