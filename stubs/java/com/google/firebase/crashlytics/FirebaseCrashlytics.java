/*
 * Stand-in for Firebase Crashlytics: keeps the custom keys and the user id that crash reports
 * would carry, in memory.
 */
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new HashMap<>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void setCustomKeys(CustomKeysAndValues keysAndValues) {
        customKeys.putAll(keysAndValues.keysAndValues);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized String getUserId() {
        return userId;
    }
}
