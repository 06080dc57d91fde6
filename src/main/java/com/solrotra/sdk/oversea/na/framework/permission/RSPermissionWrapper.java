package com.solrotra.sdk.oversea.na.framework.permission;

/**
 * A runtime permission the game asks for, with the name and reason shown for it.
 */
public class RSPermissionWrapper {

    private final String permission;

    private final String name;

    private final String desc;

    public RSPermissionWrapper(String permission) {
        this(permission, permission, "");
    }

    public RSPermissionWrapper(String permission, String name, String desc) {
        this.permission = permission;
        this.name = name;
        this.desc = desc;
    }

    public String getPermission() {
        return permission;
    }

    public String getName() {
        return name;
    }

}
