/*
 * Test helper that rebuilds the SDK's process-wide state and drives the launcher activity under
 * Robolectric. The StubServer starts once per driver and is reused by every launch, while launch
 * clears singletons, points the SDK at the server and builds the activity afresh, replacing
 * activity, controller and launchIntent. After a launch, loginAsGuest and startGame poll through
 * waitUntil until the expected screen or page appears, and webView, shadow, bridge and pageLoaded
 * reach into the current SysWebView. stop, run by the rule after each test, shuts the server and
 * interrupts watcher threads.
 */
package com.dorverio.sdk.wrapper.runtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dorverio.sdk.wrapper.runtime.download.DownLoadControl;
import com.dorverio.sdk.wrapper.sdk.SDKProxy;
import com.dorverio.sdk.wrapper.sdk.SkuProxy;
import com.dorverio.sdk.wrapper.utils.SysWebView;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.stub.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * Drives the app for the wrapper's tests and the start: launches RuntimeActivity from the
 * manifest's LAUNCHER intent against the loopback stand-ins, signs in as a guest through the login
 * screen and waits for the game page. Held as a test's @Rule, it is stopped after each test.
 */
public final class AppDriver extends ExternalResource {

    /** Wrapper singletons dropped before each launch, as in a new process. */
    private static final Class<?>[] SINGLETONS = {SDKProxy.class, SkuProxy.class, ResCacheControl.class,
            WebIntercepter.class, DownLoadControl.class, PreloadResControl.class, BrightnessTimer.class, PushInterface.class};

    /**
     * Shared by all launches of this driver; its baseUrl is what the SDK is configured with.
     */
    public final StubServer server;
    /**
     * Replaced on every launch; the helpers below read the latest one.
     */
    public RuntimeActivity activity;
    public ActivityController<? extends Activity> controller;
    public Intent launchIntent;

    /** Starts the loopback stand-ins. */
    public AppDriver() {
        try {
            server = StubServer.startAll();
        } catch (IOException e) {
            // Wrapped as unchecked so the driver can be created in a field initializer, as a @Rule
            // is, without a throws clause.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected void after() {
        stop();
    }

    /** Starts the app as the launcher does (fresh singletons, same server and files). */
    public RuntimeActivity launch() throws Exception {
        return launch(null);
    }

    /** The same, opened with this link (or none) in the launch intent. */
    public RuntimeActivity launch(Uri link) throws Exception {
        // Resets the singletons SdkTestEnv knows of, then those in SINGLETONS, so state from an
        // earlier launch in the same JVM does not carry over.
        SdkTestEnv.resetSingletons();
        for (Class<?> type : SINGLETONS) {
            SdkTestEnv.resetSingleton(type);
        }
        // Configured after the reset, so the fresh state points at this driver's server.
        SdkTestEnv.configure(server.baseUrl());
        SdkTestEnv.bindPushService();
        Application app = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launcher entry; the cast below requires it
        // to be a RuntimeActivity.
        launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null link clears the data, so launch() starts without one.
        launchIntent.setData(link);
        Class<? extends Activity> type = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(type, launchIntent).setup();
        activity = (RuntimeActivity) controller.get();
        // lets the resume's delayed page call (100 ms) pass, so the last URL the WebView gets is the game's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /** Waits until the game's activity starts an activity of this class (or intent action); returns its intent. */
    public Intent nextStarted(String classOrAction) {
        // A one-element array lets the lambda hand the match back.
        final Intent[] found = {null};
        waitUntil(() -> {
            // Each poll takes the next started intent off Robolectric's queue, so intents that
            // don't match are passed over and not returned later.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Matches either the intent action or the component class name; an implicit intent
            // with another action is skipped.
            if (next != null && (classOrAction.equals(next.getAction())
                    || next.getComponent() != null && classOrAction.equals(next.getComponent().getClassName()))) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the login screen the SDK opens and taps its guest button; returns the screen. */
    public RSLoginActivity loginAsGuest() {
        Intent login = nextStarted(RSLoginActivity.class.getName());
        // The SDK only asks for the screen; the test builds it from the captured intent, since
        // Robolectric does not start activities on its own.
        RSLoginActivity screen = Robolectric.buildActivity(RSLoginActivity.class, login).setup().get();
        screen.findViewById(R.id.rs_btn_login_guest).performClick();
        return screen;
    }

    /** Launches, signs in as a guest and waits until the game URL is loaded in SysWebView. */
    public SysWebView startGame() throws Exception {
        launch();
        loginAsGuest();
        // Waits for both a child view and a last loaded URL equal to the game URL, not just any
        // page.
        waitUntil(() -> webView() != null && activity._gameURL.equals(shadow().getLastLoadedUrl()));
        return webView();
    }

    public SysWebView webView() {
        // The game view is taken as contentLayout's first child; null while the layout is empty,
        // so callers can poll on it.
        return activity.contentLayout.getChildCount() == 0 ? null : (SysWebView) activity.contentLayout.getChildAt(0);
    }

    public ShadowWebView shadow() {
        return shadowOf((WebView) webView());
    }

    /** The bridge object SysWebView gave the page. */
    public SDKInterface bridge() {
        return (SDKInterface) shadow().getJavascriptInterface(SysWebView.JS_INTERFACE_NAME);
    }

    /** Tells the page's clients what the WebView tells them when the page has loaded. */
    public void pageLoaded() {
        // Calls run in the order a real load reports them, started, progress 100, then finished,
        // so clients that act on finish have seen the earlier steps.
        SysWebView webView = webView();
        String url = shadow().getLastLoadedUrl();
        shadow().getWebViewClient().onPageStarted(webView, url, null);
        shadow().getWebChromeClient().onProgressChanged(webView, 100);
        shadow().getWebViewClient().onPageFinished(webView, url);
    }

    /** A GET of url as the WebView asks its client. */
    public static WebResourceRequest request(final String url, final boolean mainFrame) {
        // A fixed GET, for the main frame or not, with no headers, no redirect and no gesture, to
        // feed intercept code a plain request.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Stops the server and the device watchers the launches started. */
    public void stop() {
        // Server first, then watchers; both run even when no launch happened.
        server.stop();
        stopWatchers();
    }

    /** Interrupts the GameDeviceWatcher threads (they run until interrupted). */
    public static void stopWatchers() {
        // Scans every live thread by name, so watchers from all launches in this JVM are
        // interrupted, not only this driver's.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("GameDeviceWatcher".equals(thread.getName())) {
                thread.interrupt();
            }
        }
    }

    public static void idle() {
        // Runs what is already queued on the main looper without moving the clock, unlike the 200
        // ms idleFor in launch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        SdkTestEnv.waitUntil(condition);
    }
}
