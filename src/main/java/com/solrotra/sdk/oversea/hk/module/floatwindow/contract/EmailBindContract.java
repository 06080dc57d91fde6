/*
 * Pairs the email-binding page with its presenter. The page requests a code for an address, then
 * binds that address or replaces curEmail with newEmail. BindEmailFragment passes the typed
 * password, or an empty string when it hides that field.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * Bind or change the email.
 */
public interface EmailBindContract {

    interface View extends BaseView<Presenter> {

        void onSendCodeSuccess(String msg);

        /**
         * BindEmailFragment shows this text in its tip line and re-enables its bind button here.
         */
        void showError(String error);

        /**
         * @param stage 1 sending the code, 2 binding
         */
        void onFailed(int stage, String msg);

        void onBindSuccess();
    }

    interface Presenter extends BasePresenter {

        void sendEmailCode(String email, String pwdEncoded);

        void bindEmail(String email, String vcode, String pwdEncoded);

        void changeEmailBind(String curEmail, String newEmail, String vcode, String pwdEncoded);
    }
}
