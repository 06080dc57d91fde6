/*
 * Immutable wrapper around one permission name, which the manager reads to check and request it.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

/**
 * A runtime permission the game asks for.
 */
public class RSPermissionWrapper {

    private final String permission;

    public RSPermissionWrapper(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
