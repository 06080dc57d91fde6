/*
 * Declares the account registration view and presenter pair. The view gets tips, account and
 * password errors, an account hint, the start and end of a resend timer, and completion. The
 * presenter checks an account, sends a registration code, and registers with the code, password,
 * username and the loginDialog flag.
 */
package com.solrotra.sdk.oversea.hk.user.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface RegisterContract {
    
    interface RegisterView extends BaseView<RegisterPresenter> {
        void showTips(String msg);
        void onSendFailed(String msg);
        void onAccountError(String msg);
        void onRegisterComplete();
        void showAccountHint(String msg);
        void onTimerStart();
        void onTimerEnd();
        void showPasswordError(String msg);
    }
    
    interface RegisterPresenter extends BasePresenter {
        void checkAccount(String account);
        void registerAccount(String account, String vcode, String password, String username, boolean loginDialog);
        void sendRegisterVcode(String account);
    }
    
}
