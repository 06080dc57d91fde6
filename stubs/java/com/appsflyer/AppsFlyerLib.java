/*
 * Stand-in for AppsFlyer's AppsFlyerLib: keeps in memory the customer user id and the in-app
 * events the real SDK would send. start() needs init() with a dev key first; it then reports the
 * install as organic to the conversion listener (there is no campaign here) and tells the
 * deep-link listener subscribed by then whether the first activity resumed after it was opened
 * with a link.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private boolean started;
    private String customerUserId;
    private String appsFlyerUid;
    private final List<Event> events = new ArrayList<>();

    /** One in-app event: its name and values. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /**
     * Ignored here, while AppsFlyer turns on its debug logging with this.
     */
    public void setDebugLog(boolean enabled) {
    }

    /**
     * The id is dropped here, while AppsFlyer sends it with its data.
     */
    public void setAndroidIdData(String id) {
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            return;
        }
        // True for the first start() in each process, as nothing is stored, while AppsFlyer
        // reports is_first_launch as true only once per install.
        final boolean firstLaunch = !started;
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (conversionListener != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("af_status", "Organic");
                    data.put("is_first_launch", firstLaunch);
                    conversionListener.onConversionDataSuccess(data);
                }
            }
        });
        final Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                application.unregisterActivityLifecycleCallbacks(this);
                postDeepLink(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void postDeepLink(Activity activity) {
        final Uri link = activity.getIntent() != null ? activity.getIntent().getData() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (deepLinkListener != null) {
                    deepLinkListener.onDeepLinking(link == null
                            ? new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null)
                            : new DeepLinkResult(DeepLinkResult.Status.FOUND, link.toString()));
                }
            }
        });
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /**
     * The map is dropped here, while AppsFlyer adds these values to the data it sends.
     */
    public void setAdditionalData(Map<String, Object> data) {
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues == null
                ? new HashMap<String, Object>() : new HashMap<>(eventValues)));
    }

    /**
     * The install's AppsFlyer id, made on first request from the time and a random number.
     */
    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUid == null) {
            // Kept only in memory, so each process start makes a new id, while AppsFlyer keeps one
            // id for the life of the install.
            appsFlyerUid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        }
        return appsFlyerUid;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public synchronized List<Event> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
