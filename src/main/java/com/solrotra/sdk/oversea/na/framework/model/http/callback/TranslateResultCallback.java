/*
 * ApiHttpClient calls onSuccess only with a non-null TranslateData from a 2xx reply; any other
 * outcome goes to onFailure.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;

/**
 * Result of a translation reply request. Called on the main thread.
 */
public abstract class TranslateResultCallback {

    public abstract void onSuccess(TranslateData response);

    public abstract void onFailure(Throwable exception);
}
