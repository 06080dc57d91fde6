/*
 * Checks how the game's activity passes on device events. The back key becomes a page callback
 * instead of closing the activity, and pause and resume hide and show the SDK's float ball.
 * Permission results reach the SDK's callback, and idling dims the screen until a touch. While the
 * keyboard is up, the game view shrinks to the visible height, and the web view's file chooser
 * returns the picked file or null. Each test starts the activity through the AppDriver rule and
 * drives it through Robolectric shadows and the main looper.
 */
package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the game's activity hands on: keys, lifecycle, permission answers, touches, the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeDeviceTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void backKeyLifecycleAndPermissionsReachThePageAndTheSdk() throws Exception {
        app.startGame();
        // Back is sent as a down event followed by an up event.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        assertEquals("javascript:mx.BackManager.getInstance().onBackPressed()", app.shadow().getLastLoadedUrl());
        // Back goes to the page and does not finish the activity.
        assertFalse(app.activity.isFinishing());

        // the float ball the login showed goes with the game's pause and comes back with its resume
        AppDriver.waitUntil(() -> FloatManager.getInstance().isFloatBallShowing());
        app.controller.pause();
        assertFalse(FloatManager.getInstance().isFloatBallShowing());
        app.controller.resume();
        assertTrue(FloatManager.getInstance().isFloatBallShowing());

        List<RastarResult> answers = new ArrayList<>();
        // Asks for the camera through the SDK. The shadow records the request so the test can
        // answer it as denied.
        RastarSDKProxy.getInstance().checkSelfPermissions(app.activity, answers::add, new RSPermissionWrapper(Manifest.permission.CAMERA));
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial answers with code 400 and lists the denied permissions as a JSON array.
        assertEquals(400, answers.get(0).code);
        assertEquals("[\"" + Manifest.permission.CAMERA + "\"]", answers.get(0).data);
    }

    @Test
    public void idleDimsTheScreenUntilATouch() throws Exception {
        app.launch();
        // Moving the main looper on by the dim delay, with no input, lets the dim fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BrightnessTimer.DIM_DELAY_MS));
        assertEquals(BrightnessTimer.DIM_BRIGHTNESS, app.activity.getWindow().getAttributes().screenBrightness, 0f);

        long now = SystemClock.uptimeMillis();
        app.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A touch restores system brightness straight away.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, app.activity.getWindow().getAttributes().screenBrightness, 0f);

        app.controller.pause();
        // While paused, the screen must stay undimmed even after twice the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * BrightnessTimer.DIM_DELAY_MS));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, app.activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void gameFitsAboveTheKeyboard() throws Exception {
        app.launch();
        View game = ((ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int full = game.getRootView().getHeight();
        display.setHeight(full / 2); // the keyboard takes the lower half of the window
        // The layout listener is fired by hand so the activity sees the new visible height.
        game.getViewTreeObserver().dispatchOnGlobalLayout();
        AppDriver.idle();
        assertEquals(full / 2, game.getHeight());

        display.setHeight(full);
        game.getViewTreeObserver().dispatchOnGlobalLayout();
        AppDriver.idle();
        // Once the keyboard is gone, the view returns to MATCH_PARENT instead of a fixed height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, game.getLayoutParams().height);
        assertEquals(full, game.getHeight());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        app.startGame();
        Uri[][] picked = {null};
        // Calls the chrome client as the web view would, with a callback that stores what the page
        // receives.
        app.shadow().getWebChromeClient().onShowFileChooser(app.webView(), files -> picked[0] = files, null);
        Intent chooser = app.nextStarted(Intent.ACTION_CHOOSER);
        // The chooser wraps a GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);

        // Starts from a non-null empty array, so a null afterwards proves the cancel reached the
        // callback with null.
        picked[0] = new Uri[0];
        app.shadow().getWebChromeClient().onShowFileChooser(app.webView(), files -> picked[0] = files, null);
        shadowOf(app.activity).receiveResult(app.nextStarted(Intent.ACTION_CHOOSER), Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }
}
