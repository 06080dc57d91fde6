/*
 * Name lookups through Resources.getIdentifier in the app's own package; getString builds on
 * getStringID.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package: 0 or "" when the name is absent.
 */
public class ResourcesUtils {

    private ResourcesUtils() {
    }

    public static int getID(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getStringID(String name, Context context) {
        return getIdentifier(name, "string", context);
    }

    public static String getString(String name, Context context) {
        int id = getStringID(name, context);
        // An unknown name gives id 0, and Resources.getString throws for 0, so "" comes back
        // instead.
        return id == 0 ? "" : context.getResources().getString(id);
    }

    private static int getIdentifier(String name, String type, Context context) {
        // Null or empty names and a null context answer 0 without touching Resources.
        if (name == null || name.isEmpty() || context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
