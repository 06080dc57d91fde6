/*
 * Declares the phone registration view and presenter pair. PhoneRegisterView shows numbered steps,
 * tips and results keyed by a type, the area-code data, and general tips or errors.
 * PhoneRegisterPresenter starts from a Context, checks a country code and mobile, sends the SMS
 * code, and registers either with that code or by a type value.
 */
package com.solrotra.sdk.oversea.hk.user.contract;

import android.content.Context;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;
import com.solrotra.sdk.oversea.na.user.entity.MobileAreaCodeData;

/**
 * 类名: PhoneRegisterContract<br/>
 * 描述: 手机注册契约类<br/>
 * 功能: 手机注册的View和Presenter<br/>
 */

public interface PhoneRegisterContract {
    interface PhoneRegisterView extends BaseView<PhoneRegisterPresenter> {
        
        /**
         * Constants on an interface are implicitly public static final, so both views and
         * presenters can refer to them as PhoneRegisterView.TYPE_ONE through TYPE_FOUR, holding
         * the values 1 to 4.
         */
        int TYPE_ONE = 1;
        int TYPE_TWO = 2;
        int TYPE_THREE = 3;
        int TYPE_FOUR = 4;
        
        void showStep(int step);
        void showStepTips(int type, String msg);
        void showStepResult(int type, String country, String mobile);
        void showRegisterArea(MobileAreaCodeData data);
        void showRegisterTips(String msg);
        void showRegisterError(String msg);
    }

    interface PhoneRegisterPresenter extends BasePresenter {
        void initPhoneRegister(Context context);
        void registerWithType(String countryCode, String mobile, int type);
        void sendRegisterCode(String mobile);
        void registerWithCode(String mobile, String smsCode, String smsCrypt);
        void checkRegister(String countryCode, String mobile, String smsCode);
        void checkPhoneRegister(String countryCode, String mobile);
    }
}
