/*
 * Stateless helpers: format checks for MAC and IMEI strings, and a call that hides the soft
 * keyboard for a view's window.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small checks and view helpers shared by the SDK.
 */
public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * A MAC of six hex pairs that is neither all zeros nor the fixed value Android reports when it
     * hides the real one (02:00:00:00:00:00).
     */
    public static boolean isValidMac(String mac) {
        // Each of the first five pairs may be followed by ":" or "-", so "aa:bb-ccddeeff" also
        // passes.
        if (mac == null || !mac.matches("([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}")) {
            return false;
        }
        // Separators are removed before the value checks, so "00:00:00:00:00:00" is caught as all
        // zeros.
        String digits = mac.replaceAll("[:-]", "");
        return !digits.matches("0+") && !digits.equalsIgnoreCase("020000000000");
    }

    /**
     * 14 to 16 hex digits (IMEI or MEID), not all zeros.
     */
    public static boolean isValidIMEI(String imei) {
        return imei != null && imei.matches("[0-9A-Fa-f]{14,16}") && !imei.matches("0+");
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token comes from the view, so the keyboard is hidden only for the window that
            // view is attached to.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
