/*
 * Declares both sides of the email login screen. AccountLoginView lists the callbacks a presenter
 * uses to report the outcomes of sending a code, logging in, unfreezing and resending.
 * AccountLoginPresenter takes the account with either a password or a verification code, plus a
 * loginDialog flag. AccountLoginFragment implements the view.
 */
package com.solrotra.sdk.oversea.hk.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * 类名: AccountLoginContract<br/>
 * 描述: 邮箱登录契约类<br/>
 * 功能: 邮箱登录View和Presenter<br/>
 */
public interface AccountLoginContract {
    interface AccountLoginView extends BaseView<AccountLoginPresenter> {
        void onSendFailed(String msg);
        void showTips(String msg);
        void onLoginFailed(String msg);
        void onExit();
        void onLoginComplete();
        void onAccountError(String msg);
        void onUnfrozen(boolean success);
        void onResendResult(boolean success, String msg);
    }

    interface AccountLoginPresenter extends BasePresenter {
        void sendVcode(String account);
        void loginWithPassword(String account, String pwd, boolean loginDialog);
        void loginWithVcode(String account, String vcode, boolean loginDialog);
    }
}
