/*
 * Wraps three calls to a remote translation service (detecting a text's language, listing
 * supported languages and translating text) behind one lazily created shared instance. An API key
 * must first be set by one of the init methods. Until then every request answers its callback at
 * once with code 400 and sends nothing. Each request fills a parameter map and logs it before the
 * key is added, so the logged map never holds the key. It then hands the map to ApiHttpClient,
 * whose callback becomes a RastarResult: code 200 with the payload, or 400 with null. The
 * isNeedTranslate flag is only stored and read here.
 */
package com.solrotra.sdk.oversea.na.module.translate;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.SupportLanguageCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 翻译功能管理类
 */
public class TranslateManager {

    /**
     * Volatile so that an instance assigned inside create() is visible to threads that read it in
     * getInstance without taking the lock.
     */
    private volatile static TranslateManager instance;

    /**
     * Stays empty until an init call sets it, and every request checks it first, so an empty key
     * means no network traffic at all.
     */
    private String mKey = "";

    private boolean isNeedTranslate = false;

    private String TAG = TranslateManager.class.getSimpleName();

    private TranslateManager() {
    }

    /**
     * The null check is repeated under the class lock, so two threads that both saw null in
     * getInstance still end up sharing one instance.
     */
    private static TranslateManager create() {
        synchronized (TranslateManager.class) {
            if (instance == null) {
                instance = new TranslateManager();
            }
            return instance;
        }
    }

    public static TranslateManager getInstance() {
        if (instance == null) {
            return create();
        }
        return instance;
    }

    /**
     * 检测文本语言
     *
     * @param text     调用文本
     * @param callback 回调
     */
    public void detectTextLanguage(String text, final RastarCallback callback) {
        // A missing key is rejected before anything is built; a null callback turns the call into
        // a silent no-op.
        if (TextUtils.isEmpty(mKey)) {
            if (callback != null) {
                callback.onResult(new RastarResult(400, null, "Google translation key not found."));
            }
            return;
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("q", text);
        LogUtils.d(TAG, "DetectPost --> hashMap==" + hashMap.toString());
        // Added only after the log line, so the debug output shows the query but not the key.
        hashMap.put("key", mKey);
        //进行谷歌检测
        ApiHttpClient.getInstance().request(ApiUrl.API_GOOGLE_DETECT, hashMap, new DetectCallback() {

            @Override
            public void onSuccess(DetectData response) {
                LogUtils.d(TAG, "DetectPost --> translatePostRequest  -->onLoginSuccess " + response.toString());
                if (callback != null) {
                    // The result's data is only the detected language taken from DetectData, not
                    // the whole response.
                    callback.onResult(new RastarResult(200, response.getLanguage(), "Detect language success"));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d(TAG, "DetectPost --> translatePostRequest  -->onFailure -->exception ==" + exception.toString());
                if (callback != null) {
                    callback.onResult(new RastarResult(400, null, "Detect language failed"));
                }
            }
        });
    }


    /**
     * 获取支持语言列表
     * @param callback 回调
     */
    public void getSupportedLanguage(final RastarCallback callback) {
        if (TextUtils.isEmpty(mKey)) {
            if (callback != null) {
                callback.onResult(new RastarResult(400, null, "Google translation key not found."));
            }
            return;
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The target parameter is always sent, with an empty value.
        hashMap.put("target", "");
        LogUtils.d(TAG, "LanguageGet --> hashMap==" + hashMap.toString());
        hashMap.put("key", mKey);
        //进行谷歌语言获取
        ApiHttpClient.getInstance().request(ApiUrl.API_GOOGLE_LANGUAGE, hashMap, new SupportLanguageCallback() {

            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "LanguageGet --> translateGetRequest  -->onLoginSuccess ");
                if (callback != null) {
                    // The response string is passed through unparsed as the result's data.
                    callback.onResult(new RastarResult(200, response, "Get supported language success"));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d(TAG, "LanguageGet --> translateGetRequest  -->onFailure -->exception ==" + exception.toString());
                if (callback != null) {
                    callback.onResult(new RastarResult(400, null, "Get supported language failed"));
                }
            }
        });
    }


    /**
     * 初始化,获取key字段
     * @param context 上下文
     */
    public void init(Context context) {
        // A zero id is treated as "no such string resource", which leaves mKey as it was (empty
        // unless an earlier init set it).
        int translateKeyId = ResourcesUtils.getStringID("rastar_google_translate_key", context);
        if (translateKeyId == 0) {
            return;
        }
        mKey = context.getResources().getString(translateKeyId);
    }

    /**
     * The flag is only stored and read here; what it controls is decided by callers.
     */
    public boolean isNeedTranslate() {
        return isNeedTranslate;
    }

    public void setNeedTranslate(boolean needTranslate) {
        isNeedTranslate = needTranslate;
    }

    /**
     * 翻译文本
     * @param text    文本
     * @param sLang  源语言
     * @param tLang   目标语言
     * @param callback 回调
     */
    public void translateText(String text, String sLang, String tLang, final RastarCallback callback) {
        if (TextUtils.isEmpty(mKey)) {
            if (callback != null) {
                callback.onResult(new RastarResult(400, null, "Google translation key not found."));
            }
            return;
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("q", text);
        hashMap.put("source", sLang);
        hashMap.put("target", tLang);
        // Output format is fixed to plain text for every request.
        hashMap.put("format", "text");
        LogUtils.d(TAG, "translatePost --> hashMap==" + hashMap.toString());
        hashMap.put("key", mKey);
        ApiHttpClient.getInstance().request(ApiUrl.API_GOOGLE_TRANSLATE, hashMap, new TranslateResultCallback() {

            @Override
            public void onSuccess(TranslateData response) {
                LogUtils.d(TAG, "translatePost --> translatePostRequest  -->onLoginSuccess ");
                if (callback != null) {
                    TranslateData.ResultData resultData = response.getData();
                    // Only the first entry of the translations list is used, and the result's data
                    // is its translated text alone.
                    TranslateData.ResultData.Translations translations = resultData.getTranslations().get(0);
                    String translatedText = translations.getTranslatedText();
                    callback.onResult(new RastarResult(200, translatedText, "Translate text success"));
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d(TAG, "translatePost --> translatePostRequest  -->onFailure -->exception ==" + exception.toString());
                if (callback != null) {
                    callback.onResult(new RastarResult(400, null, "Translate text failed"));
                }
            }
        });
    }

    /**
     * 初始化
     *
     * @param value value
     */
    public void init(String value) {
        try {
            // A valid JSON object without a "key" field sets mKey to empty, which disables all
            // requests; malformed JSON leaves mKey unchanged.
            JSONObject jsonObject = new JSONObject(value);
            mKey = jsonObject.optString("key", "");
        } catch (JSONException e) {
            LogUtils.e("Translate init failed, the key is unchanged: " + e.getMessage());
        }
    }

}
