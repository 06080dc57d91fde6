/*
 * Pairs the verification-code page with its presenter. The presenter reads the bound email or
 * phone itself, so the page passes only the action, a captcha token for phone, and the typed code.
 * Send failures return through onSendCodeFailed, verify failures through onRequestFailed, and a
 * verified code through onVerifySuccess.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * Verification-code step: a code sent to the account's bound email or phone for an action
 * ("forget_pwd", "change_bind", "change_pwd"), then verified.
 */
public interface FloatVerifyCodeContract {

    interface View extends BaseView<Presenter> {

        void showError(String error);

        void onSendCodeFailed(String errorMsg);

        void onRequestFailed(String errorMsg);

        /**
         * @param verifyJson the server's payload, encoded with the app key (SDKUtils.encodeSpecial)
         */
        void onVerifySuccess(String verifyJson);
    }

    interface Presenter extends BasePresenter {

        void sendEmailVerifyCode(String action);

        /**
         * Before any request is made, FloatVerifyCodePresenter reports a stored phone that does
         * not split into area and number through onSendCodeFailed.
         */
        void sendPhoneVerifyCode(String action, String captchaToken);

        void verifyEmailCode(String action, String vcode);

        void verifyPhoneCode(String action, String vcode);
    }
}
