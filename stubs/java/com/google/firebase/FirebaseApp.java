/*
 * Stand-in for Firebase's FirebaseApp: the default app, created from the "google_app_id" string
 * resource of the app's package. initializeApp answers null when that resource is missing or
 * empty; getInstance throws until the default app exists, as the real one does.
 */
package com.google.firebase;

import android.content.Context;
import android.text.TextUtils;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp != null) {
            return defaultApp;
        }
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        String appId = id == 0 ? null : context.getString(id);
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        defaultApp = new FirebaseApp();
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }
}
