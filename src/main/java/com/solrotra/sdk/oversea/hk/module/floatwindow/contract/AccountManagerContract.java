/*
 * MVP contract for the float window's account page. The view receives messages, cancel notices and
 * results, and the presenter loads authorised devices, revokes an authorisation or binds a
 * platform account.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;
import com.solrotra.sdk.oversea.na.user.entity.AuthDeviceData;
import com.solrotra.sdk.oversea.na.user.entity.RevokeAuthData;

import java.util.List;

/**
 * Account page of the float window. The page's presenter is an AccountSecurityContract.Presenter,
 * which answers through AccountSecurityContract.View; the defaults below hand those answers to the
 * page's own methods.
 */
public interface AccountManagerContract {

    /**
     * View also extends AccountSecurityContract.View, so an implementer writes only the page's own
     * methods, and the defaults below satisfy that interface.
     */
    interface View extends BaseView<Presenter>, AccountSecurityContract.View {

        void showMessage(String message);

        void onUserCanceled(int resultCode);

        void onAuthCancelled(int revokeType);

        void onAuthDevicesLoaded(int code, String msg, List<AuthDeviceData> items);

        void onRevokeResult(int code, String msg, RevokeAuthData data);

        void openResultPage(int bindType);

        /**
         * A page that overrides one of these defaults stops getting that answer through its own
         * method.
         */
        @Override
        default void onAuthDevicesResult(int code, String msg, List<AuthDeviceData> items) {
            onAuthDevicesLoaded(code, msg, items);
        }

        @Override
        default void onRevokeAuthResult(int code, String msg, RevokeAuthData data) {
            onRevokeResult(code, msg, data);
        }

        @Override
        default void onBindPlatformSuccess(int bindType) {
            openResultPage(bindType);
        }

        /**
         * A failed bind shows as a plain message, while a successful one opens the result page
         * with its bind type.
         */
        @Override
        default void onBindPlatformFailed(String msg) {
            showMessage(msg);
        }
    }

    interface Presenter extends BasePresenter {

        void loadAuthDevices();

        void revokeAuthorization(String clientId, String appId);

        void bindPlatformAccount(String platform, int bindType);
    }
}
