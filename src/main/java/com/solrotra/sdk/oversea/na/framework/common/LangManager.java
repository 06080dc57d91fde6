/*
 * Supplies localized text for SDK views from key-value pairs kept in a preferences store, and
 * downloads new sets from a server. downloadLanguage first requests a token, then sends it with a
 * timestamp, channel and app ids and the system language to the language-list endpoint. A
 * successful body is parsed as a JSON map; each pair goes into the store and the whole map is
 * written, encoded, to a file under the shared data path. The static setters find a TextView and
 * look up a key through getLangString, which falls back to a string resource named by the default
 * and creates the store on first use if init was not called.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionManager;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the localized texts shown by the SDK views.
 */

public class LangManager {
    /**
     * Name of the preferences file that holds the downloaded texts and is read by getLangString.
     */
    private static final String SP_LANG_LIST_NAME = "sp_rastar_lang_list";
    /**
     * Key inside the downloaded map whose value names the language and becomes the language file's
     * suffix.
     */
    private static final String KEY_LANG_CODE = "key_lang_code";
    /**
     * Read by syncLanguage with an empty default.
     */
    private static final String KEY_LANG_HASHCODE = "key_lang_hashcode";
    /**
     * Relative to the shared data path, so a code of "en" gives "lang/.rastar_lang_en" under that
     * directory.
     */
    private static final String LANG_FILE_PREFIX = "lang/.rastar_lang_";

    /**
     * Null until init or the first getLangString call; saveLanguage and syncLanguage use it
     * directly and so need it set first.
     */
    private SPHelper spHelper;

    private volatile static LangManager instance;

    private LangManager() {
    }

    /**
     * The check and the creation both run under the class lock, so concurrent first callers get
     * the same instance; each call takes the lock.
     */
    public static LangManager getInstance() {
        synchronized (LangManager.class) {
            if (instance == null) {
                instance = new LangManager();
            }
            return instance;
        }
    }

    private String getLangFilePath(String langCode) {
        return LANG_FILE_PREFIX + langCode;
    }

    /**
     * Returns null when read permission is missing, storage is unavailable, the data is empty,
     * decoding fails or the JSON is invalid, and logs any other exception instead of throwing.
     * With a null context the permission check is skipped.
     */
    private Map<String, String> readLangFromSdCard(String langCode) {
        Context context = RastarSdkCore.getInstance().getAppContext();
        if (context != null && !RSPermissionManager.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            LogUtils.w("Read language data from SDCard file failed: No SDCard read permission");
            return null;
        }
        try {
            // is the SDCard available for use?
            if (SDCardUtils.isSDCardEnable()) {
                String filePath =  SDCardUtils.getShareDataPath() + getLangFilePath(langCode);
                // This only logs; the outcome is left to the read and the empty-data check below.
                if (!FileUtils.isFileExists(filePath)) {
                    LogUtils.w(String.format("Read language data from SDCard file failed: not found language file with code '%s'", langCode));
                }
                String data = FileUtils.readFile2String(filePath, "UTF-8");
                if (TextUtils.isEmpty(data)) {
                    LogUtils.w("Read language data from SDCard file failed: read data failed");
                    return null;
                }
                // The file holds the JSON passed through encodeLocalInfo, so it is decoded before
                // parsing.
                String dataToMemory = SDKUtils.decodeLocalInfo(data);
                if (TextUtils.isEmpty(dataToMemory)) {
                    LogUtils.w("Read language data from SDCard file failed: decode data failed");
                    return null;
                }
                Gson gson = new Gson();
                try {
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
                    // Map of String to String.
                    return gson.fromJson(dataToMemory, new TypeToken<Map<String, String>>(){}.getType());
                } catch (JsonSyntaxException ex) {
                    LogUtils.e("Read language data from SDCard file failed with exception: " + ex.getLocalizedMessage());
                    return null;
                }
            }
        } catch (Exception ex) {
            LogUtils.e("Read language data from SDCard file failed with exception: " + ex.getLocalizedMessage());
        }
        return null;
    }

    /**
     * The file name comes from the map's key_lang_code entry; if that entry is absent, get returns
     * null and string concatenation yields the suffix "null".
     */
    private void writeLangToSdCard(Map<String, String> langMap) {
        Context context = RastarSdkCore.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        // Unlike the read path, a null context returns before the permission check.
        if (!RSPermissionManager.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtils.w("Write language data to SDCard file failed: No SDCard write permission");
            return;
        }
        try {
            // is the SDCard available for use?
            if (SDCardUtils.isSDCardEnable()) {
                String filePath =  SDCardUtils.getShareDataPath() + getLangFilePath(langMap.get(KEY_LANG_CODE));
                LogUtils.d("LangManager save filePath -> "+ filePath);

                // The old file is deleted and recreated, and the write below does not append, so
                // the file holds only the newest map.
                FileUtils.createFileByDeleteOldFile(filePath);
                Gson gson = new Gson();
                String json = gson.toJson(langMap);
                String dataToFile = SDKUtils.encodeLocalInfo(json);
                if (FileUtils.writeFileFromString(filePath, dataToFile, false,
                        "UTF-8")) {
                    LogUtils.d("Write language data to SDCard file success");
                } else {
                    LogUtils.e("Write language data to SDCard file failed");
                }
            }
        } catch (Exception ex) {
            LogUtils.e("Write language data to SDCard file failed with exception: " + ex.getMessage());
        }
    }

