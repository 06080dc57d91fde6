/*
 * Lists the screens the core delegates to the UI module. RastarSdkCore sets an HkModelBridge as
 * the bridge during init and hands it out through getModelBridge, which returns null before that.
 * Dialog results let the caller keep or dismiss what was shown. Listeners receive the player's
 * choice as the which value described on each method.
 */
package com.solrotra.sdk.oversea.na.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

/**
 * The screens the SDK core asks the UI module for. A method returning a Dialog returns null when it
 * shows nothing.
 */
public interface RSModelBridge {

    /**
     * The login screen; isLogin false means an account switch.
     */
    void showLoginView(Activity activity, boolean isLogin);

    /**
     * A frozen account: the message with an unfreeze button (first listener) and a cancel button
     * (second listener).
     */
    Dialog showAccountFrozenDialog(Activity activity, String msg, DialogInterface.OnClickListener unfreezeListener, DialogInterface.OnClickListener cancelListener);

    Dialog showForbidRegisterDialog(Activity activity, String msg, DialogInterface.OnClickListener listener);

    /**
     * Login failed after its retries: give up or retry. True when shown.
     */
    boolean showSilentLoginErrorDialog(Activity activity, DialogInterface.OnClickListener giveUpListener, DialogInterface.OnClickListener retryListener);

    /**
     * loginType and the user's details come from the login flow that has just finished.
     */
    void showLoginSuccessView(int loginType, UserDetail userDetail);

    /**
     * The real-name page when the account needs it; true when shown, and it answers 2001 to go on.
     */
    boolean showCertificatePage(Activity activity, AccountInfo accountInfo, boolean isLogin, boolean isSilent, RastarCallback callback);

    /**
     * Payment refused: msg is the server's message, or "pay_amount_limit" for the amount limit.
     */
    Dialog showForbidPayDialog(Activity activity, String msg, DialogInterface.OnClickListener listener);

    /**
     * Age confirmation before paying: which = 1 closed, 4/5/6 the age band chosen.
     */
    Dialog showPaymentAgeConfirmDialog(Activity activity, DialogInterface.OnClickListener listener, RastarCallback callback);

    /**
     * Payment channels: which = 1 closed, 2 Google Play, 3 web top-up.
     */
    Dialog showPaymentSelectedDialog(Activity activity, PayInfo payInfo, DialogInterface.OnClickListener listener, RastarCallback callback);

    /**
     * RastarSdkCore.getSdkRegion gives an empty string instead of calling this when no bridge has
     * been set.
     */
    String getSdkRegion();
}
