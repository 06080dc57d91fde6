/*
 * Drives the translation calls of RastarSDKProxy against the local test server that SdkTestEnv
 * starts, reading each asynchronous result through an AtomicReference. Where the request itself
 * matters, the test also checks the parameters the server recorded for the translate path. The key
 * sent with a request comes from the settings held by TranslateManager. Re-initialising
 * TranslateManager with other settings changes what later calls do.
 */
package com.solrotra.sdk.oversea.na.module.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CoreTranslateTest {

    private SdkTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = SdkTestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void translateReturnsTheServiceTranslation() {
        AtomicReference<RastarResult> result = new AtomicReference<>();
        RastarSDKProxy.getInstance().translateText("hello world", "en", "ko", result::set);
        SdkTestEnv.waitUntil(() -> result.get() != null);

        assertEquals(200, result.get().code);
        // The data is the translated text alone.
        assertEquals("안녕하세요 세계", result.get().data);
        // the key of the app's settings went with the request
        assertEquals("sdk-translate-key", env.requests(ApiUrl.PATH_GOOGLE_TRANSLATE).get(0).get("key"));
    }

    @Test
    public void detectAndSupportedLanguagesFromTheService() throws Exception {
        AtomicReference<RastarResult> detected = new AtomicReference<>();
        AtomicReference<RastarResult> languages = new AtomicReference<>();
        // Both calls run at once and are awaited together.
        RastarSDKProxy.getInstance().detectText("ありがとう", detected::set);
        RastarSDKProxy.getInstance().supportLanguage(languages::set);
        SdkTestEnv.waitUntil(() -> detected.get() != null && languages.get() != null);

        assertEquals(200, detected.get().code);
        assertEquals("ja", detected.get().data);
        assertEquals(200, languages.get().code);
        // supportLanguage passes the service's JSON through whole, so the list is read under
        // data.languages; 4 is the count the test server answers with.
        assertEquals(4, new JSONObject(languages.get().data).getJSONObject("data").getJSONArray("languages").length());
    }

    @Test
    public void translateWithoutKeyAnswers400() {
        // Replacing the settings with an empty key makes translateText refuse the call.
        TranslateManager.getInstance().init("{\"key\":\"\"}");
        AtomicReference<RastarResult> result = new AtomicReference<>();
        RastarSDKProxy.getInstance().translateText("hello", "en", "ko", result::set);

        // The result is read without waiting, so the refusal is delivered synchronously, with no
        // data and no request sent to the server.
        assertEquals(400, result.get().code);
        assertNull(result.get().data);
        assertEquals(0, env.requests(ApiUrl.PATH_GOOGLE_TRANSLATE).size());
    }
}
