package com.solrotra.sdk.oversea.na.module.translate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP layer through TranslateManager against the loopback server. */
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

    private RastarResult translate() throws InterruptedException {
        final RastarResult[] result = new RastarResult[1];
        TranslateManager.getInstance().translateText("hello", "en", "fr", r -> result[0] = r);
        for (int i = 0; i < 250 && result[0] == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void translatesThroughServer() throws Exception {
        server.route(ApiUrl.PATH_GOOGLE_TRANSLATE, req -> StubServer.Response.json(new JSONObject().put("data",
                new JSONObject().put("translations", new JSONArray().put(new JSONObject()
                        .put("translatedText", req.get("target") + ":" + req.get("q") + ":" + req.get("key")))))));
        RastarResult result = translate();
        assertEquals(200, result.code);
        assertEquals("fr:hello:k", result.data);
    }

    @Test
    public void serverErrorGives400() throws Exception {
        server.route(ApiUrl.PATH_GOOGLE_TRANSLATE, req -> StubServer.Response.status(500));
        assertEquals(400, translate().code);
    }
}
