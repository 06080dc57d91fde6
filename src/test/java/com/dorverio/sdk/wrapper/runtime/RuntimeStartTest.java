/*
 * Checks how the game starts. This covers the game URL with its channel, app and access-token
 * parameters, and the bridge. It also covers the loading progress and background, deep links at
 * launch, unpacking the bundled zip into the cache only on first launch, forced and optional
 * update dialogs, refresh after a failed load, and the error toast for an unknown version.
 * Releases and game pages are set on GameEndpoints before launch. The server's recorded requests
 * show how many times the game URL was fetched.
 */
package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrezo.maplestory.R;
import com.dorverio.sdk.wrapper.utils.NetUtils;
import com.dorverio.sdk.wrapper.utils.SysWebView;
import com.solrotra.stub.GameEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RuntimeStartTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void launchLoadsTheGameWithTokenAndBridge() throws Exception {
        SysWebView webView = app.startGame();

        String url = app.shadow().getLastLoadedUrl();
        assertTrue(url, url.startsWith(app.server.baseUrl() + "/h5/1/index.html?cch_id=301&app_id=10086&"));
        // The access token must be non-empty and followed by another parameter, so it is never the
        // last one.
        assertTrue(url, url.matches(".*&access_token=at[^&]+&.*"));
        assertNotNull(app.bridge());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Progress is pushed by hand through the chrome client. Below completion, the bar is shown
        // with that value.
        app.shadow().getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, app.activity.mPageLoadingProgressBar.getVisibility());
        assertEquals(40, app.activity.mPageLoadingProgressBar.getProgress());
        // After the page loads, the background and the bar are hidden and TimerHandler is cleared.
        app.pageLoaded();
        assertEquals(View.GONE, app.activity.findViewById(R.id.loadingBackground).getVisibility());
        assertEquals(View.GONE, app.activity.mPageLoadingProgressBar.getVisibility());
        assertEquals(null, app.activity.TimerHandler);
        // Even with no launch link, the deep-link listener still reports, with status NOT_FOUND.
        assertTrue(deepLinks(), deepLinks().contains("DeepLinkResult{status=NOT_FOUND, deepLink=null}"));
    }

    /** What the SDK's AppsFlyer deep-link listener logged. */
    private static String deepLinks() {
        // Keeps only the deep-link lines of this tag, each followed by a newline. The launch-link
        // test can then compare the whole text exactly, so a second report would fail it.
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("rs_sdk_na")) {
            logged.append(item.msg.startsWith("AppsFlyer onDeepLinking: ") ? item.msg + "\n" : "");
        }
        return logged.toString();
    }

    @Test
    public void launchLinkReachesTheDeepLinkListener() throws Exception {
        app.launch(Uri.parse("https://play.example.net/invite?code=KX42"));
        AppDriver.waitUntil(() -> deepLinks().equals("AppsFlyer onDeepLinking: DeepLinkResult{status=FOUND, deepLink=https://play.example.net/invite?code=KX42}\n"));
    }

    @Test
    public void bundledZipUnpackedOnceWithProgress() throws Exception {
        RuntimeActivity first = app.launch();
        // isUnzip turns true once unpacking is done.
        AppDriver.waitUntil(() -> first.isUnzip);
        File cache = new File(first.getFilesDir(), "resCahce");
        assertTrue(new File(cache, "src/main.js").isFile());
        // After unpacking, the zip in the cache is left with length 0.
        assertEquals(0, new File(cache, "localRes_1.zip").length());
        ProgressBar bar = first.findViewById(R.id.loadingProgressBar);
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());

        // Changing index.html shows whether a second launch unpacks again. The launch must keep
        // the changed text and leave the bar at 0.
        try (FileWriter w = new FileWriter(new File(cache, "index.html"))) {
            w.write("changed");
        }
        RuntimeActivity second = app.launch();
        AppDriver.waitUntil(() -> second.isUnzip);
        assertEquals("changed", new String(Files.readAllBytes(new File(cache, "index.html").toPath())));
        assertEquals(0, ((ProgressBar) second.findViewById(R.id.loadingProgressBar)).getProgress());
    }

    @Test
    public void forcedUpdateBlocksWithItsDialog() throws Exception {
        String apk = app.server.baseUrl() + "/download/game.apk";
        // The third argument 2 gives the forced case; the next test uses 0 for the optional one.
        GameEndpoints.setRelease(3, "1.2.0", 2, apk);
        app.launch();
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app.activity.getString(R.string.force_update), ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals("Exit game", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Updating opens the apk URL with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(apk, app.nextStarted(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void optionalUpdateCanBeLeftOrTaken() throws Exception {
        String apk = app.server.baseUrl() + "/download/game.apk";
        GameEndpoints.setRelease(3, "1.2.0", 0, apk);
        app.startGame();
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        // The optional title adds the version after the same string, and the negative button is
        // labelled cancel.
        assertEquals(app.activity.getString(R.string.force_update) + "1.2.0", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals(app.activity.getString(R.string.cancel_download), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(apk, app.nextStarted(Intent.ACTION_VIEW).getDataString());
        // Taking the optional update also closes its dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedLoadShowsRefreshAndRefreshReloads() throws Exception {
        SysWebView webView = app.startGame();
        String firstUrl = app.activity._gameURL;
        // Reports a host lookup failure for the game URL itself.
        app.shadow().getWebViewClient().onReceivedError(webView, AppDriver.request(firstUrl, true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, app.activity.networkErrorContentLayout.getVisibility());

        app.activity.refreshBtn.performClick();
        // Refresh goes through login again, so a guest login must be answered before the reload
        // can finish.
        app.loginAsGuest();
        AppDriver.waitUntil(() -> !firstUrl.equals(app.shadow().getLastLoadedUrl())
                && app.activity._gameURL.equals(app.shadow().getLastLoadedUrl()));
        assertEquals(View.GONE, app.activity.networkErrorContentLayout.getVisibility());
        // Exactly two game-URL fetches: one at launch and one on refresh.
        assertEquals(2, app.server.requests.stream().filter(r -> r.path.equals(NetUtils.PATH_GAME_URL)).count());
    }

    @Test
    public void unknownVersionShowsTheErrorRet() throws Exception {
        app.startGame();
        app.bridge().loadGameUrlByVersion("7");
        // The toast is the error-code string followed by the server's code for an unknown version.
        String toast = app.activity.getString(R.string.ErrCode) + GameEndpoints.RET_NO_VERSION;
        AppDriver.waitUntil(() -> ShadowToast.showedToast(toast));

        assertEquals("Could not get the game address, error code: 102", toast);
        // After the failed lookup, isLoadGameUrl is false.
        assertFalse(app.activity.isLoadGameUrl);
    }
}
