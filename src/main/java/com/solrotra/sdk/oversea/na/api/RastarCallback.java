/*
 * Single-method callback that SDK calls use to deliver a RastarResult.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * Receives the result of an SDK call.
 */
public interface RastarCallback {
    void onResult(RastarResult rastarResult);
}
