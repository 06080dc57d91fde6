/*
 * Generic result contract for captcha checks; CaptchaManager uses it with String tickets.
 */
package com.solrotra.sdk.oversea.na.module.captcha;

/**
 * Outcome of a captcha check: the ticket on success, or cancelled, or failed.
 */
public interface CaptchaCallback<T> {

    void onSuccess(T ticket);

    void onCanceled();

    void onFailed(int code, String message);
}
