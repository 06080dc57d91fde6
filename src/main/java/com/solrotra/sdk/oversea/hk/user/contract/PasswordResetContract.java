/*
 * Pairs a step-based password reset view with its presenter. The view shows steps, typed tips and
 * a completion type. The presenter checks email and code input, sends a reset code and sets the
 * new password.
 */
package com.solrotra.sdk.oversea.hk.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface PasswordResetContract {

    interface PasswordResetView extends BaseView<PasswordResetPresenter> {
        void showResetStep(int step);
        void showResetStepTips(int type, String tips);
        void showResetTips(String msg);
        void onResetDone(int type);
    }

    interface PasswordResetPresenter extends BasePresenter {

        void checkResetInput(String email, String code);
        void resetPassword(String account, String password);
        void sendResetVcode(String account, String vcode);
    }
}
