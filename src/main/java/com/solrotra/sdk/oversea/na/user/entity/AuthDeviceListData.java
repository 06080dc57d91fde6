/*
 * Wraps the list of authorised devices; the getter hands out the held list itself, not a copy.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import java.util.List;

/**
 * The authorised devices of the account, as the SDK server returns them.
 */
public class AuthDeviceListData {

    private List<AuthDeviceData> device_list;

    public List<AuthDeviceData> getDevice_list() {
        return device_list;
    }
}
