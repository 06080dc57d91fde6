/*
 * Sends every request as a form-encoded POST on a pooled daemon thread and returns the outcome
 * through a main-thread Handler. The public entry points differ only in how the reply is judged:
 * SDK-server calls go through execute, which parses the {code, msg, data} form, while the three
 * request overloads check the status and decode Translation v2 replies with Gson. All of them end
 * in call, which opens the connection, writes the form, reads the body and turns any throw into
 * the failure callback.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.SupportLanguageCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * HTTP client of the SDK: form-encoded POSTs made with HttpURLConnection on worker threads, with
 * every callback delivered on the main thread.
 */
public class ApiHttpClient {

    /**
     * Applied separately to connecting and to each read, so a slow reply can take longer than 15
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private static volatile ApiHttpClient instance;

    /**
     * A cached pool starts a new thread when none is idle, so requests never wait behind each
     * other; daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ApiHttpClient");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Gson gson = new Gson();

    /** What a request does with its reply, on a worker thread; a throw counts as a failure. */
    private interface Reply {
        void onReply(int status, String body) throws Exception;
    }

    private ApiHttpClient() {
    }

    /**
     * Double-checked locking on the volatile field creates one instance even when the first calls
     * come from several threads.
     */
    public static ApiHttpClient getInstance() {
        if (instance == null) {
            synchronized (ApiHttpClient.class) {
                if (instance == null) {
                    instance = new ApiHttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * post, postForm and sendRequest all go straight to execute and behave the same.
     */
    public void post(String url, HashMap<String, String> params, ApiCallback callback) {
        execute(url, params, callback);
    }

    /**
     * Same request as post(url, params, callback); the flag is passed as true by the event sender
     * and changes nothing here.
     */
    public void post(String url, HashMap<String, String> params, boolean flag, ApiCallback callback) {
        execute(url, params, callback);
    }

    public void postForm(String url, HashMap<String, String> params, ApiCallback callback) {
        execute(url, params, callback);
    }

    public void sendRequest(String url, HashMap<String, String> params, ApiCallback callback) {
        execute(url, params, callback);
    }

    public void request(String url, HashMap<String, String> params, final DetectCallback callback) {
        // Decoding runs on the worker thread; only the finished DetectData is posted to the main
        // thread.
        call(url, params, (status, body) -> {
            DetectData data = parse(status, body, DetectData.class);
            mainHandler.post(() -> callback.onSuccess(data));
        }, callback::onFailure);
    }

    public void request(String url, HashMap<String, String> params, final SupportLanguageCallback callback) {
        call(url, params, (status, body) -> {
            // The body is passed on as it came; only a non-2xx status turns into a failure.
            checkStatus(status);
            mainHandler.post(() -> callback.onSuccess(body));
        }, callback::onFailure);
    }

    public void request(String url, HashMap<String, String> params, final TranslateResultCallback callback) {
        call(url, params, (status, body) -> {
            TranslateData data = parse(status, body, TranslateData.class);
            mainHandler.post(() -> callback.onSuccess(data));
        }, callback::onFailure);
    }

    /**
     * A body in the {code, msg, data} form goes to onSuccess whatever the HTTP status; any other
     * reply, or no reply, goes to onFailure.
     */
    private void execute(String url, HashMap<String, String> params, final ApiCallback callback) {
        // Posted before the work is submitted, so onStart always reaches the main queue ahead of
        // the success or failure post.
        mainHandler.post(callback::onStart);
        call(url, params, (status, body) -> {
            ResponseData data;
            // When the body does not parse, a non-2xx status replaces the parse error with a
            // status error. For example, a 502 with an HTML page fails as "HTTP status 502", while
            // a 200 with the same page fails with the JSONException.
            try {
                data = ResponseData.parse(body);
            } catch (Exception e) {
                checkStatus(status);
                throw e;
            }
            mainHandler.post(() -> callback.onSuccess(status, data));
        }, callback::onFailure);
    }

    /**
     * Status is checked before decoding; an empty body makes Gson return null, which becomes an
     * "Empty reply" failure.
     */
    private <T> T parse(int status, String body, Class<T> type) throws IOException {
        checkStatus(status);
        T data = gson.fromJson(body, type);
        if (data == null) {
            throw new IOException("Empty reply");
        }
        return data;
    }

    private static void checkStatus(int status) throws IOException {
        if (status < 200 || status >= 300) {
            throw new IOException("HTTP status " + status);
        }
    }

    private void call(final String url, final HashMap<String, String> params, final Reply reply,
                      final Consumer<Throwable> onFailure) {
        // Everything below runs on the worker thread. Any throw lands in the catch, including a
        // URL that cannot be built, such as an empty field before ApiUrl.init.
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The form is encoded before the output stream is opened, so an encoding failure
                // sends nothing.
                byte[] form = encodeForm(params).getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and up are read from the error stream, so their bodies still
                // reach reply. That stream can be null, which readAll treats as an empty body.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                reply.onReply(status, readAll(in));
            } catch (Throwable t) {
                LogUtils.e("Request " + url + " failed: " + t);
                mainHandler.post(() -> onFailure.accept(t));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    private static String encodeForm(HashMap<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Null params send an empty body, a null value is sent as an empty one, and HashMap order
        // decides the order of the pairs. For example, {a="x y", b=null} gives "a=x+y&b=", with
        // the two pairs in either order.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Bytes are collected in full and decoded once, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
