/*
 * Drives the bridge calls that hand work to outside SDKs and checks that each one ends in the
 * right JavaScript callback on the page. Each test starts the game through the AppDriver rule and
 * makes one bridge call. It then polls until the web view's last loaded URL is the expected
 * javascript: call. The share test also has to answer each Facebook screen the share opens, one at
 * a time and in the order they appear.
 */
package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

/** The page's share, review and rewarded-video calls through the bridge, against the integration stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IntegrationBridgeTest {

    /**
     * A new driver is created for each test. The tests reach the activity, the web view shadow and
     * the started game through it.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Polls until this exact call is the latest load. Page callbacks arrive as loaded javascript:
     * URLs, and only the last one is kept, so a later load would hide this one.
     */
    private void waitForJs(String call) {
        AppDriver.waitUntil(() -> ("javascript:" + call).equals(app.shadow().getLastLoadedUrl()));
    }

    /** Answers the Facebook screen the game opened, typing a name when one is given. */
    private void answerFacebook(String name) {
        // A one-slot array lets the lambda keep the matching request. Requests for other
        // activities are taken off the queue and ignored.
        ShadowActivity.IntentForResult[] started = {null};
        AppDriver.waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(app.activity).getNextStartedActivityForResult();
            if (next != null && FacebookActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Builds the real screen from the captured intent and clicks its positive button. It then
        // hands the screen's result code and data back to the game, as the system does when a
        // started screen finishes.
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, started[0].intent).setup().get();
        if (name != null) {
            ((EditText) screen.findViewById(android.R.id.edit)).setText(name);
        }
        screen.findViewById(android.R.id.button1).performClick();
        shadowOf(app.activity).receiveResult(started[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void shareImageLogsInToFacebookThenPosts() throws Exception {
        app.startGame();
        LoginManager.getInstance().logOut(); // no Facebook session on this device yet
        // A 4x4 PNG is enough to make a valid image data URL for the share.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        app.bridge().shareImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "my castle");
        // The first screen is the login and gets a typed name. The second is the post itself and
        // is confirmed without typing.
        answerFacebook("Mia Chen");
        answerFacebook(null);
        waitForJs("mx.SDKMgr.getInstance().reqShareSuccess()");
    }

    @Test
    public void openGradeViewEndsInShowScoreResult() throws Exception {
        app.startGame();
        app.bridge().openGradeView();
        waitForJs("mx.SDKMgr.getInstance().showScoreResult('google')");
    }

    @Test
    public void showRewardedVideoRewardsWithThePageData() throws Exception {
        app.startGame();
        // The same unit and page data are used for the availability check and the show call.
        assertTrue(app.bridge().isRewardedVideoAvailable("video_unit", "{n:7}"));
        app.bridge().showRewardedVideo("video_unit", "{n:7}");
        // The page data goes back unquoted, so {n:7} appears word for word as the callback's
        // argument.
        waitForJs("mx.SDKMgr.getInstance().onAdRewarded({n:7})");
    }

    @Test
    public void showRewardedVideoFailsWhenTheAdSdkIsNotReady() throws Exception {
        // Offline the ad SDK's init fails, so no video can load.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.startGame();
        app.bridge().showRewardedVideo("video_unit", "{n:8}");
        waitForJs("mx.SDKMgr.getInstance().onAdShowFailed({n:8})");
    }
}
