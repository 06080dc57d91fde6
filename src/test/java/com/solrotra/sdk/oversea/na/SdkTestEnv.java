/*
 * Builds one SDK environment per test: start runs the StubServer and a plain Robolectric activity,
 * then init drops the SDK singletons, writes the server URL and ids into RSProperties, registers
 * the push service binding and calls RastarSDKProxy.init with a callback that records every
 * result. Tests then drive the SDK and poll with waitUntil, which drains the main looper until a
 * condition holds, and read answers through findResult and requests. The results list is written
 * by the callback and read by the test, so reads of it synchronise on the list. stop must follow
 * every start to shut the server down.
 */
package com.solrotra.sdk.oversea.na;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.push.RSPushService;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper shared by the areas: starts the loopback stand-in (StubServer.startAll), points the
 * SDK settings at it, and inits the SDK through RastarSDKProxy on a Robolectric activity, with the
 * push service bindable as the app binds it. Results of the global callback are kept in order.
 */
public final class SdkTestEnv {

    public static final String APP_ID = "10086";
    public static final String CCH_ID = "301";
    public static final String MD_ID = "1";
    public static final String APP_KEY = "q7Gv4jOw6Ec2Lg1N";

    /** SDK singletons dropped before each start, so each test gets a fresh SDK (all but the data files). */
    private static final String[] SINGLETONS = {
            "com.solrotra.sdk.oversea.na.core.RastarSdkCore",
            "com.solrotra.sdk.oversea.na.core.RSProperties",
            "com.solrotra.sdk.oversea.na.api.RastarSDKProxy",
            "com.solrotra.sdk.oversea.na.track.RastarSdkTrack",
            "com.solrotra.sdk.oversea.na.track.cache.EventCache",
            "com.solrotra.sdk.oversea.na.track.cache.EventCacheV2",
            "com.solrotra.sdk.oversea.na.track.cache.room.EventCacheDatabaseProvider",
            "com.solrotra.sdk.oversea.na.track.sender.EventSender",
            "com.solrotra.sdk.oversea.na.track.sender.EventSenderV2",
            "com.solrotra.sdk.oversea.na.push.RastarSdkPush",
            "com.solrotra.sdk.oversea.na.module.translate.TranslateManager",
            "com.solrotra.sdk.oversea.na.framework.common.LangManager",
            "com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager",
            "com.solrotra.sdk.oversea.na.framework.permission.RSPermissionManager",
            "com.solrotra.sdk.oversea.na.module.online.WSServiceManager",
            "com.solrotra.sdk.oversea.na.bbs.RastarSdkBbs",
            "com.solrotra.sdk.oversea.na.user.RastarSdkUser",
            "com.solrotra.sdk.oversea.na.pay.RastarSdkPay",
            "com.solrotra.sdk.oversea.hk.user.UserManager",
            "com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager",
            "com.solrotra.sdk.oversea.facebook.user.FacebookUserImpl",
            "com.solrotra.sdk.oversea.facebook.share.FacebookShare",
            "com.solrotra.sdk.oversea.ironsource.ad.IronSourceManager",
    };

    public final StubServer server;

    public final Activity activity;

    /** Every result the global callback got, in order. */
    public final List<RastarResult> results = Collections.synchronizedList(new ArrayList<RastarResult>());

    /**
     * Registered as the global callback by init; the synchronized list keeps its adds from racing
     * with findResult.
     */
    private final RastarCallback callback = new RastarCallback() {
        @Override
        public void onResult(RastarResult result) {
            results.add(result);
        }
    };

    private SdkTestEnv(StubServer server, Activity activity) {
        this.server = server;
        this.activity = activity;
    }

    /**
     * Starts the stand-in server and inits the SDK against it; returns once init answered.
     */
    public static SdkTestEnv start() throws Exception {
        // The server is started once per env; restart reuses it, so server-side records survive.
        StubServer server = StubServer.startAll();
        // A plain Activity is enough for the SDK to attach to; setup resumes it before init runs.
        SdkTestEnv env = new SdkTestEnv(server, Robolectric.buildActivity(Activity.class).setup().get());
        env.init();
        return env;
    }

