/*
 * Handles email sign-up: live checking of the email field, sending a registration code with a
 * resend timer, and registering with email, code and password. Registration is checked on the
 * device first and reaches RastarSdkUser only when all three checks pass. A 2001 or 2004 result is
 * treated as signed in, as on the login screen.
 */
package com.solrotra.sdk.oversea.hk.user.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.user.UserManager;
import com.solrotra.sdk.oversea.hk.user.contract.RegisterContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

/**
 * Email registration: a code to the email, then email, code and password register and sign in.
 */
public class RegisterPresenterImpl implements RegisterContract.RegisterPresenter {

    private final Activity activity;
    private final RegisterContract.RegisterView view;

    public RegisterPresenterImpl(Activity activity, RegisterContract.RegisterView view) {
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
    public void checkAccount(String account) {
        // Empty input clears the hint rather than showing an error, so the tip appears only for
        // non-empty text that is not an email.
        view.showAccountHint(TextUtils.isEmpty(account) || RegexUtils.isEmail(account) ? "" : activity.getString(R.string.rastar_sdk_email_incorrect_tips));
    }

    @Override
    public void sendRegisterVcode(String account) {
        if (!RegexUtils.isEmail(account)) {
            view.onAccountError(activity.getString(R.string.rastar_sdk_email_incorrect_tips));
            return;
        }
        // The timer starts before the request returns and is stopped only when sending fails; on
        // success it keeps running.
        view.onTimerStart();
        UserApiUtils.sendEmailCode(activity, account, "register", new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (200 == rastarResult.code) {
                    view.showTips(activity.getString(R.string.rastar_sdk_code_sent));
                } else {
                    view.onTimerEnd();
                    view.onSendFailed(rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void registerAccount(String account, String vcode, String password, String username, final boolean loginDialog) {
        // Checks run in the order email, code, password and stop at the first failure, each
        // reporting through its own view method.
        if (!RegexUtils.isEmail(account)) {
            view.onAccountError(activity.getString(R.string.rastar_sdk_email_incorrect_tips));
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            view.showTips(activity.getString(R.string.rastar_sdk_please_input_vcode));
            return;
        }
        // 6 to 20 characters inclusive, the same bounds as the reset screen.
        if (null == password || password.length() < 6 || password.length() > 20) {
            view.showPasswordError(activity.getString(R.string.rastar_sdk_password_too_short));
            return;
        }
        RastarSdkUser.getInstance().emailRegister(activity, username, account, password, vcode, loginDialog, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (2001 == rastarResult.code || 2004 == rastarResult.code) {
                    view.onRegisterComplete();
                    UserManager.getInstance().onLoginSuccess();
                    // As in login, loginDialog picks the game code: true gives 2001 and false
                    // gives 2004, whatever the server returned.
                    InternalAPI.globalCallback(loginDialog ? 2001 : 2004, rastarResult.msg, rastarResult.data);
                } else {
                    // Any other code, failures included, shows only a tip, and the screen stays
                    // open.
                    view.showTips(rastarResult.msg);
                }
            }
        });
    }
}
