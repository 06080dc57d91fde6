/*
 * Checks the bridge object that a started game gives its page, one test per area. The areas are
 * the version choice across login reloads, the account switch, role and event reporting, resource
 * preloading and the on-disk cache, link opening, the exit dialog, the service and account pages,
 * screenshots, value getters and the game log. Before each test, setUp starts the game and keeps
 * the web view, the bridge and the cache folder that holds the unpacked bundle. Results are read
 * from three places: the requests the test server recorded, the web view's last loaded URL and
 * files on disk. Work that finishes later is awaited with AppDriver.waitUntil.
 */
package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Process;
import android.util.Base64;
import android.webkit.WebResourceResponse;

import com.appsflyer.AppsFlyerLib;
import com.dorverio.sdk.wrapper.runtime.download.DownLoadHandler;
import com.dorverio.sdk.wrapper.runtime.download.DownLoadTask;
import com.dorverio.sdk.wrapper.runtime.download.DownLoadThread;
import com.dorverio.sdk.wrapper.utils.NetUtils;
import com.dorverio.sdk.wrapper.utils.SysWebView;
import com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.hk.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.framework.activity.FullWebViewActivity;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.stub.GameEndpoints;
import com.solrotra.stub.StubServer;
import com.solrotra.stub.UserEndpoints;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The page's calls through the bridge object of a started game. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeBridgeTest {

    @Rule
    public final AppDriver app = new AppDriver();

    private SysWebView webView;
    private SDKInterface bridge;
    /**
     * This is the folder named resCahce in the app's files dir. Once the game has started, the
     * tests expect bundled files such as src/main.js and index.html to be there.
     */
    private File cache;

    @Before
    public void setUp() throws Exception {
        webView = app.startGame();
        bridge = app.bridge();
        cache = new File(app.activity.getFilesDir(), "resCahce");
    }

    /**
     * Builds the URL of a file in the version 1 game page on the test server. This is the form of
     * request the cache interceptor is given.
     */
    private String page(String path) {
        return app.server.baseUrl() + "/h5/1/" + path;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Counts recorded requests to the path whose parameter equals value. Calling equals on value
     * means a request without that parameter simply does not match, instead of failing on null.
     */
    private long count(String path, String key, String value) {
        return app.server.requests.stream().filter(r -> r.path.equals(path) && value.equals(r.get(key))).count();
    }

    /**
     * Game page loads and javascript: callbacks share the same last-loaded slot, so this is also
     * how the tests notice a game reload.
     */
    private String lastJs() {
        return app.shadow().getLastLoadedUrl();
    }

    @Test
    public void versionChoiceKeptForTheLoginReload() {
        // Version 2 gets its own page path, so a reload of the chosen version can be told apart
        // from version 1 by the URL prefix.
        GameEndpoints.setPage("2", "/h5/2/index.html");
        bridge.loadGameUrlByVersion("2");
        app.loginAsGuest();
        // Waits until the URL was both loaded and stored as the activity's game URL, so the reload
        // has finished and not merely started.
        AppDriver.waitUntil(() -> lastJs().startsWith(app.server.baseUrl() + "/h5/2/index.html?") && lastJs().equals(app.activity._gameURL));
        String chosen = lastJs();
        // The first load after choosing a version allows auto login.
        assertTrue(chosen, chosen.contains("&allowAutoLogin=true&"));

        bridge.ChukaiShowLogin();
        app.loginAsGuest();
        AppDriver.waitUntil(() -> !chosen.equals(lastJs()) && lastJs().equals(app.activity._gameURL));
        // There must be two game-URL requests with version_type 2, one per login. This shows the
        // choice survived the second login instead of going back to 1.
        assertEquals(2, count(NetUtils.PATH_GAME_URL, "version_type", "2"));
        // The reload after showing the login again keeps version 2 but turns auto login off.
        assertTrue(lastJs(), lastJs().startsWith(app.server.baseUrl() + "/h5/2/index.html?") && lastJs().contains("&allowAutoLogin=false&"));
    }

    @Test
    public void logoutSwitchesTheAccountAndReloadsTheGame() {
        String firstUrl = app.activity._gameURL;
        // The bind flag is read before the switch, while no phone is bound.
        assertFalse(bridge.checkBindMobile());
        // meanwhile the player bound a phone elsewhere
        UserEndpoints.byToken(RastarSdkUser.getInstance().getAccountInfo().getAccess_token()).bindInfo.put("mobile", 1);

        bridge.ChukaiLogout();
        app.loginAsGuest();
        AppDriver.waitUntil(() -> !firstUrl.equals(lastJs()) && lastJs().equals(app.activity._gameURL));
        // a switch (2004) asks for the game URL again, a plain login (2001) would not
        assertEquals(2, count(NetUtils.PATH_GAME_URL, "version_type", "1"));
        // After the new login the flag follows the server's current bind info, not the value read
        // earlier.
        assertTrue(bridge.checkBindMobile());
    }

    @Test
    public void reportsReachTheTrackServerTheChannelsAndTheOnlineState() {
        // One role template is used for all calls. %s is the level, so the same role can be
        // created and entered at level 1 and then raised to 7.
        String role = "{\"roleId\":\"r9\",\"roleName\":\"Mia\",\"roleLevel\":\"%s\",\"serverId\":\"1\",\"serverName\":\"Scania\","
                + "\"balance\":\"0\",\"vipLevel\":\"2\",\"partyName\":\"\",\"timeRoleCreate\":\"1700000000\",\"timeRoleUpgrade\":\"1700000000\",\"extra\":\"\"}";
        // Remembers how many events were already logged, so only this test's events are checked.
        int mark = AppsFlyerLib.getInstance().getLoggedEvents().size();
        bridge.ChukaiUploadCreate(String.format(role, "1"));
        bridge.ChukaiUploadEnter(String.format(role, "1"));
        bridge.ChukaiUploadLevelUp(String.format(role, "7"));
        bridge.uploadAFEvent("tutorial_complete", "{\"step\":3}");
        bridge.uploadGameOnline();
        bridge.uploadGameOffeline();

        // Waits for the three role reports tagged r9 and for the offline report. The per-type and
        // online checks run only after this wait.
        AppDriver.waitUntil(() -> count(ApiUrl.PATH_TRACK_EVENT, "role_id", "r9") == 3 && count(ApiUrl.PATH_ONLINE, "action", "offline") == 1);
        for (String type : new String[]{"role_create", "role_enter_game", "role_upgrade"}) {
            // Each role call must produce exactly one track event of its own type, so a duplicate
            // or a wrong type fails here.
            assertEquals(type, 1, app.server.requests.stream().filter(r -> r.path.equals(ApiUrl.PATH_TRACK_EVENT)
                    && type.equals(r.get("type")) && "r9".equals(r.get("role_id"))).count());
        }
        assertEquals(1, count(ApiUrl.PATH_ONLINE, "action", "online"));
        Map<String, Map<String, Object>> events = new HashMap<>();
        // The map keeps the last event of each name; every name is expected only once here.
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().getLoggedEvents().subList(mark, AppsFlyerLib.getInstance().getLoggedEvents().size())) {
            events.put(event.name, event.values);
        }
        assertTrue(events.toString(), events.containsKey("create_Role"));
        // The level reaches the event as the string taken from the role JSON. The tutorial step
        // keeps its JSON number type, so it is the integer 3.
        assertEquals("7", events.get("level_up").get("level"));
        assertEquals(3, events.get("tutorial_complete").get("step"));
    }

    @Test
    public void moreDownloadThreadsAndTheCacheQueries() {
        // Sets the download thread limit to two.
        bridge.setDownLoadMaxThread(2);
        app.server.route("/cdn/res/a.1.json", req -> StubServer.Response.json("{\"a\":1}"));
        app.server.route("/cdn/res/b.1.json", req -> StubServer.Response.json("{\"b\":1}"));
        String asked = "{\"fileNames\":[\"res/a.1.json\",\"res/b.1.json\",\"src/main.js\"]}";
        // Uncached files come back joined with commas, including a trailing one. src/main.js is
        // left out because the bundle already put it in the cache.
        assertEquals("res/a.1.json,res/b.1.json,", bridge.getNoCacheFiles(asked));

        // isWifiLimit 0 lets the preload run without a Wi-Fi check.
        bridge.StartPreLoad("{\"host\":\"" + app.server.baseUrl() + "/cdn/\",\"fileNames\":[\"res/a.1.json\",\"res/b.1.json\"],\"isWifiLimit\":0,\"callJs\":0}");
        // The uncached list becoming empty shows that both downloads reached the cache.
        AppDriver.waitUntil(() -> bridge.getNoCacheFiles(asked).isEmpty());
        assertTrue(bridge.isFileCached("res/b.1.json"));
        assertFalse(bridge.isFileCached("res/c.1.json"));

        // a task sent before a new thread's looper is up (its own lock holds the looper back) still runs
        DownLoadThread early = new DownLoadThread(9);
        // This list is filled from the download thread. onError records the exception text, so a
        // failure shows up in the assertion message and the wait does not time out.
        List<String> done = new ArrayList<>();
        DownLoadTask task = new DownLoadTask(app.server.baseUrl() + "/cdn/res/a.1.json", "res/a.1.json", false, 0);
        task.setHandler(new DownLoadHandler() {
            public boolean isDownLoaded(DownLoadTask t) { return false; }
            public void onDownLoaded(DownLoadTask t) { }
            public void onStart(DownLoadTask t) { }
            public void onError(DownLoadTask t, Exception e) { done.add(e.toString()); }
            public void onComplete(DownLoadTask t, File tmpFile) { done.add(t.relativePath); }
        });
        // Starting the thread and sending the task while holding the thread's own monitor makes
        // the task arrive before the thread's looper exists.
        synchronized (early) {
            early.start();
            early.sendTask(task);
        }
        AppDriver.waitUntil(() -> !done.isEmpty());
        assertEquals("[res/a.1.json]", done.toString());
        // Stops the extra thread this test started.
        early.quit();
    }

    @Test
    public void linksOpenTheBrowserOrTheFacebookApp() {
        // With no Facebook app installed, all three links open as a plain ACTION_VIEW of the given
        // URL. The numeric first argument does not appear in the intent data.
        bridge.openBrowserByUrl("https://www.example.com/notice");
        assertEquals("https://www.example.com/notice", app.nextStarted(Intent.ACTION_VIEW).getDataString());
        bridge.openDiscord("812", "https://discord.gg/mxgame");
        assertEquals("https://discord.gg/mxgame", app.nextStarted(Intent.ACTION_VIEW).getDataString());
        bridge.openFacebook("4455", "https://www.facebook.com/mxgame");
        assertEquals("https://www.facebook.com/mxgame", app.nextStarted(Intent.ACTION_VIEW).getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // Once a package with this name is installed, openFacebook sends the same page through a
        // facewebmodal link instead.
        shadowOf(app.activity.getPackageManager()).installPackage(facebook);
        bridge.openFacebook("4455", "https://www.facebook.com/mxgame");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/mxgame", app.nextStarted(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void exitDialogEndsTheGameOnlyWhenConfirmed() {
        bridge.showExitDialog();
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button closes the dialog and leaves the game running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(app.activity.isFinishing());

        // Clears the recorded dialog so the next wait finds the second dialog and not the first.
        ShadowAlertDialog.reset();
        bridge.showExitDialog();
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // 1003: the game's activity finishes and the process is ended (recorded, not done, here)
        assertTrue(app.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void serviceAndAccountCentresOpenAndAnInvalidUserClosesTheDrawer() {
        bridge.openServiceCenter();
        String page = app.nextStarted(FullWebViewActivity.class.getName()).getStringExtra("url");
        assertTrue(page, page.startsWith(app.server.baseUrl() + ApiUrl.PATH_SERVICE_CENTER + "?app_id=10086&"));

        bridge.openAccountCenter();
        Intent drawer = app.nextStarted(RSFloatWindowActivity.class.getName());
        assertEquals(RSFunctionViewType.RSFunctionTypeAccount, drawer.getSerializableExtra(RSFloatWindowActivity.EXTRA_FLOW_VIEW_TYPE));
        // The drawer screen is really built, so the test can see it finish when the user becomes
        // invalid.
        RSFloatWindowActivity screen = Robolectric.buildActivity(RSFloatWindowActivity.class, drawer).setup().get();

        bridge.userInvalid();
        // Idling lets the close that was posted by userInvalid run before the checks.
        AppDriver.idle();
        assertTrue(screen.isFinishing());
        assertFalse(RastarSdkUser.getInstance().hadLogin());
        assertFalse(FloatManager.getInstance().isFloatBallShowing());
    }

    @Test
    public void cachedFileServedAndUncachedLeftToTheNetwork() throws Exception {
        // Calls the interceptor directly, as the web view would for a page file. A file that is in
        // the cache is answered from disk with a JavaScript MIME type.
        WebResourceResponse served = app.shadow().getWebViewClient()
                .shouldInterceptRequest(webView, AppDriver.request(page("src/main.js"), false));
        assertEquals("application/javascript", served.getMimeType());
        // A single read into 4096 bytes assumes the bundled file fits; n is the number of bytes
        // actually read.
        byte[] body = new byte[4096];
        int n = served.getData().read(body);
        assertEquals(read(new File(cache, "src/main.js")), new String(body, 0, n, StandardCharsets.UTF_8));

        // A file that is not cached gets null, which leaves the request to the network.
        assertNull(app.shadow().getWebViewClient().shouldInterceptRequest(webView, AppDriver.request(page("src/other.js"), false)));
    }

    @Test
    public void startPreLoadDownloadsIntoTheCache() throws Exception {
        app.server.route("/cdn/res/hero.3.json", req -> StubServer.Response.json("{\"hp\":7}"));
        String data = "{\"host\":\"" + app.server.baseUrl() + "/cdn/\",\"fileNames\":[\"res/hero.3.json\"],\"isWifiLimit\":0,\"limitSpeed\":2}";

        // StartPreLoad returns 1 when it accepts the request. The bad-data test shows it returns 0
        // for JSON it cannot parse.
        assertEquals(1, bridge.StartPreLoad(data));
        File file = new File(cache, "res/hero.3.json");
        // The page is told about each finished file with its relative path and 1. The file is read
        // only after that callback.
        AppDriver.waitUntil(() -> ("javascript:mx.PreLoadJSCall.onPreLoadResult('res/hero.3.json',1)").equals(app.shadow().getLastLoadedUrl()));
        assertEquals("{\"hp\":7}", read(file));
        assertTrue(bridge.isFileCached("res/hero.3.json"));
    }

    @Test
    public void tryFixFilesReportsAndRemovesAWrongMd5() throws Exception {
        // Computes the real MD5 of the cached index.html, zero-padded to 32 hex digits, so that
        // entry matches. src/main.js is given a digest that does not match its contents.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(cache, "index.html").toPath()))));
        bridge.tryFixFiles("{\"infos\":[{\"file\":\"src/main.js\",\"md5\":\"00000000000000000000000000000000\"},{\"file\":\"index.html\",\"md5\":\"" + md5 + "\"}]}");

        AppDriver.waitUntil(() -> app.shadow().getLastLoadedUrl().contains("CacheFixJSCall"));
        // The first list holds files whose digest was wrong and the second the ones that matched,
        // each item followed by a comma. The wrong file is deleted and the matching one kept.
        assertEquals("javascript:mx.CacheFixJSCall.setCacheFixResult(['src/main.js',],['index.html',])", app.shadow().getLastLoadedUrl());
        assertFalse(new File(cache, "src/main.js").exists());
        assertTrue(new File(cache, "index.html").exists());
    }

    @Test
    public void saveImageWritesTheScreenshot() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        bridge.saveImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), 0, "title");

        // The image is saved as DCIM/screenshot.png under the external cache dir.
        File shot = new File(app.activity.getExternalCacheDir(), "DCIM/screenshot.png");
        assertTrue(shot.length() > 0);
        // The first broadcast sent must be a media scan of that exact path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(shot.getAbsolutePath(), scan.getData().getPath());
    }

    @Test
    public void valueGetters() {
        assertEquals("3.2.0", bridge.getSDKVersion());
        assertEquals("1", bridge.getSDKMDid());
        assertEquals(Build.MANUFACTURER, bridge.getSDKDeviceBrand());
        assertEquals(Build.MODEL, bridge.getSDKDeviceModel());
        // Only the device id's length, 32 characters, is checked.
        assertEquals(32, bridge.getSDKDev().length());
        assertEquals("", bridge.getSDKMac());
        assertEquals("", bridge.getSDKIMEI());
        assertEquals("1", bridge.getGameVersionCode());
        assertEquals("1.0.0", bridge.getGameVersionName());
        assertEquals("com.dorrezo.maplestory", bridge.getGamePackageName());
        assertEquals("en-US", bridge.getSysLanguage());
        assertEquals("google", bridge.getScoreKey());
        assertEquals(0, bridge.getSafeTopHeight());
        assertTrue(bridge.getdisplayHeight() > 0);
    }

    @Test
    public void sendGameLogWritesTheLogFile() {
        bridge.sendGameLog("boss room entered");
        File dir = new File(app.activity.getFilesDir(), "gamelog");
        // The log line may be written later, so the test polls. Each line is a date and time
        // stamp, a colon and a space, then the message and a newline. A read failure, such as no
        // file existing yet, counts as not ready.
        AppDriver.waitUntil(() -> {
            try {
                return read(dir.listFiles()[0]).matches("(?s).*\\d+/\\d+/\\d+ \\d+:\\d+:\\d+: boss room entered\n.*");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void badDataFromThePageIsRefused() throws Exception {
        // The missing closing brace makes the JSON unparsable, so StartPreLoad returns 0.
        assertEquals(0, bridge.StartPreLoad("{\"fileNames\":[\"a.png\"]"));
        // timeRoleCreate is not a number here.
        bridge.ChukaiUploadCreate("{\"roleId\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"3\",\"serverId\":\"1\",\"serverName\":\"s\","
                + "\"balance\":\"0\",\"vipLevel\":\"0\",\"partyName\":\"\",\"timeRoleCreate\":\"yesterday\",\"timeRoleUpgrade\":\"0\",\"extra\":\"\"}");
        // The text is not an image data URL, so no screenshot is written.
        bridge.saveImage("not an image", 1, "title");
        AppDriver.idle();

        assertFalse(new File(app.activity.getExternalCacheDir(), "DCIM/screenshot.png").exists());
        // None of the three calls sent a callback to the page, so the last load is still the game
        // page.
        assertEquals(app.activity._gameURL, app.shadow().getLastLoadedUrl());
    }
}
