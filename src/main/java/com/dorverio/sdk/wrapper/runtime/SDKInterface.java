/*
 * Exposes Java methods to the game page's JavaScript through @JavascriptInterface, so every call
 * arrives on the WebView's bridge thread rather than the UI thread. Calls that start SDK flows
 * (account, payment, event uploads) are posted to the main looper through mDeliver and return
 * nothing. Getters, cache queries and a few direct calls run synchronously and hand their value
 * straight back to the script. Work is delegated to the SDKProxy and SkuProxy singletons, the
 * download and preload controls, ResCacheControl, and WebIntercepter for cache lookups. Most
 * methods that need the activity return "", 0 or nothing when it is null, and JSON parse failures
 * are printed and fall back to those same defaults.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;

import com.dorverio.sdk.wrapper.runtime.download.DownLoadControl;
import com.dorverio.sdk.wrapper.runtime.gameFileLogger.GameFileLogger;
import com.dorverio.sdk.wrapper.sdk.SDKProxy;
import com.dorverio.sdk.wrapper.sdk.SkuProxy;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKInterface {

    public static final String TAG = "SDKInterface";
    private boolean isSwitchAction = false;
    private RuntimeActivity mActivity;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread instead of the
     * JavaScript bridge thread that invoked the method.
     */
    private Handler mDeliver;

    public SDKInterface(RuntimeActivity activity) {
        mDeliver = new Handler(Looper.getMainLooper());
        mActivity = activity;
    }

    /**
     * Delegates to the activity with a null argument; what is loaded for null is decided by
     * RuntimeActivity.loadGameUrl.
     */
    @JavascriptInterface
    public void ReloadGame() {
        sendLog("call ReloadGame.");
        if (mActivity == null) {
            return;
        }

        this.mActivity.loadGameUrl(null);
    }

    /**
     * Passes the script's version string unchanged, with the second argument fixed to true.
     */
    @JavascriptInterface
    public void loadGameUrlByVersion(String versionType) {
        if (mActivity == null) {
            return;
        }
        this.mActivity.loadGameUrlByVersion(versionType, true);
    }

    /**
     * On API 28 and above, returns the display cutout's safe top inset in pixels from the decor
     * view's root insets. It returns 0 on older releases, when the insets are still null because
     * the view is not yet attached, or when there is no cutout.
     */
    @JavascriptInterface
    public int getSafeTopHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets == null) {
                return 0;
            }
            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
            if (displayCutout != null && displayCutout.getBoundingRects() != null) {
                LogUtils.log("getSafeTopHeight + " + displayCutout.getSafeInsetTop());
                return displayCutout.getSafeInsetTop();
            }
        }
        return 0;
    }
    /**
     * getRealMetrics gives the full physical display height, including system bar areas, not just
     * the app window's height.
     */
    @JavascriptInterface
    public int getdisplayHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Handled as a reload: ReloadGame is posted to the main thread, not called on the bridge
     * thread.
     */
    @JavascriptInterface
    public void ChukaiShowLogin() {
        sendLog("call ChukaiShowLogin.");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                ReloadGame();
            }
        });
    }

    @JavascriptInterface
    public void ChukaiLogout() {
        sendLog("call ChukaiLogout.");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().userSwitch();
            }
        });
    }

    @JavascriptInterface
    public void userInvalid() {
        sendLog("call ChukaiLogout.");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().userInvalid();
            }
        });
    }

    /**
     * The payment payload is logged verbatim and forwarded as an opaque string; SDKProxy.userPay
     * does the parsing.
     */
    @JavascriptInterface
    public void ChukaiPay(final String data) {
        sendLog("call ChukaiPay. -> data ->  " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().userPay(data);
            }
        });
    }

    /**
     * This method and the upload calls below all follow one pattern: log the raw string, then post
     * it unparsed to the matching SDKProxy method on the UI thread.
     */
    @JavascriptInterface
    public void ChukaiUploadCreate(final String data) {
        sendLog("call ChukaiUploadCreate. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadCreate(data);
            }
        });
    }

    /**
     * Called directly rather than posted through mDeliver, so the activity method runs on the
     * bridge thread.
     */
    @JavascriptInterface
    public void openFacebook(String pageID, String httpUrl) {
        mActivity.openFacebook(pageID, httpUrl);
    }

    @JavascriptInterface
    public void openDiscord(String groupId, String url) {
        mActivity.openDiscord(groupId, url);
    }

    @JavascriptInterface
    public void ChukaiUploadEnter(final String data) {
        sendLog("call ChukaiUploadEnter. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadEnter(data);
            }
        });
    }

    @JavascriptInterface
    public void ChukaiUploadLevelUp(final String data) {
        sendLog("call ChukaiUploadLevelUp. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadLevelUp(data);
            }
        });
    }

    @JavascriptInterface
    public void ChukaiUploadChangeName(final String data) {
        sendLog("call ChukaiUploadChangeName. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadChangeName(data);
            }
        });
    }

    @JavascriptInterface
    public void ChukaiEnterGameCom(final String data) {

        sendLog("call ChukaiEnterGameCom. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadEnterGameCom(data);
            }
        });
    }
    @JavascriptInterface
    public void openBrowserByUrl(String url) {
        if (this.mActivity == null) {
            return;
        }
        mActivity.openBrowserByUrl(url);
     }

    @JavascriptInterface
    public void ChukaiFinishTask(final String data) {
        sendLog("call ChukaiFinishTask. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadFinishTask(data);
            }
        });
    }

    @JavascriptInterface
    public void ChukaiGetHonor(final String data) {
        sendLog("call ChukaiGetHonor. data -> " + data);
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadHonor(data);
            }
        });
    }

    /**
     * Carries no payload; the online and offline notices differ only in which SDKProxy method they
     * reach.
     */
    @JavascriptInterface
    public void uploadGameOnline() {
        sendLog("call uploadGameOnline. -> ");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadGameOnline();
            }
        });
    }

    @JavascriptInterface
    public void uploadGameOffeline() {
        sendLog("call uploadGameOffeline. -> ");
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().uploadGameOffeline();
            }
        });
    }


    /**
     * Both the list string and its separator reach SkuProxy unchanged on the UI thread; results
     * are not returned here.
     */
    @JavascriptInterface
    public void querySkuDetailsAsync(final String data, final String separator) {
        mDeliver.post(new Runnable() {
            @Override
            public void run() {
                SkuProxy.getInstance().querySkuDetailsAsync(data, separator);
            }
        });
    }

    /**
     * Writes synchronously on the bridge thread through the GameFileLogger singleton, with no
     * main-thread hop.
     */
    @JavascriptInterface
    public void sendGameLog(String message) {
        GameFileLogger.getInstance().log(message);
    }

    // Converts the JSON object into a key/value map before passing the event on
    @JavascriptInterface
    public void uploadAFEvent(String eventName, String jsonData) {
        mDeliver.post(new Runnable() {
            @Override
            public void run() {

                // A null or empty payload still sends the event, but with a null map rather than
                // an empty one.
                if (jsonData == null || jsonData.length() == 0) {
                    SDKProxy.getInstance().uploadAFEvent(eventName, null);
                    return;
                }

                // Each top-level key is copied with the value org.json produced, so nested data is
                // not flattened. For example, {"level":5,"tags":["a"]} gives level→Integer 5 and
                // tags→JSONArray.
                try {
                    HashMap<String, Object> valueMap = new HashMap<>();
                    JSONObject jsonObject = new JSONObject(jsonData);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = jsonObject.get(key);
                        valueMap.put(key, value);
                    }
                    SDKProxy.getInstance().uploadAFEvent(eventName, valueMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This getter and the ones below run synchronously on the bridge thread so their return value
     * reaches the script directly.
     */
    @JavascriptInterface
    public String getSDKVersion() {
        sendLog("getSDKVersion do.");

        return SDKProxy.getInstance().getSdkVersion();

    }

    @JavascriptInterface
    public String getSDKDeviceBrand() {
        sendLog("getSDKDeviceBrand do.");

        return SDKProxy.getInstance().getSDKDeviceBrand();
    }

    @JavascriptInterface
    public String getSDKDeviceModel() {
        sendLog("getSDKDeviceModel do.");

        return SDKProxy.getInstance().getSDKDeviceModel();
    }

    /**
     * The device-id lookup needs the activity as a context, so without one the script gets "".
     */
    @JavascriptInterface
    public String getSDKDev() {
        sendLog("getSDKDev do.");
        if (this.mActivity == null) {
            return "";
        }

        return SDKProxy.getInstance().getSDKDeviceId(this.mActivity);

    }

    @JavascriptInterface
    public String getSDKMac() {
        sendLog("getSDKMac do.");
        if (this.mActivity == null) {
            return "";
        }

        return SDKProxy.getInstance().getSDKMac(this.mActivity);
    }

    @JavascriptInterface
    public boolean checkBindMobile() {
        sendLog("checkBindMobile");
        return SDKProxy.getInstance().checkBindMobile();
    }

    @JavascriptInterface
    public String getSDKIMEI() {
        sendLog("getSDKIMEI do.");
        if (this.mActivity == null) {
            return "";
        }


        return SDKProxy.getInstance().getSDKIMEI(this.mActivity);
    }

    /**
     * Needs an attached activity like the neighbouring getters, even though getMd_id itself takes
     * no argument.
     */
    @JavascriptInterface
    public String getSDKMDid() {
        sendLog("getSDKMDid do.");
        if (this.mActivity == null) {
            return "";
        }
        return SDKProxy.getInstance().getMd_id();
    }

    /**
     * Looks up this app's own PackageInfo and returns versionCode as a decimal string, e.g. 42 →
     * "42". It returns "" when there is no activity, no package name, or the lookup fails.
     */
    @JavascriptInterface
    public String getGameVersionCode() {
        sendLog("getGameVersionCode do.");
        if (this.mActivity == null) {
            return "";
        }

        String packageName = mActivity.getApplication().getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }

        try {
            PackageInfo packageInfo = this.mActivity.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return "";
            }

            return packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return "";
    }

    @JavascriptInterface
    public String getGamePackageName() {
        sendLog("getGamePackageName do.");
        if (this.mActivity == null) {
            return "";
        }

        return mActivity.getApplication().getPackageName();
    }

    /**
     * Uses only the first locale of the default list and joins its language and region with "-",
     * e.g. "en-US". A locale without a region yields "en-" because getCountry returns "".
     */
    @JavascriptInterface
    public String getSysLanguage() {
        LocaleList localeList = LocaleList.getDefault();
        Locale local = localeList.get(0);
        String language = local.getLanguage();
        String country = local.getCountry();
        return language+"-"+country;
    }

    /**
     * Same lookup as getGameVersionCode, but versionName is returned as stored, which can be null.
     */
    @JavascriptInterface
    public String getGameVersionName() {
        sendLog("getGameVersionName do.");
        if (this.mActivity == null) {
            return "";
        }

        String packageName = mActivity.getApplication().getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }

        try {
            PackageInfo packageInfo = this.mActivity.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return "";
            }

            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return "";
    }

    /**
     * Shares by reusing saveImage with saveToLibrary fixed to 1.
     */
    @JavascriptInterface
    public void shareImage(String imgData, String shareTitle) {

        if (mActivity == null) {
            return;
        }

        this.saveImage(imgData, 1, shareTitle);
        sendLog("shareImage do.");
    }

    /**
     * SDKProxy decodes imgData to a Bitmap. That bitmap, the saveToLibrary flag and the title then
     * go to requestPermission, which decides what is saved or shared.
     */
    @JavascriptInterface
    public void saveImage(String imgData, int saveToLibrary, String shareTitle) {
        if (mActivity == null) {
            return;
        }

        sendLog("shareImage do.");
        Bitmap bitmap = SDKProxy.getInstance().stringToBitmap(imgData);
        SDKProxy.getInstance().requestPermission(mActivity, bitmap, saveToLibrary, shareTitle);
    }

    /**
     * Any exception from the SDK dialog is printed and swallowed, so the script never sees a
     * failure.
     */
    @JavascriptInterface
    public void showExitDialog() {
        try {
            SDKProxy.getInstance().showExitDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects {"host":..., "fileNames":[...]} plus optional ints limitSpeed (default 800),
     * isWifiLimit (default 1) and callJs (default 1); only the value 1 becomes true for the two
     * flags. For example, {"host":"h","fileNames":["a.png"]} calls startDownLoad("h", ["a.png"],
     * true, 800, true). It returns that method's result, or 0 when there is no activity or
     * host/fileNames is missing or malformed.
     */
    @JavascriptInterface
    public int StartPreLoad(String data) {
        sendLog("call StartPreLoad. data -> " + data);
        if (mActivity == null) {
            return 0;
        }

        try {
            JSONObject json = new JSONObject(data);
            String host = json.getString("host");
            JSONArray jsonArray = json.getJSONArray("fileNames");
            int limitSpeed = 800, isWifiLimit = 1, callJs = 1;
            if (json.has("limitSpeed")) {
                limitSpeed = json.getInt("limitSpeed");
            }
            if (json.has("isWifiLimit")) {
                isWifiLimit = json.getInt("isWifiLimit");
            }
            if (json.has("callJs")) {
                callJs = json.getInt("callJs");
            }
            String[] fileNames = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                fileNames[i] = jsonArray.getString(i);
            }
            return PreloadResControl.getInstance().startDownLoad(host, fileNames, isWifiLimit == 1, limitSpeed, callJs == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Failures from the download control are printed and ignored; nothing is reported back to the
     * script.
     */
    @JavascriptInterface
    public void setDownLoadMaxThread(int max) {
        try {
            DownLoadControl.getInstance().setMaxThreadCount(max);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the uncached names joined with a trailing comma, e.g. ["a","b"] with only b cached
     * gives "a,". It returns "" both when everything is cached and when the JSON cannot be read.
     */
    @JavascriptInterface
    public String getNoCacheFiles(String jstring) {
        try {
            JSONObject json = new JSONObject(jstring);
            JSONArray fileNames = json.getJSONArray("fileNames");
            String noCachedFiles = "";
            for (int i = 0; i < fileNames.length(); i++) {
                String fileName = fileNames.getString(i);
                if (!isFileCached(fileName)) {
                    noCachedFiles += fileName + ",";
                }
            }
            return noCachedFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resolution goes through WebIntercepter.getCacheFile, which returns null for a missing file
     * or one outside the cache root. Either case, or any exception, yields false.
     */
    @JavascriptInterface
    public boolean isFileCached(String fileName) {
        try {
            File file = WebIntercepter.getInstance().getCacheFile(fileName);
            if (file != null) {
                return file.exists();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Expects {"infos":[...]} and hands the array unchanged to ResCacheControl; parse errors are
     * only printed.
     */
    @JavascriptInterface
    public void tryFixFiles(String data) {
        if (this.mActivity == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsonArray = json.getJSONArray("infos");
            ResCacheControl.getInstance().tryFixFiles(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openServiceCenter() {
        if (mActivity == null) {
            return;
        }

        SDKProxy.getInstance().openServiceCenter();
    }

    @JavascriptInterface
    public void openAccountCenter() {
        if (mActivity == null) {
            return;
        }

        SDKProxy.getInstance().openAccountCenter();
    }

    /**
     * Answered synchronously on the bridge thread so the script gets the boolean back directly.
     */
    @JavascriptInterface
    public boolean isRewardedVideoAvailable(String adsPlaceId, String data) {
        return SDKProxy.getInstance().isRewardedVideoAvailable(adsPlaceId, data);
    }

    @JavascriptInterface
    public void showRewardedVideo(String adsPlaceId, String data) {
        SDKProxy.getInstance().showRewardedVideo(adsPlaceId, data);
    }

    @JavascriptInterface
    public void openGradeView() {
        if (this.mActivity == null) {
            return;
        }
        sendLog("openGradeView do.");
        SDKProxy.getInstance().showScoreView();
    }

    /**
     * Returns a fixed constant regardless of device or SDK state.
     */
    @JavascriptInterface
    public String getScoreKey() {
        return "google";
    }

    /**
     * Prefixes TAG so bridge messages can be told apart in the shared LogUtils output.
     */
    private void sendLog(String msg) {
        LogUtils.log(TAG + " --> " + msg);
    }

}
