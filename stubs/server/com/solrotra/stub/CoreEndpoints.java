/*
 * Answers the SDK core's loopback routes from fixed tables and maps that register() resets, and
 * adds three routes shaped like the Cloud Translation v2 API that check only for a key and the
 * required fields.
 */
package com.solrotra.stub;

import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints of the loopback stand-in for the SDK core: language texts, Firebase token report,
 * tracking (main and backup URL), online presence, mobile area codes, captcha tickets, the SDK's
 * web pages, and the Translation v2 service (detect, languages, translate; a request needs a key).
 */
public final class CoreEndpoints {

    /** While true the track and log URLs (main and backup) answer 503, as a server that is down. */
    public static volatile boolean trackDown = false;

    /** While true the log URLs (main and backup) reject every event with code 400. */
    public static volatile boolean logRejects = false;

    /** Captcha tickets issued, by ticket, with their scene. */
    static final Map<String, String> captchaTickets = new ConcurrentHashMap<>();

    /** Online state by device id. */
    static final Map<String, Boolean> online = new ConcurrentHashMap<>();

    /** Word table of the translation stand-in: one row per meaning, one column per language. */
    private static final List<String> LANGUAGES = Arrays.asList("en", "ko", "ja", "zh");
    private static final String[][] WORDS = {
            {"hello", "안녕하세요", "こんにちは", "你好"},
            {"thanks", "감사합니다", "ありがとう", "谢谢"},
            {"yes", "네", "はい", "是"},
            {"no", "아니요", "いいえ", "不"},
            {"game", "게임", "ゲーム", "游戏"},
            {"friend", "친구", "友達", "朋友"},
            {"guild", "길드", "ギルド", "公会"},
            {"world", "세계", "世界", "世界"},
    };

    /** Language texts of the SDK views, per language. */
    private static final Map<String, String[][]> TEXTS = new HashMap<>();

    static {
        TEXTS.put("en", new String[][]{{"rastar_sdk_exit_title", "Exit"}, {"rastar_sdk_exit_message", "Do you want to exit the game?"}});
        TEXTS.put("ko", new String[][]{{"rastar_sdk_exit_title", "종료"}, {"rastar_sdk_exit_message", "게임을 종료하시겠습니까?"}});
        TEXTS.put("ja", new String[][]{{"rastar_sdk_exit_title", "終了"}, {"rastar_sdk_exit_message", "ゲームを終了しますか？"}});
        TEXTS.put("zh", new String[][]{{"rastar_sdk_exit_title", "退出"}, {"rastar_sdk_exit_message", "确定要退出游戏吗？"}});
    }

    /** Mobile area codes: code, input tip, languages it is the default for. */
    private static final String[][] AREA_CODES = {
            {"1", "10 digits", "en"},
            {"82", "10-11 digits", "ko"},
            {"81", "10-11 digits", "ja"},
            {"886", "9 digits", "zh"},
            {"852", "8 digits", ""},
            {"65", "8 digits", ""},
    };

    private CoreEndpoints() {
    }

