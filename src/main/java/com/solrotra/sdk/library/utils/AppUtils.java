/*
 * Static helpers that read the package name and ask ActivityManager whether a running process of
 * this package has foreground importance.
 */
package com.solrotra.sdk.library.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * App facts.
 */
public class AppUtils {

    private AppUtils() {
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * True when a process of this app is in the foreground.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matches a process name equal to the package name, so a process named with a suffix
            // such as pkg:remote is not counted.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
