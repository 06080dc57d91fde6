/*
 * Process-wide registry mapping request codes to callbacks. registerCallbackImpl stores one
 * callback per code, and onActivityResult looks the code up and hands over the result code and
 * intent.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes activity results to the callback registered for their request code.
 */
public class RSCallbackManager {

    private static volatile RSCallbackManager instance;

    /**
     * ConcurrentHashMap lets registration and lookup come from different threads, and it rejects
     * null, so registering a null callback throws. Entries are never removed here, so a callback
     * stays live for every later result with the same code.
     */
    private final Map<Integer, RSCallbackManagerImpl.Callback> callbacks = new ConcurrentHashMap<>();

    private RSCallbackManager() {
    }

    public static RSCallbackManager getInstance() {
        if (instance == null) {
            synchronized (RSCallbackManager.class) {
                if (instance == null) {
                    instance = new RSCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * A later registration for the same code replaces the earlier one.
     */
    public void registerCallbackImpl(int requestCode, RSCallbackManagerImpl.Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * True when a callback is registered for the code and took the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        RSCallbackManagerImpl.Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
