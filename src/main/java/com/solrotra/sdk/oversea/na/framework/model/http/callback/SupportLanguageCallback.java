/*
 * onSuccess gets the body text unparsed; only a non-2xx status or a transport error reaches
 * onFailure.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.callback;

/**
 * Result of a supported-languages request: the raw reply body. Called on the main thread.
 */
public abstract class SupportLanguageCallback {

    public abstract void onSuccess(String response);

    public abstract void onFailure(Throwable exception);
}
