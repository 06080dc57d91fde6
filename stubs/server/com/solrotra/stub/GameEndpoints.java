/*
 * Answers the wrapper's game-page and package-update requests as {ret, type} JSON, built from a
 * page map and release fields that register() resets and tests change through setPage and
 * setRelease.
 */
package com.solrotra.stub;

import com.dorverio.sdk.wrapper.utils.NetUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints of the loopback stand-in (see StubServer) for the game-platform server the wrapper's
 * NetUtils calls: the game page URL of a version type, and the package update check. Answers
 * {ret, type}, computed from the request and a small in-memory state that tests may set; the
 * state starts afresh with each register().
 */
public final class GameEndpoints {
    /** ret: the app ids are missing or not numbers. */
    public static final int RET_BAD_APP = 101;
    /** ret: no game page for the version type asked. */
    public static final int RET_NO_VERSION = 102;

    /** Version type -> page path on this server. */
    private static final Map<String, String> pages = new ConcurrentHashMap<>();
    private static int latestCode;
    private static String latestName;
    private static int forceBelowCode;
    private static String downloadUrl;

    private GameEndpoints() {
    }

    static void register(StubServer server) {
        pages.clear();
        pages.put("1", "/h5/1/index.html");
        setRelease(0, "", 0, "");
        server.route(NetUtils.PATH_GAME_URL, req -> StubServer.Response.json(gameUrl(server, req)));
        server.route(NetUtils.PATH_PKG_VERSION, req -> StubServer.Response.json(pkgVersion(req)));
    }

    /** The page of a version type: a path on this server. */
    public static void setPage(String versionType, String path) {
        pages.put(versionType, path);
    }

    /**
     * The newest package (versionCode, versionName) and where to get it; packages below
     * forceBelowCode must update. latestCode 0 means no release.
     */
    public static void setRelease(int latestCode, String latestName, int forceBelowCode, String downloadUrl) {
        GameEndpoints.latestCode = latestCode;
        GameEndpoints.latestName = latestName;
        GameEndpoints.forceBelowCode = forceBelowCode;
        GameEndpoints.downloadUrl = downloadUrl;
    }

    private static JSONObject gameUrl(StubServer server, StubServer.Request req) throws Exception {
        if (!isNumber(req.get("cch_id")) || !isNumber(req.get("app_id"))) {
            return ret(RET_BAD_APP, "");
        }
        String page = pages.get(req.get("version_type"));
        if (page == null) {
            return ret(RET_NO_VERSION, "");
        }
        return ret(0, server.baseUrl() + page);
    }

    private static JSONObject pkgVersion(StubServer.Request req) throws Exception {
        if (!isNumber(req.get("cch_id")) || !isNumber(req.get("app_id")) || !isNumber(req.get("pkg_version"))) {
            return ret(RET_BAD_APP, "");
        }
        int pkg = Integer.parseInt(req.get("pkg_version"));
        if (pkg < forceBelowCode) {
            return ret(1, downloadUrl);
        }
        if (pkg < latestCode) {
            return new JSONObject().put("ret", 2)
                    .put("type", new JSONObject().put("version", latestName).put("url", downloadUrl));
        }
        return ret(0, "");
    }

    private static JSONObject ret(int ret, String type) throws Exception {
        return new JSONObject().put("ret", ret).put("type", type);
    }

    private static boolean isNumber(String s) {
        return s.matches("\\d+");
    }
}
