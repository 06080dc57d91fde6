/*
 * Holds the server's cancel_auth_state flag, which reads false unless set from the answer, since a
 * boolean field defaults to false.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * Result of revoking a device authorisation: whether the server cancelled it.
 */
public class RevokeAuthData {

    private boolean cancel_auth_state;

    public boolean isCancel_auth_state() {
        return cancel_auth_state;
    }
}
