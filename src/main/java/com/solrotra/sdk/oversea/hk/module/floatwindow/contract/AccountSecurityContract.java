/*
 * Declares the callbacks an account-security page receives and the presenter it drives. The
 * presenter keeps every AccountManagerContract.Presenter operation and adds a password flag:
 * hasPassword reads it, and markPasswordSet records it, as FloatSetPwdFragment does after
 * setPassword returns 200.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.user.entity.AuthDeviceData;
import com.solrotra.sdk.oversea.na.user.entity.RevokeAuthData;

import java.util.List;

/**
 * Account security logic (devices, revoke, platform binding, password flag). Its presenter serves
 * the account page as an AccountManagerContract.Presenter.
 */
public interface AccountSecurityContract {

    interface View {

        /**
         * The code and msg are handed over as the request returned them, with the device list
         * alongside.
         */
        void onAuthDevicesResult(int code, String msg, List<AuthDeviceData> items);

        void onRevokeAuthResult(int code, String msg, RevokeAuthData data);

        void onBindPlatformSuccess(int bindType);

        void onBindPlatformFailed(String msg);
    }

    interface Presenter extends AccountManagerContract.Presenter {

        boolean hasPassword();

        void markPasswordSet();
    }
}
