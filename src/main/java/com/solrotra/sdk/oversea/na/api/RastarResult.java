/*
 * Plain result holder with public mutable fields, created directly or through the static helper.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * Result of an SDK call: a result code, a message and data (text, often JSON).
 */
public class RastarResult {

    public int code;
    public String msg;
    public String data;

    /**
     * Argument order is code, data, msg, unlike the helper's code, msg, data; swapping them
     * silently mixes up message and data.
     */
    public RastarResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    /**
     * Hands a new result to the callback; does nothing when the callback is null.
     */
    public static void onResult(RastarCallback callback, int code, String msg, String data) {
        if (callback != null) {
            callback.onResult(new RastarResult(code, data, msg));
        }
    }

    @Override
    public String toString() {
        return "RastarResult{code=" + code + ", msg='" + msg + "', data='" + data + "'}";
    }
}
