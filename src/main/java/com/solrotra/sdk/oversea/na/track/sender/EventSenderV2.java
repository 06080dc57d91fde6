/*
 * Sends one V2 tracking event as a form post and reports a single RastarResult to the caller,
 * retrying on failure. The control flow matches the first sender: send starts at attempt 1,
 * sendWithRetry reruns postRequest while the result is not 200 and attempts remain, and
 * postRequest tries the primary URL and, after a transport exception, the slaver URL. The
 * difference is a separate rejection path: a body code of 400 from the primary URL is reported as
 * 500, and 500 stops retrying at once. Parameters are a fixed set of event fields plus a fresh
 * timestamp.
 */
package com.solrotra.sdk.oversea.na.track.sender;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.track.entity.RSEventV2;

import java.util.HashMap;
import java.util.Locale;

public class EventSenderV2 {

    /**
     * Shared instance, created lazily under the class lock and never replaced afterwards.
     */
    private static volatile EventSenderV2 instance;

    private EventSenderV2() {
    }

    /**
     * Takes the class lock on every call, so concurrent first callers all receive the same
     * instance.
     */
    public static EventSenderV2 getInstance() {
        synchronized (EventSenderV2.class) {
            if (instance == null) {
                instance = new EventSenderV2();
            }
        }
        return instance;
    }

    /**
     * Send event to server.
     *
     * @param context     The Context.
     * @param rsEvent     The RSEvent.
     * @param retryTimes  Retry times when failure happened.
     * @param rastarCallback The RastarCallback.
     */
    public void send(Context context, RSEventV2 rsEvent, int retryTimes, RastarCallback rastarCallback) {
        // Attempt numbers start at 1, so retryTimes counts extra attempts: retryTimes 2 allows up
        // to three requests, and 0 or a negative value allows one.
        sendWithRetry(context, rsEvent, 1, retryTimes, rastarCallback);
    }

    /**
     * Send with retry.
     *
     * @param context       The Context.
     * @param rsEvent       The RSEvent.
     * @param attemptNumber The number of attempts.
     * @param retryTimes    Retry times when failure happened.
     * @param callback      The RastarCallback.
     */
    private void sendWithRetry(final Context context, final RSEventV2 rsEvent, final int attemptNumber, final int retryTimes, final RastarCallback callback) {

        LogUtils.d(String.format(Locale.getDefault(), "Sending event(%s) in %d times", rsEvent.getEventId(), attemptNumber));

        postRequest(context, rsEvent, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                // Three outcomes: 200 or no attempts left go straight to the caller; 500 goes to
                // the caller early; any other code with attempts left starts the next attempt.
                // With retryTimes 3, a primary body code 400 on attempt 1 becomes 500 and is
                // reported after one request instead of four.
                if (200 != rastarResult.code
                        && attemptNumber <= retryTimes)  {
                    // Rejected by the server: report without retrying
                    if(500 == rastarResult.code) {
                        if (callback != null) {
                            callback.onResult(rastarResult);
                        }
                        return;
                    }
                    sendWithRetry(context, rsEvent, attemptNumber + 1, retryTimes, callback);
                } else if (callback != null) {
                    callback.onResult(rastarResult);
                }
            }
        });
    }

    /**
     * Post the event by request, falling back to the slaver server api on exception.
     *
     * @param context    The Context.
     * @param rsEvent    The RSEvent.
     * @param callback   The callback receiving the result.
     */
    private void postRequest(final Context context, final RSEventV2 rsEvent, final RastarCallback callback) {

        // Uses postForm rather than the post call of the first sender; params are rebuilt for each
        // request, so ts differs between attempts and between the primary and slaver requests.
        ApiHttpClient.getInstance().postForm(rsEvent.getTrackUrl(), buildParams(rsEvent), new ApiCallback() {
            @Override
            public void onFailure(Throwable t) {
                // Fallback happens only on a transport exception; a null or empty slaver URL ends
                // this attempt with 400.
                if (TextUtils.isEmpty(rsEvent.getTrackUrlSlaver())) {
                    RastarResult.onResult(callback
                            , 400
                            , "Send event request failed with exception: " + t.getMessage()
                            , null);
                    return;
                }

                LogUtils.d(String.format("Event[%s] send failed with exception, try to resend with slaver server api",
                        rsEvent.getEventId()));

                ApiHttpClient.getInstance().postForm(rsEvent.getTrackUrlSlaver(), buildParams(rsEvent), new ApiCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        RastarResult.onResult(callback
                                , 400
                                , "Send event request failed with exception: " + t.getMessage()
                                , null);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData responseData) {
                        // The slaver reply is not remapped: a body code 400 here is reported as
                        // 400 and so stays retryable, unlike the same code from the primary URL.
                        if (200 == responseData.getCode()) {
                            RastarResult.onResult(callback, 200, responseData.getMsg(), responseData.getData());
                        } else {
                            RastarResult.onResult(callback
                                    , 400
                                    , String.format(Locale.getDefault(), "Send event request failed\uff1a http response(%s : %d)", responseData.getMsg(), responseData.getCode())
                                    , null);
                        }
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                if (200 == responseData.getCode()) {
                    RastarResult.onResult(callback, 200, responseData.getMsg(), responseData.getData());
                } else {
                    // Only the primary URL's body code 400 becomes 500, and it passes through the
                    // server's message and data, which the other failure paths replace with null;
                    // 500 is the code sendWithRetry treats as final.
                    if (400 == responseData.getCode()) {
                        RastarResult.onResult(callback, 500, responseData.getMsg(), responseData.getData());
                    } else {
                        // Any other non-200 body code, such as 503, is reported as 400 with the
                        // text ending "(msg : 503)" and is retried.
                        RastarResult.onResult(callback
                                , 400
                                , String.format(Locale.getDefault(), "Send event request failed\uff1a http response(%s : %d)", responseData.getMsg(), responseData.getCode())
                                , null);
                    }
                }
            }
        });
    }

    /**
     * Build the request params from the event.
     *
     * @param rsEvent The RSEvent.
     * @return The HashMap of params.
     */
    private HashMap<String, String> buildParams(final RSEventV2 rsEvent) {
        // Keys are fixed and values come straight from the event getters without conversion; ts is
        // the send time in milliseconds since the epoch, taken on each call rather than stored in
        // the event.
        HashMap<String, String> params = new HashMap<>(1);

        params.put("session_id", rsEvent.getSession_id());
        params.put("from", rsEvent.getFrom());
        params.put("caller_ver", rsEvent.getCaller_ver());
        params.put("type", rsEvent.getType());
        params.put("cch_id", rsEvent.getCch_id());
        params.put("app_id", rsEvent.getApp_id());
        params.put("ver", rsEvent.getVer());
        params.put("properties", rsEvent.getProperties());
        params.put("ts", String.valueOf(System.currentTimeMillis()));

        return params;
    }


}
