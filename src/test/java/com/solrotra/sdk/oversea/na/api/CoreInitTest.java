/*
 * Drives RastarSDKProxy initialisation against the local test server that SdkTestEnv starts, and
 * checks what the init callback reports and the state left in the core singletons.
 * SdkTestEnv.start already runs one init. Tests that need a different setup clear its recorded
 * results, reset the singletons, configure again with the server's base URL, change one property
 * and call init themselves. So a property change must come after configure and before init.
 * Results arrive asynchronously and are polled with waitUntil, and tearDown stops the environment
 * after each test.
 */
package com.solrotra.sdk.oversea.na.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreInitTest {

    private SdkTestEnv env;

    @After
    public void tearDown() {
        // env is assigned inside each test rather than in a @Before, so it stays null when start
        // throws before the assignment; the check keeps tearDown from hiding that failure behind a
        // NullPointerException.
        if (env != null) {
            env.stop();
        }
    }

    @Test
    public void initAnswers1001WithTheConfigValues() throws Exception {
        env = SdkTestEnv.start();

        // Code 1001 is the result whose data carries the configured ids as JSON, and the same ids
        // must also read back from the proxy.
        RastarResult result = env.findResult(1001);
        assertNotNull(result);
        JSONObject data = new JSONObject(result.data);
        assertEquals(SdkTestEnv.APP_ID, data.getString("app_id"));
        assertEquals(SdkTestEnv.CCH_ID, data.getString("cch_id"));
        assertEquals(SdkTestEnv.MD_ID, data.getString("md_id"));
        RastarSDKProxy proxy = RastarSDKProxy.getInstance();
        assertEquals(SdkTestEnv.APP_ID, proxy.getAppID());
        assertEquals(SdkTestEnv.APP_KEY, proxy.getAppKey());
        assertEquals(proxy.getSDKVersion(), data.getString("sdk_version"));
        // the file's values and component table, the URLs built from the setting
        assertEquals("GOOGLE", RSProperties.getInstance().getString("channel_name", ""));
        assertTrue(RastarSdkCore.getInstance().isComponentSupported("APPSFLYER", "TRACK"));
        // The service-centre URL is rebuilt from the base URL given to configure, so it points at
        // this test's server.
        assertEquals(env.server.baseUrl() + ApiUrl.PATH_SERVICE_CENTER, ApiUrl.API_SERVICE_CENTER);
        assertTrue(RastarSdkCore.getInstance().isInitSuccess());
    }

    @Test
    public void componentWithMissingClassIsSkipped() throws Exception {
        env = SdkTestEnv.start();
        // Dropping the results of the init already run by start means findResult(1001) below sees
        // only the answer to the second init.
        env.results.clear();
        SdkTestEnv.resetSingletons();
        SdkTestEnv.configure(env.server.baseUrl());
        // The key names the type first and the name second, while isComponentSupported and load
        // take the name first, so "component.SHARE.LINE" is checked as ("LINE", "SHARE"); the
        // class it names is not on the test classpath.
        RSProperties.getInstance().set("component.SHARE.LINE", "com.example.line.RSLineShare");

        RastarSDKProxy.getInstance().init(env.activity, env.results::add);
        // Waiting for 1001 shows that init still completes when one component cannot be loaded.
        SdkTestEnv.waitUntil(() -> env.findResult(1001) != null);

        assertFalse(RastarSdkCore.getInstance().isComponentSupported("LINE", "SHARE"));
        assertNull(ComponentLoader.load("LINE", "SHARE"));
    }

    @Test
    public void initWithoutAppIdAnswers1002() throws Exception {
        env = SdkTestEnv.start();
        env.results.clear();
        SdkTestEnv.resetSingletons();
        SdkTestEnv.configure(env.server.baseUrl());
        // With app_id emptied, the first answer must be 1002 and no 1001 may follow.
        RSProperties.getInstance().set("app_id", "");

        RastarSDKProxy.getInstance().init(env.activity, env.results::add);
        SdkTestEnv.waitUntil(() -> !env.results.isEmpty());

        assertEquals(1002, env.results.get(0).code);
        assertNull(env.findResult(1001));
        assertFalse(RastarSdkCore.getInstance().isInitSuccess());
    }

    @Test
    public void permissionsAskedAtInitAndAnsweredThroughTheProxy() throws Exception {
        env = SdkTestEnv.start();
        SdkTestEnv.resetSingletons();
        SdkTestEnv.configure(env.server.baseUrl());
        RastarSDKProxy proxy = RastarSDKProxy.getInstance();
        // Game permissions must be added before init, since init is what requests them; the
        // assertion reads the first entry of the last request made on the activity.
        proxy.addGameInitPermissions(new RSPermissionWrapper(Manifest.permission.CAMERA));
        proxy.init(env.activity, env.results::add);
        assertEquals(Manifest.permission.CAMERA, shadowOf(env.activity).getLastRequestedPermission().requestedPermissions[0]);

        List<RastarResult> got = new ArrayList<>();
        RSPermissionWrapper location = new RSPermissionWrapper(Manifest.permission.ACCESS_FINE_LOCATION);
        proxy.checkSelfPermissions(env.activity, got::add, location);
        ShadowActivity.PermissionsRequest asked = shadowOf(env.activity).getLastRequestedPermission();
        // The request code taken from the recorded request routes the denial back to the callback
        // given to checkSelfPermissions, which answers 400 with the denied permissions as a JSON
        // array.
        proxy.handleOnRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(400, got.get(0).code);
        assertEquals("[\"" + Manifest.permission.ACCESS_FINE_LOCATION + "\"]", got.get(0).data);

        shadowOf(env.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, the check answers 200 at once without a new request, so
        // got.get(1) can be read straight away.
        proxy.checkSelfPermissions(env.activity, got::add, location);
        assertEquals(200, got.get(1).code);
    }
}
