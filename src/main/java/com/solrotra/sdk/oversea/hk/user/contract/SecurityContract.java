package com.solrotra.sdk.oversea.hk.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * Contract between the login screen and its presenter.
 */
public interface SecurityContract {

    interface SecurityView extends BaseView<SecurityPresenter> {
        void showEmail(String email);
        void onLoginStarted(int type);
        void showLoginTips(int type, String tips);
        void onLoginCanceled(int type);
        void onLoginReset();
        void onLoginSuccess(int type);
    }

    /**
     * login takes a login type together with whether it is a login rather than an account switch.
     */
    interface SecurityPresenter extends BasePresenter {
        void login(int type, boolean isLogin);
    }
}
