/*
 * Reads the bound email or phone from RastarSdkUser on every request, so the view supplies only
 * the action, the captcha token and the typed code. All sends share one callback that reports only
 * failures. Each verify gets its own callback: on 200 it passes the server's data string to
 * onVerifySuccess, otherwise the message goes to onRequestFailed. subscribe and unSubscribe hold
 * no state, so a request already sent still reaches the view after unSubscribe.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.presenter;

import android.app.Activity;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.floatwindow.contract.FloatVerifyCodeContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Verification-code step logic: the code goes to the account's bound email (type 4) or phone
 * (type 8, stored as "area-mobile") for an action, and the verified code's payload goes to the view.
 */
public class FloatVerifyCodePresenter implements FloatVerifyCodeContract.Presenter {

    /**
     * Used for the SDK calls and for the fallback error text.
     */
    private final Activity activity;
    private final FloatVerifyCodeContract.View view;

    public FloatVerifyCodePresenter(Activity activity, FloatVerifyCodeContract.View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void sendEmailVerifyCode(String action) {
        // Key 4 selects the bound email, which is passed on exactly as getBind_v returns it.
        RastarSdkUser.getInstance().sendEmailVCode(activity, RastarSdkUser.getInstance().getBind_v(4), action, sendCallback);
    }

    @Override
    public void sendPhoneVerifyCode(String action, String captchaToken) {
        // The bound phone is stored as "area-mobile", e.g. "852-91234567".
        String bindValue = RastarSdkUser.getInstance().getBind_v(8);
        // A null value becomes an empty array, so it fails the length check. A value with no dash
        // gives one part and one with two dashes gives three.
        String[] phone = null == bindValue ? new String[0] : bindValue.split("-");
        // Anything but exactly two parts reports the generic network-exception text, and no
        // request is made.
        if (2 != phone.length) {
            view.onSendCodeFailed(activity.getString(R.string.rastar_sdk_network_exception));
            return;
        }
        RastarSdkUser.getInstance().sendMobileVCode(activity, phone[0], phone[1], action, captchaToken, sendCallback);
    }

    @Override
    public void verifyEmailCode(String action, String vcode) {
        verify(RastarSdkUser.getInstance().getBind_v(4), action, vcode, 4);
    }

    @Override
    public void verifyPhoneCode(String action, String vcode) {
        verify(RastarSdkUser.getInstance().getBind_v(8), action, vcode, 8);
    }

    /**
     * The type is 4 for email or 8 for phone, the same key whose getBind_v value became bindValue.
     */
    private void verify(String bindValue, String action, String vcode, int type) {
        RastarSdkUser.getInstance().verifyVCode(activity, bindValue, action, vcode, type, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (200 == result.code) {
                    // result.data goes to the view unchanged.
                    view.onVerifySuccess(result.data);
                } else {
                    view.onRequestFailed(result.msg);
                }
            }
        });
    }

    /**
     * The countdown already runs; only a failure needs the view.
     */
    private final RastarCallback sendCallback = new RastarCallback() {
        @Override
        public void onResult(RastarResult result) {
            // Success is silent. A non-200 code from either the email or the phone send hands its
            // message to onSendCodeFailed.
            if (200 != result.code) {
                view.onSendCodeFailed(result.msg);
            }
        }
    };
}
