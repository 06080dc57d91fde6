/*
 * Pairs the bind-phone page with its presenter. The page loads area codes, asks for a code for the
 * typed number, checks the number's bind state, and then binds or changes the binding. View's
 * default methods map the presenter's callback names onto the page's own methods, so a page
 * implements only the page-side methods. Of those defaults, only onFailed does more than forward
 * the call.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.contract;

import android.content.Context;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

/**
 * Bind or change the phone. The presenter answers under its own names (onFailed,
 * onVerifyBindStateSuccess, onAreaCodes*, onSendCodeSuccess); the defaults hand them to the page's
 * methods.
 */
public interface BindPhoneContract {

    interface View extends BaseView<Presenter> {

        void onAreaCodeLoaded(MobileAreaCodeData data);

        void onAreaCodeInvalid(String msg);

        void onBindSuccess();

        void showTip(String tip);

        void onRequestFailed(int requestType, String errorMsg);

        /**
         * A page hook; no method in this contract calls it.
         */
        void onDetachCleanup();

        void onNextAction(int action);

        void showVcodeError(String error);

        /**
         * A failed change also ends the progress the presenter showed for it.
         */
        default void onFailed(int requestType, String errorMsg) {
            dismissProgress();
            onRequestFailed(requestType, errorMsg);
        }

        /**
         * The action from the bind-state check passes unchanged to onNextAction.
         */
        default void onVerifyBindStateSuccess(int action) {
            onNextAction(action);
        }

        /**
         * The loaded data passes to onAreaCodeLoaded as is, and a failure message passes to
         * onAreaCodeInvalid below.
         */
        default void onAreaCodesLoaded(MobileAreaCodeData data) {
            onAreaCodeLoaded(data);
        }

        default void onAreaCodesFailed(String msg) {
            onAreaCodeInvalid(msg);
        }

        /**
         * The countdown already runs from the captcha success, so a sent code needs nothing more.
         */
        default void onSendCodeSuccess(String msg) {
        }
    }

    interface Presenter extends BasePresenter {

        /**
         * The captchaTicket comes from the captcha step that already started the countdown, which
         * is why onSendCodeSuccess is empty.
         */
        void sendPhoneCode(String areaCode, String phoneNum, String action, String captchaTicket);

        void bindPhone(String areaCode, String phoneNum, String vcode, String pwd);

        void verifyPhoneBindState(String areaCode, String phoneNum, String action, int openType);

        void changePhoneBind(String areaCode, String phoneNum, String vcode, String pwd);

        /**
         * The clearMemoryData flag passes straight through to the presenter. Results come back
         * through onAreaCodesLoaded or onAreaCodesFailed.
         */
        void loadAreaCodes(Context context, boolean clearMemoryData);
    }
}
