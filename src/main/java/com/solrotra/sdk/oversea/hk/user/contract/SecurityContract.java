package com.solrotra.sdk.oversea.hk.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

/**
 * Contract between the security code screen and its presenter.
 */
public interface SecurityContract {

    interface SecurityView extends BaseView<SecurityPresenter> {
        void showEmail(String email);
        void showCountdown(int left);
        void showCountdownTips(int state, String tips);
        void onCodeError(int state);
        void onCodeReset();
        void onCodeStep(int left);
    }

    /**
     * setCodeState takes a state value together with whether the code has started.
     */
    interface SecurityPresenter extends BasePresenter {
        void setCodeState(int state, boolean started);
    }
}
