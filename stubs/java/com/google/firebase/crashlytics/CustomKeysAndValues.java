/*
 * Stand-in for Firebase Crashlytics' CustomKeysAndValues: custom keys built with a Builder; as
 * FirebaseCrashlytics keeps none, the values are not held.
 */
package com.google.firebase.crashlytics;

public class CustomKeysAndValues {

    public static class Builder {

        public Builder putString(String key, String value) {
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues();
        }
    }
}
