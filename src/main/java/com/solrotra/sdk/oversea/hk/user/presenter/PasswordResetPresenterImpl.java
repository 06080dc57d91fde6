/*
 * Drives a two-step password reset: checkResetInput validates an email and code and stores them,
 * then resetPassword sends them with the new password. Input errors go to showResetStepTips with
 * the step's tip type, and server results go to showResetTips. The email and vcode fields are the
 * only state carried between the steps, so resetPassword depends on checkResetInput having run
 * first.
 */
package com.solrotra.sdk.oversea.hk.user.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.user.contract.PasswordResetContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

/**
 * Forgotten password: a code to the email (step 1), then a new password (step 2) set with that
 * email and code. Tip types: 1 email, 2 code, 3 password.
 */
public class PasswordResetPresenterImpl implements PasswordResetContract.PasswordResetPresenter {

    private final Activity activity;
    private final PasswordResetContract.PasswordResetView view;
    /**
     * Not used for validation; handed back unchanged to onResetDone.
     */
    private final int type;
    private String email;
    private String vcode;

    public PasswordResetPresenterImpl(Activity activity, PasswordResetContract.PasswordResetView view, int type) {
        this.activity = activity;
        this.view = view;
        this.type = type;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void sendResetVcode(String account, String vcode) {
        if (!RegexUtils.isEmail(account)) {
            view.showResetStepTips(1, activity.getString(R.string.rastar_sdk_email_incorrect_tips));
            return;
        }
        // Success and failure both appear as one tip: the sent text on 200, otherwise the server's
        // message.
        UserApiUtils.sendEmailCode(activity, account, "forget_pwd", new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                view.showResetTips(200 == rastarResult.code ? activity.getString(R.string.rastar_sdk_code_sent) : rastarResult.msg);
            }
        });
    }

    @Override
    public void checkResetInput(String email, String code) {
        if (!RegexUtils.isEmail(email)) {
            view.showResetStepTips(1, activity.getString(R.string.rastar_sdk_email_incorrect_tips));
            return;
        }
        // Checked only after the email passes, so an empty code with a bad email shows just the
        // email tip.
        if (TextUtils.isEmpty(code)) {
            view.showResetStepTips(2, activity.getString(R.string.rastar_sdk_please_input_vcode));
            return;
        }
        this.email = email;
        this.vcode = code;
        view.showResetStep(2);
    }

    @Override
    public void resetPassword(String account, String password) {
        // The length check is inclusive: 6 to 20 characters pass, so "12345" (5 characters) and a
        // 21-character password both show the type 3 tip.
        if (null == password || password.length() < 6 || password.length() > 20) {
            view.showResetStepTips(3, activity.getString(R.string.rastar_sdk_password_too_short));
            return;
        }
        // A null account falls back to the email stored at step 1, and the code is always the one
        // stored there.
        UserApiUtils.requestResetPassword(activity, null == account ? email : account, vcode, password, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (200 == rastarResult.code) {
                    view.onResetDone(type);
                } else {
                    // On failure the view goes back to step 1 before the message is shown.
                    view.showResetStep(1);
                    view.showResetTips(rastarResult.msg);
                }
            }
        });
    }
}
