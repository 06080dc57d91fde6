/*
 * Connects the account-security view to RastarSdkUser. It reads the cached AccountInfo for the
 * password flag, fetches and revokes authorized devices, binds platform accounts and marks the
 * password as set. Each remote call hands its RastarResult to the view through a matching
 * callback, with the Gson-parsed payload only on code 200 and null otherwise. Platform binding
 * instead treats code 2007 as success, and subscribe and unSubscribe do nothing.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.solrotra.sdk.oversea.hk.module.floatwindow.contract.AccountSecurityContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.AuthDeviceListData;
import com.solrotra.sdk.oversea.na.user.entity.RevokeAuthData;

public class AccountSecurityPresenter implements AccountSecurityContract.Presenter {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Activity activity;
    private AccountSecurityContract.View view;

    public AccountSecurityPresenter(Activity activity, AccountSecurityContract.View view) {
        this.activity = activity;
        this.view = view;
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public boolean hasPassword() {
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (accountInfo == null)
            return false;
        return accountInfo.getIsPasswordSet() != 0;

    }

    @Override
    public void loadAuthDevices() {
        RastarSdkUser.getInstance().getAuthDeviceList(activity, new RastarCallback() {
            @Override
            public void onResult(final RastarResult result) {
                // Only a 200 reply carries device data to parse; other codes pass null so the view
                // can rely on result.msg.
                if (200 == result.code) {
                    AuthDeviceListData data = new Gson().fromJson(result.data, AuthDeviceListData.class);
                    view.onAuthDevicesResult(result.code, result.msg, data.getDevice_list());
                } else {
                    view.onAuthDevicesResult(result.code, result.msg, null);
                }
            }
        });
    }

    @Override
    public void revokeAuthorization(String clientId, String appId) {
        RastarSdkUser.getInstance().revokeAuth(activity, clientId, appId, new RastarCallback() {
            @Override
            public void onResult(final RastarResult result) {
                if (200 == result.code) {
                    RevokeAuthData data = new Gson().fromJson(result.data, RevokeAuthData.class);
                    view.onRevokeAuthResult(result.code, result.msg, data);
                } else {
                    view.onRevokeAuthResult(result.code, result.msg, null);
                }
            }
        });
    }

    @Override
    public void bindPlatformAccount(String platform, int bindType) {
        RastarSdkUser.getInstance().bindPlatformAccount(activity, platform, bindType, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                // Binding treats 2007 rather than 200 as success, the same code the bind calls in
                // the other presenters check.
                if (2007 == result.code) {
                    view.onBindPlatformSuccess(bindType);
                } else {
                    view.onBindPlatformFailed(result.msg);
                }
            }
        });
    }

    @Override
    public void markPasswordSet() {
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // Only changes the flag from 0 to 1 and saves the account through updateAccountInfo. An
        // account whose flag is already set, or no account, is left untouched, so repeat calls
        // write nothing.
        if (accountInfo != null && accountInfo.getIsPasswordSet() == 0) {
            accountInfo.setIsPasswordSet(1);
            RastarSdkUser.getInstance().updateAccountInfo(activity.getApplicationContext(), accountInfo);
        }
    }
}
