/*
 * Builds a query for one of two server paths and sends it as a GET from a new thread named
 * NetUtils. Only an HTTP 200 body is read, as UTF-8, and parsed into a JSONObject. Any other
 * status, a timeout or a parse failure leaves the result null. The callback, if given, runs once
 * after the try block on that worker thread, so UI work in it has to be posted to the main thread.
 */
package com.dorverio.sdk.wrapper.utils;

import com.solrotra.sdk.oversea.na.core.RSProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Requests to the game-platform server, whose base URL is the SDK setting "game_base_url". Each
 * request runs on its own thread, and the callback runs on that thread with the reply JSON
 * ({"ret":int,"type":...}), or with null when the request or the parsing fails.
 */
public class NetUtils {

    public static final String PATH_GAME_URL = "/game/url";
    public static final String PATH_PKG_VERSION = "/game/pkg_version";

    public interface JsonCallBack {
        void execute(JSONObject response);
    }

    /**
     * Asks for the game page URL of a version type. param is an extra query string such as
     * "mdid=..&sdkversion=..".
     */
    public static void getGameUrl(String cchid, String appid, String versionCode, String param, JsonCallBack callBack, String versionType) {
        // Every value is URL-encoded, and null is sent as an empty value. param is appended as
        // given, so its caller encodes it.
        String query = "cch_id=" + encode(cchid) + "&app_id=" + encode(appid)
                + "&version_code=" + encode(versionCode) + "&version_type=" + encode(versionType);
        if (param != null && param.length() > 0) {
            query += "&" + param;
        }
        request(PATH_GAME_URL, query, callBack);
    }

    /**
     * Asks whether a newer package than pkgVersion exists: ret 0 none, 1 forced (type = url),
     * 2 optional (type = {"version","url"}).
     */
    public static void checkNewPkgVersion(int cchid, int appid, String pkgVersion, JsonCallBack callBack) {
        // The int ids are written as plain digits and need no encoding.
        request(PATH_PKG_VERSION, "cch_id=" + cchid + "&app_id=" + appid + "&pkg_version=" + encode(pkgVersion), callBack);
    }

    private static void request(final String path, final String query, final JsonCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    // Read on every request, so a changed setting applies to the next call.
                    String baseUrl = RSProperties.getInstance().getString("game_base_url", "");
                    HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path + "?" + query).openConnection();
                    // Five-second connect and read limits keep a stalled server from holding the
                    // worker thread for long.
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    int code = conn.getResponseCode();
                    // Any other code, 204 or 304 included, is only logged, and the callback gets
                    // null.
                    if (code == 200) {
                        try (InputStream in = conn.getInputStream()) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            int n;
                            // Reads to the end of the stream in 4096-byte chunks, so the whole
                            // reply is gathered before parsing.
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                            response = new JSONObject(out.toString("UTF-8"));
                        }
                    } else {
                        LogUtils.log("NetUtils --> " + path + " responseCode = " + code);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtils.log("NetUtils --> " + path + " error = " + e);
                }
                if (callBack != null) {
                    callBack.execute(response);
                }
            }
        }, "NetUtils").start();
    }

    private static String encode(String value) {
        try {
            // Example: "a b&c" encodes to a+b%26c. UTF-8 support is required on every Java
            // platform, so the empty fallback is not expected to be reached.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