    static void register(StubServer server) {
        trackDown = false;
        logRejects = false;
        captchaTickets.clear();
        online.clear();

        server.route(ApiUrl.PATH_LANG_LIST, req -> {
            String lang = language(req.get("sys_language"));
            if (req.get("token").isEmpty()) {
                return StubServer.sdk(401, "token required", null);
            }
            JSONObject data = new JSONObject();
            data.put("key_lang_code", lang);
            String[][] texts = TEXTS.get(lang);
            for (String[] text : texts) {
                data.put(text[0], text[1]);
            }
            data.put("key_lang_hashcode", String.valueOf(data.toString().hashCode()));
            return StubServer.sdk(200, "success", data);
        });

        server.route(ApiUrl.PATH_REPORT_FIREBASE_TOKEN, req -> {
            if (req.get("token").isEmpty() || req.get("uinfo").isEmpty() || req.get("role_id").isEmpty()) {
                return StubServer.sdk(400, "token, uinfo and role_id required", null);
            }
            return StubServer.sdk(200, "success", null);
        });

        StubServer.Handler track = req -> {
            if (trackDown) {
                return StubServer.Response.status(503);
            }
            if (req.get("type").isEmpty() || req.get("app_id").isEmpty()) {
                return StubServer.sdk(400, "type and app_id required", null);
            }
            return StubServer.sdk(200, "success", null);
        };
        server.route(ApiUrl.PATH_TRACK_EVENT, track);
        server.route(ApiUrl.PATH_TRACK_EVENT_BACKUP, track);
        StubServer.Handler log = req -> {
            if (trackDown) {
                return StubServer.Response.status(503);
            }
            if (logRejects) {
                return StubServer.sdk(400, "event rejected", null);
            }
            if (req.get("type").isEmpty() || req.get("app_id").isEmpty()) {
                return StubServer.sdk(400, "type and app_id required", null);
            }
            try {
                new JSONObject(req.get("properties"));
            } catch (Exception e) {
                return StubServer.sdk(400, "properties must be JSON", null);
            }
            return StubServer.sdk(200, "success", null);
        };
        server.route(ApiUrl.PATH_TRACK_LOG, log);
        server.route(ApiUrl.PATH_TRACK_LOG_BACKUP, log);

        server.route(ApiUrl.PATH_ONLINE, req -> {
            String device = req.get("device_id");
            String action = req.get("action");
            if (device.isEmpty()) {
                return StubServer.sdk(400, "device_id required", null);
            }
            if ("online".equals(action) || "heartbeat".equals(action)) {
                online.put(device, true);
            } else if ("offline".equals(action)) {
                online.put(device, false);
            } else {
                return StubServer.sdk(400, "unknown action " + action, null);
            }
            return StubServer.sdk(200, "success", new JSONObject().put("online", online.get(device)));
        });

        server.route(ApiUrl.PATH_MOBILE_AREA_CODE, req -> {
            if (req.get("token").isEmpty()) {
                return StubServer.sdk(401, "token required", null);
            }
            String lang = language(req.get("sys_language"));
            JSONArray list = new JSONArray();
            String[] preferred = AREA_CODES[0];
            for (String[] code : AREA_CODES) {
                list.put(new JSONObject().put("area_code", code[0]).put("mobile_length_input_tip", code[1]));
                if (lang.equals(code[2])) {
                    preferred = code;
                }
            }
            JSONObject data = new JSONObject()
                    .put("default_area_code", preferred[0])
                    .put("default_mobile_length_input_tip", preferred[1])
                    .put("area_code_country_data", list);
            return StubServer.sdk(200, "success", data);
        });

        server.route(ApiUrl.PATH_CAPTCHA, req -> {
            if (req.get("scene").isEmpty()) {
                return StubServer.sdk(400, "scene required", null);
            }
            String ticket = UUID.randomUUID().toString().replace("-", "");
            captchaTickets.put(ticket, req.get("scene"));
            return StubServer.sdk(200, "success", ticket);
        });

        server.route(ApiUrl.PATH_SERVICE_CENTER, req -> page("Customer service", req));
        server.route(ApiUrl.PATH_GIFT_CENTER, req -> page("Gift centre", req));
        server.route(ApiUrl.PATH_DELETE_ACCOUNT, req -> page("Delete account", req));

        server.route(ApiUrl.PATH_GOOGLE_DETECT, req -> {
            StubServer.Response error = checkTranslateRequest(req, "q");
            if (error != null) {
                return error;
            }
            // The real detect call reports its own confidence and reliability, but here they are
            // always 1 and false, and the language comes from detect() alone.
            JSONObject detection = new JSONObject().put("language", detect(req.get("q")))
                    .put("isReliable", false).put("confidence", 1);
            JSONObject data = new JSONObject().put("detections", new JSONArray().put(new JSONArray().put(detection)));
            return StubServer.Response.json(new JSONObject().put("data", data));
        });

        server.route(ApiUrl.PATH_GOOGLE_LANGUAGE, req -> {
            StubServer.Response error = checkTranslateRequest(req);
            if (error != null) {
                return error;
            }
            JSONArray languages = new JSONArray();
            // Cloud Translation v2 lists many more languages; this stub lists only the four
            // columns of the word table.
            for (String lang : LANGUAGES) {
                languages.put(new JSONObject().put("language", lang));
            }
            return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("languages", languages)));
        });

        server.route(ApiUrl.PATH_GOOGLE_TRANSLATE, req -> {
            StubServer.Response error = checkTranslateRequest(req, "q", "target");
            if (error != null) {
                return error;
            }
            String source = req.get("source").isEmpty() ? detect(req.get("q")) : req.get("source");
            String target = req.get("target");
            // Any target outside en, ko, ja and zh is refused here, although the real service
            // accepts many more.
            if (!LANGUAGES.contains(target)) {
                return translateError(400, "Invalid Value: target " + target);
            }
            // Where the real service translates the whole text, translate() here only swaps words
            // found in the eight-row table.
            JSONObject translation = new JSONObject().put("translatedText", translate(req.get("q"), source, target));
            if (req.get("source").isEmpty()) {
                translation.put("detectedSourceLanguage", source);
            }
            JSONObject data = new JSONObject().put("translations", new JSONArray().put(translation));
            return StubServer.Response.json(new JSONObject().put("data", data));
        });
    }

    private static String language(String sysLanguage) {
        String lang = sysLanguage == null ? "" : sysLanguage.toLowerCase();
        int cut = lang.indexOf('-') >= 0 ? lang.indexOf('-') : lang.indexOf('_');
        if (cut > 0) {
            lang = lang.substring(0, cut);
        }
        return TEXTS.containsKey(lang) ? lang : "en";
    }

    private static StubServer.Response page(String title, StubServer.Request req) {
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>app "
                + req.get("app_id") + ", uid " + req.get("uid") + "</p></body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Response checkTranslateRequest(StubServer.Request req, String... required) throws Exception {
        // The real API also takes an OAuth access token in place of a key, but here only a
        // non-empty key parameter passes, and its value is never checked.
        if (req.get("key").isEmpty()) {
            return translateError(403, "The request is missing a valid API key.");
        }
        for (String name : required) {
            if (req.get(name).isEmpty()) {
                return translateError(400, "Required Text: " + name);
            }
        }
        return null;
    }

    private static StubServer.Response translateError(int status, String message) throws Exception {
        JSONObject error = new JSONObject().put("code", status).put("message", message);
        byte[] body = new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8);
        return new StubServer.Response(status, "application/json; charset=utf-8", body);
    }

    /** The language of a text: by its script, else by the word table, else English. */
    static String detect(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.HANGUL) {
                return "ko";
            }
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) {
                return "ja";
            }
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return "zh";
            }
        }
        return "en";
    }

    /** Word by word through the word table; words it lacks stay as they are. */
    static String translate(String text, String source, String target) {
        int from = LANGUAGES.indexOf(source);
        int to = LANGUAGES.indexOf(target);
        if (from < 0 || from == to) {
            return text;
        }
        Map<String, String> table = new LinkedHashMap<>();
        for (String[] row : WORDS) {
            table.put(row[from].toLowerCase(), row[to]);
        }
        StringBuilder out = new StringBuilder();
        for (String word : text.split(" ")) {
            if (out.length() > 0) {
                out.append(' ');
            }
            String translated = table.get(word.toLowerCase());
            out.append(translated == null ? word : translated);
        }
        return out.toString();
    }
}
