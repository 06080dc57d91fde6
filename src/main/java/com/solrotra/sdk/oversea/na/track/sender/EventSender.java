/*
 * Sends one tracking event to the server as string parameters and reports a single RastarResult to
 * the caller, retrying on failure. send starts the chain at attempt 1, and sendWithRetry wraps
 * postRequest and calls itself with the next attempt number while the result is not 200 and
 * attempts remain. Each postRequest goes to the primary track URL and, only when that request
 * raises an exception, once to the slaver URL if one is set. A reply counts as success only when
 * its body code is 200; every other outcome is reported as 400, which the retry loop treats as
 * retryable.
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
import com.solrotra.sdk.oversea.na.track.entity.RSEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EventSender {

    /**
     * Shared instance, created lazily under the class lock and never replaced afterwards.
     */
    private static volatile EventSender instance;

    private EventSender() {
    }

    /**
     * Takes the class lock on every call, so the first caller creates the instance and concurrent
     * callers all receive that same one.
     */
    public static EventSender getInstance(){
        synchronized (EventSender.class) {
            if (instance == null) {
                instance = new EventSender();
            }
        }
        return instance;
    }

    /**
     * Send event to server.
     *
     * @param context       The Context.
     * @param rsEvent       The RSEvent.
     * @param retryTimes    Retry times when failure happened.
     * @param rastarCallback   The RastarCallback.
     */
    public void send(Context context,RSEvent rsEvent, int retryTimes, RastarCallback rastarCallback) {
        // Attempt numbers start at 1, so retryTimes counts extra attempts: retryTimes 2 allows up
        // to three requests in total, and 0 or a negative value allows only one.
        sendWithRetry(context,rsEvent,1,retryTimes,rastarCallback);
    }

    /**
     * Send with retry.
     *
     * @param context       The Context.
     * @param rsEvent       The RSEvent.
     * @param attemptNumber The number of attempts.
     * @param retryTimes    Retry times when failure happened.
     * @param callback   The RastarCallback.
     */
    private void sendWithRetry(final Context context, final RSEvent rsEvent, final int attemptNumber, final int retryTimes, final RastarCallback callback) {

        LogUtils.d(String.format(Locale.getDefault(), "Sending event(%s) in %d times", rsEvent.getEventId(), attemptNumber));

        postRequest(context,rsEvent, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                // The attempt that just finished is compared with retryTimes: with retryTimes 2,
                // failures on attempts 1 and 2 start attempts 2 and 3, and a failing attempt 3
                // fails 3 <= 2 and is reported. Intermediate failures never reach the caller; only
                // the final result does.
                if (200 != rastarResult.code
                        && attemptNumber <= retryTimes) {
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
     * @param context                 The Context.
     * @param rsEvent            The RSEvent.
     * @param callback            The callback receiving the result.
     */
    private void postRequest(final Context context, final RSEvent rsEvent, final RastarCallback callback) {

        // Every attempt starts again at the primary URL with freshly built params; the slaver URL
        // is never tried first.
        ApiHttpClient.getInstance().post(rsEvent.getTrackUrl(), buildParams(rsEvent), true, new ApiCallback() {
            @Override
            public void onFailure(Throwable t) {
                // Fallback happens only on a transport exception; a reply with a non-200 body code
                // goes straight to the result without touching the slaver URL. A null or empty
                // slaver URL ends this attempt with 400.
                if(TextUtils.isEmpty(rsEvent.getTrackUrlSlaver())) {
                    RastarResult.onResult(callback
                            , 400
                            , "Send event request failed with exception: " + t.getMessage()
                            , null);
                    return;
                }

                LogUtils.d(String.format("Event[%s] send failed with exception, try to resend with slaver server api",
                        rsEvent.getEventId()));

                ApiHttpClient.getInstance().post(rsEvent.getTrackUrlSlaver(), buildParams(rsEvent), true, new ApiCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        // A second exception is not retried here; sendWithRetry decides whether
                        // the whole primary-then-slaver sequence runs again.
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
                        // Same mapping as for the primary reply: only body code 200 counts as
                        // success.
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
                // Success is judged by the code inside the response body; the HTTP statusCode is
                // ignored. A body code of 201, for example, is reported as 400 with the text
                // ending "(msg : 201)".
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


    /**
     * Convert the event values to request params.
     *
     * @param rsEvent The RSEvent.
     * @return The HashMap of params.
     */
    private HashMap<String, String> buildParams(final RSEvent rsEvent) {
        // Every value becomes text through String.valueOf, so a null value is sent as the string
        // "null" and numbers as their decimal text; a null or empty value map yields empty params.
        // The capacity of 1 is only a starting size and the map grows as entries are added.
        HashMap<String, String> params = new HashMap<>(1);
        HashMap<String, Object> eventValues = rsEvent.getEventValues();

        if (null != eventValues && !eventValues.isEmpty()) {
            for (Map.Entry<String, Object> item : eventValues.entrySet()) {
                params.put(item.getKey(), String.valueOf(item.getValue()));
            }
        }

        return params;
    }
}
