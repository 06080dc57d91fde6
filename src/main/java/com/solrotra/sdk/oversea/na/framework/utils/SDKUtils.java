/*
 * Static helpers the SDK uses for request data and display. They cover URL-safe encryption with a
 * fixed local key or the app key, masking of emails and phone numbers, a cached app-device id, a
 * language tag, a nonce, a timestamp, a time zone id and dotted version comparison. The encode
 * helpers and decodeSpecial(String, String) are paired: one maps CipherUtils output into a
 * URL-safe alphabet and the other maps it back.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.TimeZone;

public class SDKUtils {

    /**
     * Removes every '=' and maps '/' to '_' and '+' to '-'; decodeSpecial(String, String) reverses
     * only the two character swaps.
     */
    private static String encodeUrlSafe(String content, String key) {
        return CipherUtils.encrypt(content, key).replaceAll("=", "").replaceAll("/", "_").replaceAll("\\+", "-");
    }

    /**
     * 解析使用特殊密钥加密的字符串
     */
    public static String decodeLocalInfo(String content) {
        return decodeSpecial(content, "DMEzJrkPFGARh7o1");
    }

    /**
     * 解析使用AppKey加密的字符串
     */
    public static String decodeSpecial(String content) {
        return decodeSpecial(content, RastarSdkCore.getInstance().getAppKey());
    }

    /**
     * 使用特殊密钥加密的字符串
     */
    public static String encodeLocalInfo(String content) {
        return encodeUrlSafe(content, "DMEzJrkPFGARh7o1");
    }

    /**
     * 使用AppKey加密的字符们串
     */
    public static String encodeSpecial(String content) {
        return encodeUrlSafe(content, RastarSdkCore.getInstance().getAppKey());
    }

    /**
     * 将电子邮件的手机号码前两位和@之间的字符转换为****
     */
    public static String encryptEmail(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        int start = 2;// 从位置2开始
        int end = content.indexOf("@");
        // A local part shorter than two characters is kept whole before the mask.
        return content.substring(0, Math.min(start, end)) + "****" + content.substring(end);
    }

    /**
     * 将手机号的中间部分字符转换为****
     */
    public static String encryptPhone(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (content.contains("-")) {
            // Keeps up to two characters after the first dash and the last two characters.
            // Example: "+86-13812345678" gives start 6 and end 13, so the result is
            // "+86-13****78".
            int start = Math.min(content.indexOf("-") + 3, content.length());
            int end = Math.max(start, content.length() - 2);
            return content.substring(0, start) + "****" + content.substring(end);
        } else {//手机号
            // Example: "13812345678" becomes "13****78". The max keeps end from moving before
            // start, so "123" becomes "12****3".
            int start = Math.min(2, content.length());
            int end = Math.max(start, content.length() - 2);
            return content.substring(0, start) + "****" + content.substring(end);
        }
    }

    /**
     * 获取 app dev 信息
     */
    public static String getAppDev(Context context) {
        // Computed once and cached under "app_dev". Later changes to the device id or the "app_id"
        // property do not change the stored value.
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String appDev = spHelper.getString("app_dev");
        if (TextUtils.isEmpty(appDev)) {
            // Plain concatenation with no separator between the device id and the app id.
            appDev = SDKDeviceUtils.getSDKDeviceId(context) + RSProperties.getInstance().getString("app_id", "");
            spHelper.put("app_dev", appDev);
            return appDev;
        } else {
            return appDev;
        }
    }

    /**
     * 获取 language 信息
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        // Chinese uses the locale script if present, otherwise derives it from the country.
        // Example: zh-TW with no script gives "zh-Hant", while zh-SG with no script gives just
        // "zh".
        if (locale.getLanguage().equals("zh")) {
            String script = locale.getScript();
            if (TextUtils.isEmpty(script)) {
                if (Locale.getDefault().getCountry().equals("CN")) {
                    script = "Hans";
                }
                if (Locale.getDefault().getCountry().equals("TW") || Locale.getDefault().getCountry().equals("HK")) {
                    script = "Hant";
                }
            }
            if (TextUtils.isEmpty(script)) {
                return locale.getLanguage();
            }
            return locale.getLanguage() + "-" + script;
        }
        // Java reports Indonesian with the legacy code "in"; it is mapped to the current "id".
        if (locale.getLanguage().equals("in")) {
            return "id";
        }
        if (locale.getLanguage().equals("vi")) {
            return "vi";
        }
        return locale.getLanguage();
    }

    /**
     * 获取 nonce
     */
    public static String getNonce(int length) {
        SecureRandom random = new SecureRandom();
        StringBuffer stringBuffer = new StringBuffer();
        // Each character is drawn uniformly from 36 lowercase alphanumerics using SecureRandom.
        for (int i = 0; i < length; i++) {
            stringBuffer.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
        }
        // Reached only when length is 0 or negative; the nonce then becomes the epoch seconds
        // followed by "ab".
        if (TextUtils.isEmpty(stringBuffer.toString())) {
            return System.currentTimeMillis() / 1000 + "ab";
        }
        return stringBuffer.toString();
    }

    /**
     * 获取 timestamp
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 获取 timezone_id
     */
    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 根据版本号判断是否有新版本，newVersion 表示服务器版本号，oldVersion 表示当前使用的版本号
     */
    public static boolean isNewVersion(String oldVersion, String newVersion) {
        // Compares segments numerically over the shorter length. Example: old "1.2.9" and new
        // "1.10" give true because 10 > 2 at index 1. Any non-numeric segment that is reached
        // gives false.
        if(!TextUtils.isEmpty(oldVersion)&&!TextUtils.isEmpty(newVersion)) {
            String[] oldVer = oldVersion.split("\\.");
            String[] nowVer = newVersion.split("\\.");
            int interval = oldVer.length > nowVer.length ? nowVer.length : oldVer.length;
            for (int i = 0; i < interval; i++) {
                try {
                    int nowNum = Integer.parseInt(nowVer[i]);
                    int oldNum = Integer.parseInt(oldVer[i]);
                    if (nowNum > oldNum) {
                        return true;
                    }
                    if (nowNum < oldNum) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }

            // With every shared segment equal, only a longer new version counts as newer, so "1.2"
            // to "1.2.0" is true.
            return nowVer.length > oldVer.length;

        }else{
            return false;
        }
    }

    /**
     * 解析使用指定密钥加密的字符串
     */
    public static String decodeSpecial(String content, String key) {
        // Maps '_' back to '/' and '-' back to '+'; the "\\+" replacement string yields a literal
        // plus sign.
        content = content.replaceAll("_", "/").replaceAll("-", "\\+");
        return CipherUtils.decrypt(content, key);
    }
}
