/*
 * Points the SDK's API base URLs at a local StubServer and initialises TranslateManager with a
 * small JSON config. It then checks that an HTTP 500 on the translate path reaches the caller as a
 * RastarResult with code 400. ApiUrl.init has to run before the translate call so that the request
 * reaches the routed server, and tearDown stops that server.
 */
package com.solrotra.sdk.oversea.na.module.translate;

import static org.junit.Assert.assertEquals;

import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP layer through TranslateManager: a failed reply from the server answers 400. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTranslateTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        ApiUrl.init(server.baseUrl(), server.baseUrl());
        TranslateManager.getInstance().init("{\"key\":\"k\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serverErrorGives400() {
        server.route(ApiUrl.PATH_GOOGLE_TRANSLATE, req -> StubServer.Response.status(500));
        // A one-element array lets the callback lambda store its result, because a lambda can only
        // capture effectively final locals. waitUntil then polls until the slot is filled.
        final RastarResult[] result = new RastarResult[1];
        TranslateManager.getInstance().translateText("hello", "en", "fr", r -> result[0] = r);
        SdkTestEnv.waitUntil(() -> result[0] != null);
        assertEquals(400, result[0].code);
    }
}