    /**
     * Drops the SDK singletons and inits again on the same server and data files, as an app
     * started anew.
     */
    public void restart() throws Exception {
        // Clearing first keeps the wait in init from seeing the previous init's 1001 or 1002 and
        // returning at once.
        results.clear();
        init();
    }

    private void init() throws Exception {
        // The singletons are dropped first so that configure writes into the new RSProperties
        // instance; settings written before the reset would be lost with the old instance.
        resetSingletons();
        configure(server.baseUrl());
        // The binding is registered before init so that a bind made during init can connect.
        bindPushService();
        RastarSDKProxy.getInstance().init(activity, callback);
        // Returns on either init answer, 1001 or 1002, without checking which one came.
        waitUntil(() -> findResult(1001) != null || findResult(1002) != null);
    }

    /**
     * Points the SDK settings at the stand-in and sets the ids.
     */
    public static void configure(String baseUrl) {
        RSProperties properties = RSProperties.getInstance();
        properties.set("sdk_base_url", baseUrl);
        properties.set("game_base_url", baseUrl);
        properties.set("translate_base_url", baseUrl);
        properties.set("app_id", APP_ID);
        properties.set("cch_id", CCH_ID);
        properties.set("md_id", MD_ID);
        properties.set("app_key", APP_KEY);
    }

    /**
     * Makes bindService(RSPushService) connect to a created service, as on a device.
     */
    public static void bindPushService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and its onBind binder is registered on the shadow application, so
        // bindService for this component connects to that binder.
        RSPushService service = Robolectric.buildService(RSPushService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RSPushService.class),
                service.onBind(new Intent(app, RSPushService.class)));
    }

    /**
     * Runs the main looper (and waits for the stand-in's answers) until the condition holds;
     * fails after 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline uses nanoTime, which changes in the wall clock do not move.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Idles before testing, so tasks posted by server replies run first; a condition that
            // already holds returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting for the SDK");
            }
            try {
                // The 20 ms pause lets server and SDK threads make progress; at most about 500
                // passes fit in the 10 s limit.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing the test.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in a new guest account (without the login screen) and waits until it is signed in. */
    public void loginAsGuest() {
        final List<RastarResult> done = new ArrayList<>();
        // Calls guestRegisterLogin directly with an empty map; done collects only this call's
        // results, apart from the global results list.
        RastarSdkUser.getInstance().guestRegisterLogin(activity, true, new HashMap<String, String>(), false, done::add);
        waitUntil(() -> !done.isEmpty());
        // A result alone does not prove success, so hadLogin is checked and the collected results
        // are shown if it failed.
        if (!RastarSdkUser.getInstance().hadLogin()) {
            throw new AssertionError("guest login failed: " + done);
        }
    }

    /** The last result with this code the global callback got, or null. */
    public RastarResult findResult(int code) {
        // Iterating a synchronized list needs its lock held by hand, or a concurrent add could
        // break the loop.
        synchronized (results) {
            // Scans from the end so the latest result wins; for example, after two logins that
            // both answered 2001, the second is returned.
            for (int i = results.size() - 1; i >= 0; i--) {
                if (results.get(i).code == code) {
                    return results.get(i);
                }
            }
        }
        return null;
    }

    /** Requests the stand-in served on this path, in order. */
    public List<StubServer.Request> requests(String path) {
        List<StubServer.Request> list = new ArrayList<>();
        // Keeps only exact path matches, in the order the server recorded them.
        for (StubServer.Request request : server.requests) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    public void stop() {
        server.stop();
    }

    /**
     * Sets each listed class's own-type static fields to null.
     */
    public static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                resetSingleton(Class.forName(name));
            } catch (ClassNotFoundException e) {
                // A missing class fails the run instead of being skipped, so the list must match
                // the classpath.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Sets the class's own-type static fields (not final) to null, as in a new process.
     */
    public static void resetSingleton(Class<?> type) {
        try {
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only non-final statics typed as the class itself are cleared, which is the field
                // a getInstance keeps its instance in; statics of other types, such as caches, are
                // left alone.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                    field.setAccessible(true);
                    // The receiver is null because the field is static.
                    field.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
