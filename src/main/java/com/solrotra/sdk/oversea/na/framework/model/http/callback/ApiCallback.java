/*
 * ApiHttpClient's execute calls onStart once per request and then exactly one of the other two
 * methods; a non-2xx status can still arrive in onSuccess.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

/**
 * Result of an SDK server request: onStart first, then onSuccess with the HTTP status and the
 * parsed body, or onFailure when no readable reply came. Called on the main thread.
 */
public abstract class ApiCallback {

    public abstract void onStart();

    public abstract void onSuccess(int statusCode, ResponseData responseData);

    public abstract void onFailure(Throwable throwable);
}
