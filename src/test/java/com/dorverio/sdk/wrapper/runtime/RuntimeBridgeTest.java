package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebResourceResponse;

import com.dorverio.sdk.wrapper.utils.SysWebView;
import com.solrotra.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The page's calls through the bridge object of a started game. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeBridgeTest {

    private AppDriver app;
    private SysWebView webView;
    private SDKInterface bridge;
    private File cache;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        webView = app.startGame();
        bridge = app.bridge();
        cache = new File(app.activity.getFilesDir(), "resCahce");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String page(String path) {
        return app.server.baseUrl() + "/h5/1/" + path;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void cachedFileServedAndUncachedLeftToTheNetwork() throws Exception {
        WebResourceResponse served = app.shadow().getWebViewClient()
                .shouldInterceptRequest(webView, AppDriver.request(page("src/main.js"), false));
        assertEquals("application/javascript", served.getMimeType());
        byte[] body = new byte[4096];
        int n = served.getData().read(body);
        assertEquals(read(new File(cache, "src/main.js")), new String(body, 0, n, StandardCharsets.UTF_8));

        assertNull(app.shadow().getWebViewClient().shouldInterceptRequest(webView, AppDriver.request(page("src/other.js"), false)));
    }

    @Test
    public void startPreLoadDownloadsIntoTheCache() throws Exception {
        app.server.route("/cdn/res/hero.3.json", req -> StubServer.Response.json("{\"hp\":7}"));
        String data = "{\"host\":\"" + app.server.baseUrl() + "/cdn/\",\"fileNames\":[\"res/hero.3.json\"],\"isWifiLimit\":0,\"limitSpeed\":2}";

        assertEquals(1, bridge.StartPreLoad(data));
        File file = new File(cache, "res/hero.3.json");
        AppDriver.waitUntil(() -> ("javascript:mx.PreLoadJSCall.onPreLoadResult('res/hero.3.json',1)").equals(app.shadow().getLastLoadedUrl()));
        assertEquals("{\"hp\":7}", read(file));
        assertTrue(bridge.isFileCached("res/hero.3.json"));
    }

    @Test
    public void tryFixFilesReportsAndRemovesAWrongMd5() throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(cache, "index.html").toPath()))));
        bridge.tryFixFiles("{\"infos\":[{\"file\":\"src/main.js\",\"md5\":\"00000000000000000000000000000000\"},{\"file\":\"index.html\",\"md5\":\"" + md5 + "\"}]}");

        AppDriver.waitUntil(() -> app.shadow().getLastLoadedUrl().contains("CacheFixJSCall"));
        assertEquals("javascript:mx.CacheFixJSCall.setCacheFixResult(['src/main.js',],['index.html',])", app.shadow().getLastLoadedUrl());
        assertFalse(new File(cache, "src/main.js").exists());
        assertTrue(new File(cache, "index.html").exists());
    }

    @Test
    public void saveImageWritesTheScreenshot() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        bridge.saveImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), 0, "title");

        File shot = new File(app.activity.getExternalCacheDir(), "DCIM/screenshot.png");
        assertTrue(shot.length() > 0);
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
        assertEquals(0, bridge.StartPreLoad("{\"fileNames\":[\"a.png\"]"));
        bridge.ChukaiUploadCreate("{\"roleId\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"3\",\"serverId\":\"1\",\"serverName\":\"s\","
                + "\"balance\":\"0\",\"vipLevel\":\"0\",\"partyName\":\"\",\"timeRoleCreate\":\"yesterday\",\"timeRoleUpgrade\":\"0\",\"extra\":\"\"}");
        bridge.saveImage("not an image", 1, "title");
        AppDriver.idle();

        assertFalse(new File(app.activity.getExternalCacheDir(), "DCIM/screenshot.png").exists());
        assertEquals(app.activity._gameURL, app.shadow().getLastLoadedUrl());
    }
}
