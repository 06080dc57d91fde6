/*
 * Stand-in for IronSource's IntegrationHelper: checks that the app holds the permissions the ad
 * SDK needs and logs the outcome, as the real helper logs its report.
 */
package com.ironsource.mediationsdk.integration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class IntegrationHelper {

    private static final String[] PERMISSIONS = {
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};

    public static void validateIntegration(Context context) {
        // Only permissions are checked here; the real helper also reports on each network adapter.
        for (String permission : PERMISSIONS) {
            boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            Log.i("IntegrationHelper", permission + (granted ? " - VERIFIED" : " - MISSING"));
        }
    }
}
