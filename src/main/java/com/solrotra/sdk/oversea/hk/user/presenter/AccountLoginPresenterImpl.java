/*
 * Signs the player in by password or by emailed code, and sends a verification code. Each request
 * goes to RastarSdkUser and each result comes back to the view. Both login paths share
 * LoginResultCallback, which closes the screens, notifies UserManager and then the game on
 * success. The loginDialog flag travels from the view through the request into the callback. There
 * it decides what the game is told, not the server's code.
 */
package com.solrotra.sdk.oversea.hk.user.presenter;

import android.app.Activity;

import com.solrotra.sdk.library.utils.RegexUtils;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.user.UserManager;
import com.solrotra.sdk.oversea.hk.user.contract.AccountLoginContract;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;

/**
 * Account or email sign-in: with a password (an email address signs in as email, anything else as
 * an account name) or with a code sent to the email.
 */
public class AccountLoginPresenterImpl implements AccountLoginContract.AccountLoginPresenter {

    private final Activity activity;
    private final AccountLoginContract.AccountLoginView view;

    public AccountLoginPresenterImpl(Activity activity, AccountLoginContract.AccountLoginView view) {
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
    public void sendVcode(String account) {
        // A 200 result means the code went out; any other code hands its message to the view.
        RastarSdkUser.getInstance().sendAccountCode(activity, account, new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                if (200 == rastarResult.code) {
                    view.onResendResult(true, activity.getString(R.string.rastar_sdk_code_sent));
                } else {
                    view.onSendFailed(rastarResult.msg);
                }
            }
        });
    }

    @Override
    public void loginWithPassword(String account, String pwd, boolean loginDialog) {
        if (RegexUtils.isEmail(account)) {
            RastarSdkUser.getInstance().emailLogin(activity, account, pwd, null, loginDialog, new LoginResultCallback(loginDialog, true));
        } else {
            RastarSdkUser.getInstance().accountLogin(activity, account, pwd, loginDialog, new LoginResultCallback(loginDialog, true));
        }
    }

    @Override
    public void loginWithVcode(String account, String vcode, boolean loginDialog) {
        // Passes a null password and the code, the reverse of the password path; withPassword
        // false tells onUnfrozen which path led here.
        RastarSdkUser.getInstance().emailLogin(activity, account, null, vcode, loginDialog, new LoginResultCallback(loginDialog, false));
    }

    /**
     * 2001/2004: signed in, the screens close and the game gets 2001 (login) or 2004 (switch);
     * 2095: the frozen account was unfrozen; anything else fails with its message.
     */
    private class LoginResultCallback implements RastarCallback {
        private final boolean loginDialog;
        private final boolean withPassword;

        LoginResultCallback(boolean loginDialog, boolean withPassword) {
            this.loginDialog = loginDialog;
            this.withPassword = withPassword;
        }

        @Override
        public void onResult(RastarResult rastarResult) {
            switch (rastarResult.code) {
                case 2001:
                case 2004:
                    // The view is closed and UserManager told before the game callback runs.
                    view.onExit();
                    UserManager.getInstance().onLoginSuccess();
                    // The game's code comes from loginDialog, not from the server: a 2004 result
                    // with loginDialog true still reaches the game as 2001.
                    InternalAPI.globalCallback(loginDialog ? 2001 : 2004, rastarResult.msg, rastarResult.data);
                    break;
                case 2095:
                    view.onUnfrozen(withPassword);
                    break;
                default:
                    view.onLoginFailed(rastarResult.msg);
                    break;
            }
        }
    }
}
