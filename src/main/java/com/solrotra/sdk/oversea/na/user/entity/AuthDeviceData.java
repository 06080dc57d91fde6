/*
 * Read-only holder of one authorised device's platform type string; nothing in the class sets it.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * One device the account has authorised, identified by its platform type.
 */
public class AuthDeviceData {

    private String pf_type;

    public String getPf_type() {
        return pf_type;
    }
}
