package com.dorverio.sdk.wrapper.runtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorverio.sdk.wrapper.runtime.download.DownLoadControl;
import com.dorverio.sdk.wrapper.sdk.SDKProxy;
import com.dorverio.sdk.wrapper.sdk.SkuProxy;
import com.dorverio.sdk.wrapper.utils.SysWebView;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drives the app for the wrapper's tests and the start: launches RuntimeActivity from the
 * manifest's LAUNCHER intent against the loopback stand-ins, signs in as a guest through the login
 * screen and waits for the game page.
 */
public final class AppDriver {

    /** Wrapper singletons dropped before each launch, as in a new process. */
    private static final Class<?>[] SINGLETONS = {SDKProxy.class, SkuProxy.class, ResCacheControl.class,
            WebIntercepter.class, DownLoadControl.class, PreloadResControl.class, BrightnessTimer.class, PushInterface.class};

    public final StubServer server;
    public RuntimeActivity activity;

    public AppDriver() throws Exception {
        server = StubServer.startAll();
    }

    /** Starts the app as the launcher does (fresh singletons, same server and files). */
    public RuntimeActivity launch() throws Exception {
        SdkTestEnv.resetSingletons();
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        SdkTestEnv.configure(server.baseUrl());
        SdkTestEnv.bindPushService();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (RuntimeActivity) Robolectric.buildActivity(type, intent).setup().get();
        return activity;
    }

    /** Waits for the login screen the SDK opens and taps its guest button. */
    public void loginAsGuest() {
        final Intent[] login = {null};
        waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && RSLoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                login[0] = next;
            }
            return login[0] != null;
        });
        RSLoginActivity screen = Robolectric.buildActivity(RSLoginActivity.class, login[0]).setup().get();
        screen.findViewById(R.id.rs_btn_login_guest).performClick();
    }

    /** Launches, signs in as a guest and waits until the game URL is loaded in SysWebView. */
    public SysWebView startGame() throws Exception {
        launch();
        loginAsGuest();
        try {
        waitUntil(() -> webView() != null && activity._gameURL.equals(shadow().getLastLoadedUrl()));
        } catch (AssertionError e) {
            System.out.println("DEBUG login=" + activity.isLogin + " unzip=" + activity.isUnzip + " url=" + activity.isLoadGameUrl + " h5=" + activity.h5LoadUrl + " game=" + activity._gameURL);
            for (StubServer.Request r : server.requests) System.out.println("DEBUG req " + r.path + " " + r.params);
            throw e;
        }
        return webView();
    }

    public SysWebView webView() {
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
        SysWebView webView = webView();
        String url = shadow().getLastLoadedUrl();
        shadow().getWebViewClient().onPageStarted(webView, url, null);
        shadow().getWebChromeClient().onProgressChanged(webView, 100);
        shadow().getWebViewClient().onPageFinished(webView, url);
    }

    public void stop() {
        server.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        SdkTestEnv.waitUntil(condition);
    }
}
