/*
 * Checks that a downloaded language pack overrides the resource text shown through LangManager and
 * is saved to shared storage. External storage is mounted and the write permission granted first,
 * because the pack is written there. The test reads a key's text before and after
 * downloadLanguage, whose result arrives asynchronously. It then decodes the saved file with
 * SDKUtils.decodeLocalInfo, because the file holds the encoded form.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CoreLangTest {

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
    public void downloadedTextsReplaceTheResourceTextAndAreFiled() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(env.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView title = new TextView(env.activity);
        LangManager.setLangText(title, "rastar_sdk_exit_title", "rastar_sdk_exit_title");
        // Before any download, the text comes from the app resources.
        assertEquals("Exit", title.getText().toString());

        AtomicReference<RastarResult> result = new AtomicReference<>();
        LangManager.getInstance().downloadLanguage("ko-KR", result::set);
        SdkTestEnv.waitUntil(() -> result.get() != null);

        assertEquals(200, result.get().code);
        LangManager.setLangText(title, "rastar_sdk_exit_title", "rastar_sdk_exit_title");
        assertEquals("종료", title.getText().toString());
        // The file name uses "ko", the short language part of the requested "ko-KR".
        String file = FileUtils.readFile2String(SDCardUtils.getShareDataPath() + "lang/.rastar_lang_ko", "UTF-8");
        // The saved pack also holds keys that were not displayed, such as the exit message.
        assertTrue(SDKUtils.decodeLocalInfo(file).contains("\"rastar_sdk_exit_message\":\"게임을 종료하시겠습니까?\""));
    }
}
