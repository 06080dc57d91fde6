/*
 * Sends email verification codes and binds or rebinds an email through RastarSdkUser, passing the
 * encoded password with each request. Code 200 means a code was sent and 2007 means a bind
 * succeeded. Failures go to showError; sending and binding also call onFailed with 1 or 2 so the
 * view can tell which step failed. changeEmailBind shows progress first and reports failure only
 * through showError.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.presenter;

import android.content.Context;
import android.os.Bundle;

import com.solrotra.sdk.oversea.hk.module.floatwindow.contract.EmailBindContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

public class EmailBindPresenter implements EmailBindContract.Presenter {

    private Context context;
    private EmailBindContract.View view;

    public EmailBindPresenter(Context context, EmailBindContract.View view) {
        this.context = context;
        this.view = view;
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void sendEmailCode(String email, String pwdEncoded) {
        RastarSdkUser.getInstance().sendVerificationCodeWithVerifyEmail(context, email, pwdEncoded, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (result.code == 200) {
                    view.onSendCodeSuccess(result.msg);
                } else {
                    view.showError(result.msg);
                    view.onFailed(1, result.msg);
                }
            }
        });
    }

    @Override
    public void bindEmail(String email, String vcode, String pwdEncoded) {
        Bundle params = new Bundle();
        params.putString("email", email);
        params.putString("pwd", pwdEncoded);
        params.putString("vcode", vcode);
        // Uses bind type 4 here and in changeEmailBind; the phone presenter passes 8 to the same
        // calls.
        RastarSdkUser.getInstance().bindAccount(context, params, 4, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (result.code == 2007) {
                    view.onBindSuccess();
                } else {
                    view.showError(result.msg);
                    view.onFailed(2, result.msg);
                }
            }
        });
    }

    @Override
    public void changeEmailBind(String curEmail, String newEmail, String vcode, String pwdEncoded) {
        view.showProgress();
        Bundle params = new Bundle();
        params.putString("email", newEmail);
        params.putString("pwd", pwdEncoded);
        params.putString("vcode", vcode);
        // The change request carries the new email under email and the current one under
        // old_email.
        params.putString("old_email", curEmail);
        RastarSdkUser.getInstance().changeBind(context, params, 4, new RastarCallback() {
            @Override
            public void onResult(RastarResult result) {
                if (result.code == 2007) {
                    view.onBindSuccess();

                } else {
                    view.showError(result.msg);
                }
            }
        });
    }
}
