/*
 * Single-method callback; implementations receive the new unread flag each time it changes.
 */
package com.solrotra.sdk.oversea.na.user.observer;

/**
 * Told when the unread state of customer-service messages changes.
 */
public interface CSNoticeObserver {
    void onNoticeStateUpdate(boolean hasUnread);
}
