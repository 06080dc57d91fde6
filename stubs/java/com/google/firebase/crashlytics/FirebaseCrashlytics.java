/*
 * Stand-in for Firebase Crashlytics: keeps the user id that crash reports would carry, in memory;
 * custom keys are accepted and not kept.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized String getUserId() {
        return userId;
    }
}
