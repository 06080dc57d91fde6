/*
 * Declares the phone login screen's view and presenter pair. PhoneLoginView receives the phone
 * number, area-code data and tips, plus separate errors for phone, code and password. It also gets
 * outcome callbacks for SMS sending, login, readiness, exit and timeout. PhoneLoginPresenter
 * covers login by password or SMS code, phone registration and a phone check.
 */
package com.solrotra.sdk.oversea.hk.user.contract;

import android.content.Context;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

/**
 * 类名: PhoneLoginContract<br/>
 * 描述: 手机登录契约类<br/>
 * 功能: 手机登录View和Presenter<br/>
 */

public interface PhoneLoginContract {
    interface PhoneLoginView extends BaseView<PhoneLoginPresenter> {
        void showPhone(String phone);
        void showAreaCode(MobileAreaCodeData data);
        void showTips(String msg);
        void onSmsSent(boolean success);
        void onPhoneResult(boolean success, String msg);
        void onPhoneReady();
        void onPhoneExit();
        void showPhoneError(String msg);
        void showVcodeError(String msg);
        void showPasswordError(String msg);
        void onVcodeSent(String vcode);
        void onPhoneTimeout();
    }

    interface PhoneLoginPresenter extends BasePresenter {
        /**
         * This is the only presenter call here that takes a Context; the others take strings and,
         * for the login calls, the loginDialog flag.
         */
        void initPhoneLogin(Context context);
        void loginWithPhone(String phone, String vcode, String password, boolean loginDialog);
        void registerPhone(String phone, String vcode, String password, String username);
        void loginWithPhoneCode(String phone, String smsCrypt, String smsCode, boolean loginDialog);
        void checkPhone(String phone, String vcode);
    }
}
