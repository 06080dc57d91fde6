/*
 * Reads the IMEI through TelephonyManager, mapping a missing service, a null value or a refused
 * permission to an empty string.
 */
package com.solrotra.sdk.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Telephony facts.
 */
public class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * The device IMEI, or "" when the system refuses it (no permission, no phone).
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // Without the phone-state permission getImei throws SecurityException; it is logged as
            // a warning rather than passed up.
            LogUtils.w("getIMEI: " + e.getMessage());
            return "";
        }
    }
}
