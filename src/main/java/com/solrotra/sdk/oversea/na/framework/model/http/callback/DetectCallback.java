/*
 * ApiHttpClient's DetectCallback request overload calls exactly one of the two methods per
 * request.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;

/**
 * Result of a language detection reply request. Called on the main thread.
 */
public abstract class DetectCallback {

    public abstract void onSuccess(DetectData response);

    public abstract void onFailure(Throwable exception);
}
