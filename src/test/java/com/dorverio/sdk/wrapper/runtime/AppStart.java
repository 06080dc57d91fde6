/*
 * Manual run that drives AppDriver step by step and collects a text report of each screen. Output
 * goes into a buffer and is printed once in finally, so a failure midway still shows the screens
 * reached so far. list walks the view tree depth-first, printing only visible views that carry an
 * app id, some text or the game view.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorverio.sdk.wrapper.utils.SysWebView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README, "## Start"): launches the app from the manifest's LAUNCHER intent with the
 * loopback stand-ins running, signs in as a guest through the login screen, runs until the game page
 * is loaded, and prints what the screens show, the page URL and the bridge object's name.
 * Run it with: mvn -B test -Dtest=AppStart -Dstart=true (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final StringBuilder out = new StringBuilder();

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the start system property, so without -Dstart=true the test is
        // reported as skipped, not failed.
        Assume.assumeTrue(Boolean.getBoolean("start"));
        // Built by hand, not as a @Rule, so stop is run in the finally below.
        AppDriver app = new AppDriver();
        try {
            app.launch();
            print("Stand-ins at " + app.server.baseUrl());
            print("Launched " + app.launchIntent.getComponent().getClassName() + " (" + app.launchIntent.getAction()
                    + ", " + app.launchIntent.getCategories() + ")");
            screen("Loading screen", app.activity);
            Activity login = app.loginAsGuest();
            screen("Login screen (guest button tapped)", login);
            // Same wait as startGame, done here so the login screen can be printed in between.
            AppDriver.waitUntil(() -> app.webView() != null && app.activity._gameURL.equals(app.shadow().getLastLoadedUrl()));
            app.pageLoaded();
            screen("Game screen", app.activity);
            print("Page URL: " + app.shadow().getLastLoadedUrl());
            print("Bridge object: window." + SysWebView.JS_INTERFACE_NAME + " -> "
                    + app.shadow().getJavascriptInterface(SysWebView.JS_INTERFACE_NAME).getClass().getName());
        } finally {
            app.stop();
            System.out.println("==== App start ====\n" + out + "===================");
        }
    }

    private void print(String line) {
        out.append(line).append('\n');
    }

    private void screen(String title, Activity activity) {
        print(title + ":");
        list(activity.getWindow().getDecorView(), activity, "  ");
    }

    /** The visible views that have an id or text, indented by depth. */
    private void list(View view, Activity activity, String indent) {
        // An invisible view hides its whole subtree, visible children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView's text is quoted after a leading space, so empty text gives a three-character
        // string; length over 3 therefore means some text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only set ids above 0x7f000000 are looked up by name below.
        boolean named = view.getId() != View.NO_ID && view.getId() > 0x7f000000;
        if (named || text.length() > 3 || view instanceof SysWebView) {
            String id = named ? " #" + activity.getResources().getResourceEntryName(view.getId()) : "";
            print(indent + view.getClass().getSimpleName() + id + text);
            // Depth grows only for printed views, so unnamed containers add no indent.
            indent += "  ";
        }
        // SysWebView is printed but its children are not walked.
        if (view instanceof ViewGroup && !(view instanceof SysWebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list(((ViewGroup) view).getChildAt(i), activity, indent);
            }
        }
    }
}
