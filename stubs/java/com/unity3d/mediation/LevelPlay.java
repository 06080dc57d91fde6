/*
 * Stand-in for Unity LevelPlay's entry point: init answers on the main thread; it fails for a
 * request without an app key or while the device has no network connection (the real init must
 * reach its server), and succeeds otherwise. Ad objects load only after a successful init.
 */
package com.unity3d.mediation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class LevelPlay {

    public enum AdFormat { REWARDED }

    private static volatile boolean initialized;

    public static void init(Context context, final LevelPlayInitRequest request, final LevelPlayInitListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(request.appKey)) {
                initialized = false;
                listener.onInitFailed(new LevelPlayInitError(501, "Missing app key"));
            } else if (!online) {
                initialized = false;
                listener.onInitFailed(new LevelPlayInitError(502, "No internet connection"));
            } else {
                initialized = true;
                listener.onInitSuccess(new LevelPlayConfiguration());
            }
        });
    }

    /** Whether the last init succeeded; the ad objects check it before loading. */
    public static boolean isInitialized() {
        return initialized;
    }
}