    public void init(Context context) {
        // The application context is kept, so the store does not hold on to an Activity.
        spHelper = SPHelper.newInstance(context.getApplicationContext(), SP_LANG_LIST_NAME);
    }

    /**
     * A null view is ignored; def is the name of a string resource used when the key has no stored
     * text.
     */
    public static void setLangText(TextView textView, String key, String def) {
        if (textView == null) {
            return;
        }
        Context context = textView.getContext();
        String text = LangManager.getInstance().getLangString(key, def, context);
        textView.setText(text);
    }

    public static void setActivityLangText(Activity activity, String viewName, String key, String def) {
        // viewName is a resource id name; 0 means no such id exists, and the method then does
        // nothing.
        int viewId = ResourcesUtils.getID(viewName, activity);
        if (viewId == 0) {
            return;
        }
        // Throws ClassCastException if the named view is not a TextView.
        TextView textView = activity.findViewById(viewId);
        if (textView != null) {
            String text = LangManager.getInstance().getLangString(key, def, activity);
            textView.setText(text);
        }
    }

    public static void setViewLangText(View view, String viewName, String key, String def) {
        // The view is dereferenced first, so it must not be null.
        Context context = view.getContext();
        int viewId = ResourcesUtils.getID(viewName, context);
        if (viewId != 0) {
            TextView textView = view.findViewById(viewId);
            if (textView != null) {
                String text = LangManager.getInstance().getLangString(key, def, context);
                textView.setText(text);
            }
        }
    }

    /**
     * Creates the store lazily, resolves def from a resource name to text through
     * ResourcesUtils.getString, and returns the stored text for key or that resolved default; for
     * example a key never downloaded yields the resource text.
     */
    private String getLangString(String key, String def, Context context) {
        if (spHelper == null) {
            init(context);
        }
        def = ResourcesUtils.getString(def, context);
        return spHelper.getString(key, def);
    }

    private void syncLanguage(String langCode) {
        String localHashCode = spHelper.getString(KEY_LANG_HASHCODE, "");
        langCode = RastarSdkCore.getInstance().getLanguageCode();
    }

    /**
     * Keeps the downloaded texts (a JSON map of key to text, with key_lang_code) for getLangString
     * and in the language file.
     */
    private void saveLanguage(String data) {
        try {
            // Gson returns null for empty input, which is treated as nothing to save.
            Map<String, String> langMap = new Gson().fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
            if (langMap == null) {
                return;
            }
            // Each pair, key_lang_code included, is stored under its own key; existing keys are
            // overwritten and keys missing from the new map keep their old text.
            for (Map.Entry<String, String> entry : langMap.entrySet()) {
                spHelper.put(entry.getKey(), entry.getValue());
            }
            // Runs after the store is updated, so a failed file write leaves the in-memory lookups
            // intact; its errors are logged inside.
            writeLangToSdCard(langMap);
        } catch (JsonSyntaxException ex) {
            LogUtils.e("Save language data failed: " + ex.getMessage());
        }
    }

    /**
     * Reports to the callback 200 after saving, or 500 with a message when the token request, the
     * download or either response code fails.
     */
    public void downloadLanguage(final String sysLanguage, final RastarCallback callback) {
        UserApiUtils.requestToken(new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // The code checked is the one in the response body, not the HTTP statusCode
                // argument.
                if (200 == responseData.getCode()) {
                    String token = responseData.getData();
                    HashMap<String, String> params = new HashMap<>();
                    // The token from the first request is sent with a fresh timestamp, the core's
                    // channel and app ids, and the caller's system language.
                    params.put("tm",String.valueOf(SDKUtils.getTimeStamp()));
                    params.put("token",token);
                    params.put("cch_id", RastarSdkCore.getInstance().getCCHID());
                    params.put("app_id", RastarSdkCore.getInstance().getAppID());
                    params.put("sys_language", sysLanguage);
                    ApiHttpClient.getInstance().sendRequest(ApiUrl.API_LANG_LIST, params, new ApiCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, ResponseData responseData) {
                            LogUtils.e("Success: " + responseData.getData());
                            if (200 == responseData.getCode()) {
                                // saveLanguage catches JSON errors itself, so a body that fails to
                                // parse is logged there and the callback still gets 200.
                                saveLanguage(responseData.getData());
                                RastarResult.onResult(callback, 200, "Download language success",
                                        null);
                            } else {
                                RastarResult.onResult(callback, 500, "Download language failed: " + responseData.getMsg(),
                                        null);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // Transport or parsing failures of the download request end here with
                            // the throwable's message.
                            RastarResult.onResult(callback, 500, "Download language failed: " + throwable.getMessage(),
                                    null);
                        }
                    });
                } else {
                    RastarResult.onResult(callback, 500, "Download language failed: " + responseData.getMsg(),
                            null);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed token request ends here, and the download request is never sent.
                RastarResult.onResult(callback, 500, "Download language failed: " + throwable.getMessage(),
                        null);
            }
        });
    }
}
