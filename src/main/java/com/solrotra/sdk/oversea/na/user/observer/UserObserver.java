/*
 * Single-method callback that carries no data, so listeners learn only that the user became
 * invalid.
 */
package com.solrotra.sdk.oversea.na.user.observer;

/**
 * Told when the current user is no longer valid.
 */
public interface UserObserver {
    void onUserInvalid();
}
